package com.fennorix.orange.adapters;

import com.fennorix.orange.managers.VariableBuilder;

/**
 * Holds a value together with its VB code and whether that code marks a symbol
 */
public class VBON {
    private String value;
    private int vbCode;
    private boolean isSymbol;

    public VBON(String value, int vbCode) {
        this.value = value;
        this.vbCode = vbCode;
        // True for codes PLUS through ABS or OTHER; setVBCode recomputes it, and the no-argument
        // constructor leaves it false.
        isSymbol = (vbCode > VariableBuilder.DOT && vbCode < VariableBuilder.RESET) || vbCode == VariableBuilder.OTHER;
    }

    public VBON() {

    }

    public void setVBCode(int vbCode) {
        this.vbCode = vbCode;
        isSymbol = (vbCode > VariableBuilder.DOT && vbCode < VariableBuilder.RESET) || vbCode == VariableBuilder.OTHER;
    }

    public int getVbCode() {
        return this.vbCode;
    }

    public boolean isSymbol() {
        return isSymbol;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean hasDecimal() {
        // A null value counts as having a decimal.
        return value == null || value.contains(".");
    }

    public boolean isEmpty() {
        return value == null || value.isEmpty();
    }

}
