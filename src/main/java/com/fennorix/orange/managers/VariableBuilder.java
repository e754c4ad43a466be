/*
 * A keypad that builds an arithmetic expression one token at a time and shows it on a screen view.
 * Each button click goes through onClick to userClickedSomething. That method either appends a new
 * token or extends the last number in screenHash, then recomputes which buttons are enabled from
 * the code of the last token. numberOfBrackets tracks unclosed parentheses so the close button is
 * offered only when something is open. getFinalView must be called after construction to fill the
 * horizontal list of existing variable names, whose items are appended as tokens too. isComplete
 * and getNumberOfBrackets let the caller judge the finished expression.
 */
package com.fennorix.orange.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennorix.orange.R;
import com.fennorix.orange.adapters.VBON;
import com.fennorix.orange.adapters.VariableAdapter;
import com.fennorix.orange.racks.VariablesRack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as both the click and long-click listener for every keypad view, so all button
 * routing happens in onClick and onLongClick below.
 */
@SuppressLint("InflateParams")
public class VariableBuilder implements View.OnClickListener, View.OnLongClickListener {
    private Activity activity;
    private VariablesRack variablesRack;
    private View finalView;

    /**
     * Holds the 28 keypad views indexed by the code constants below, so a code can be used
     * directly as an array index.
     */
    private TextView[] textViews = new TextView[28];

    private TextView
            zero, one, two, three, four, five, six, seven, eight, nine, z_zero, dot,
            add, minus, asterisk, divide, mod, inc, dec, pow,
            p_open, p_close, sqrt, sin, cos, tan, abs,
            reset, screen;

    /**
     * Count of opening brackets not yet closed. Function keys such as "sin(" raise it as well as
     * "(", and it never goes below zero.
     */
    private int numberOfBrackets = 0;
    /**
     * The tokens on screen, keyed by position 0 to size-1 with no gaps. Every write puts at size()
     * and every removal takes size()-1, which is what updateScreen and the last-token lookups rely
     * on.
     */
    private HashMap<Integer, VBON> screenHash;
    /**
     * Scratch token that holds a value between popVBON and pushVBON; pushVBON replaces it with an
     * empty VBON after storing it.
     */
    private VBON activeVBON = new VBON();
    /**
     * Whether the variable list is shown. It is set by the empty-screen branch and by most helper
     * cases; POWER and PARA_CLOSE leave the previous value in place.
     */
    private boolean enableVars = true;

    private RecyclerView rv;
    private VariableAdapter varAdapter;
    /**
     * Name of the variable most recently tapped in the list.
     */
    private String pressedVar;

    /**
     * Code for tokens that are not keypad keys (variable names) and for refresh-only calls. Being
     * below DOT, it also counts as complete in isComplete.
     */
    public static final int OTHER = -1;

    /**
     * The order of these codes matters: helper ranges such as {ZERO, NINE}, {PLUS, MODULUS} or
     * {SQRT, ABS} enable every index between the two ends inclusive.
     */
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int EIGHT = 8;
    public static final int NINE = 9;
    public static final int Z_ZERO = 10;
    public static final int DOT = 11;
    public static final int PLUS = 12;
    public static final int MINUS = 13;
    public static final int ASTERISK = 14;
    public static final int DIVIDE = 15;
    public static final int MODULUS = 16;
    public static final int INC = 17;
    public static final int DEC = 18;
    public static final int POWER = 19;
    public static final int PARA_OPEN = 20;
    public static final int PARA_CLOSE = 21;
    public static final int SQRT = 22;
    public static final int SIN = 23;
    public static final int COS = 24;
    public static final int TAN = 25;
    public static final int ABS = 26;
    public static final int RESET = 27;


    /**
     * Views must be grabbed before they are put in the array, and the array must be full before
     * listeners are added, because addOnclickListeners calls a method on every slot.
     */
    @SuppressLint("UseSparseArrays")
    VariableBuilder(Activity activity, VariablesRack variablesRack) {
        this.activity = activity;
        this.variablesRack = variablesRack;
        finalView = this.activity.getLayoutInflater().inflate(R.layout.variable_builder, null);
        screenHash = new HashMap<>();

        grabAllViews();
        putTextViewsInArray();
        addOnclickListeners();
        // A null value adds nothing and only applies the empty-screen button state: digits, the
        // functions and "(" are enabled.
        userClickedSomething(null, OTHER);
    }

    View getFinalView() {
        ArrayList<String> intsFloatsAndLongs = new ArrayList<>();
        for(VariableManager variable: variablesRack.getFList()) {
            intsFloatsAndLongs.add(variable.getName());
        }
        for(VariableManager variable: variablesRack.getIList()) {
            intsFloatsAndLongs.add(variable.getName());
        }
        for(VariableManager variable: variablesRack.getLList()) {
            intsFloatsAndLongs.add(variable.getName());
        }
        if(intsFloatsAndLongs.size() > 0) {
            finalView.findViewById(R.id.existing_vars_appear_here).setVisibility(View.GONE);
            finalView.findViewById(R.id.existing_vars_scroll_view).setVisibility(View.VISIBLE);
        }
        // Tapping a name appends it as a single OTHER token. After that, the default helper case
        // enables only operators and brackets.
        varAdapter = new VariableAdapter(activity, intsFloatsAndLongs, new BrowserTouchManager() {
            @Override
            public void onItemClick(View v, int position) {
                pressedVar = varAdapter.getVar(position);
                userClickedSomething(pressedVar, OTHER);
            }
        });
        // Lays the names out in a single horizontal row.
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(varAdapter);
        return finalView;
    }

    @Override
    public void onClick(View view) {
        // Keys that insert an opening bracket, alone or as part of a function, increase
        // numberOfBrackets before the token is added. ")" decreases it only while it is positive.
        switch (view.getId()) {
            case R.id.arith_btn_abs:
                numberOfBrackets++;
                userClickedSomething("abs(", ABS);
                break;
            case R.id.arith_btn_asterisk:
                userClickedSomething("*", ASTERISK);
                break;
            case R.id.arith_btn_cos:
                numberOfBrackets++;
                userClickedSomething("cos(", COS);
                break;
            case R.id.arith_btn_dec:
                userClickedSomething("--", DEC);
                break;
            case R.id.arith_btn_divide:
                userClickedSomething("/", DIVIDE);
                break;
            case R.id.arith_btn_inc:
                userClickedSomething("++", INC);
                break;
            case R.id.arith_btn_minus:
                userClickedSomething("-", MINUS);
                break;
            case R.id.arith_btn_mod:
                userClickedSomething("%", MODULUS);
                break;
            case R.id.arith_btn_para_close:
                if(numberOfBrackets > 0) {
                    numberOfBrackets--;
                }
                userClickedSomething(")", PARA_CLOSE);
                break;
            case R.id.arith_btn_para_open:
                numberOfBrackets++;
                userClickedSomething("(", PARA_OPEN);
                break;
            case R.id.arith_btn_plus:
                userClickedSomething("+", PLUS);
                break;
            case R.id.arith_btn_pow:
                userClickedSomething("^", POWER);
                break;
            case R.id.arith_btn_sin:
                numberOfBrackets++;
                userClickedSomething("sin(", SIN);
                break;
            case R.id.arith_btn_sqrt:
                numberOfBrackets++;
                userClickedSomething("sqrt(", SQRT);
                break;
            case R.id.arith_btn_tan:
                numberOfBrackets++;
                userClickedSomething("tan(", TAN);
                break;
            case R.id.clear_screen_btn:
                // Reset is enabled only while the screen has at least one token, because the
                // helper adds RESET just for a non-empty screen, so the last entry exists here.
                if (screenHash != null) {
                    // Removing a ")" reopens one bracket, so the count goes back up.
                    if (screenHash.get(screenHash.size() - 1).getValue().equals(")")) {
                        numberOfBrackets++;
                    }
                    // Removing "(" or a function such as "sin(" takes its opening bracket off the
                    // count. The count is adjusted before oopsItsDelete changes the last token.
                    if (screenHash.get(screenHash.size() - 1).getValue().contains("(")) {
                        if(numberOfBrackets > 0) {
                            numberOfBrackets--;
                        }
                    }
                    oopsItsDelete();
                }
                // Refreshes the button state and the screen after the deletion.
                userClickedSomething(null, OTHER);
                break;
            case R.id.num_btn_dot:
                userClickedSomething(".", DOT);
                break;
            case R.id.num_btn_eight:
                userClickedSomething("8", EIGHT);
                break;
            case R.id.num_btn_five:
                userClickedSomething("5", FIVE);
                break;
            case R.id.num_btn_four:
                userClickedSomething("4", FOUR);
                break;
            case R.id.num_btn_nine:
                userClickedSomething("9", NINE);
                break;
            case R.id.num_btn_one:
                userClickedSomething("1", ONE);
                break;
            case R.id.num_btn_seven:
                userClickedSomething("7", SEVEN);
                break;
            case R.id.num_btn_six:
                userClickedSomething("6", SIX);
                break;
            case R.id.num_btn_three:
                userClickedSomething("3", THREE);
                break;
            case R.id.num_btn_two:
                userClickedSomething("2", TWO);
                break;
            case R.id.num_btn_zero:
                userClickedSomething("0", ZERO);
                break;
            case R.id.num_btn_zero_zero:
                userClickedSomething("00", Z_ZERO);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.clear_screen_btn) {
            if (screenHash != null) {
                if(screenHash.size() > 0) {
                    screenHash.clear();
                    numberOfBrackets = 0;
                    whatBtnsShouldBeActiveRightNow();
                }
            }
        }
        return false;
    }

    /**
     * Looks up each keypad view, the variable list and the screen inside the inflated layout.
     */
    private void grabAllViews() {
        rv = finalView.findViewById(R.id.existing_vars_scroll_view);

        one = finalView.findViewById(R.id.num_btn_one);
        two = finalView.findViewById(R.id.num_btn_two);
        three = finalView.findViewById(R.id.num_btn_three);
        four = finalView.findViewById(R.id.num_btn_four);
        five = finalView.findViewById(R.id.num_btn_five);
        six = finalView.findViewById(R.id.num_btn_six);
        seven = finalView.findViewById(R.id.num_btn_seven);
        eight = finalView.findViewById(R.id.num_btn_eight);
        nine = finalView.findViewById(R.id.num_btn_nine);
        zero = finalView.findViewById(R.id.num_btn_zero);
        z_zero = finalView.findViewById(R.id.num_btn_zero_zero);
        dot = finalView.findViewById(R.id.num_btn_dot);

        add = finalView.findViewById(R.id.arith_btn_plus);
        minus = finalView.findViewById(R.id.arith_btn_minus);
        asterisk = finalView.findViewById(R.id.arith_btn_asterisk);
        divide = finalView.findViewById(R.id.arith_btn_divide);
        mod = finalView.findViewById(R.id.arith_btn_mod);
        inc = finalView.findViewById(R.id.arith_btn_inc);
        dec = finalView.findViewById(R.id.arith_btn_dec);
        pow = finalView.findViewById(R.id.arith_btn_pow);
        p_open = finalView.findViewById(R.id.arith_btn_para_open);
        p_close = finalView.findViewById(R.id.arith_btn_para_close);
        sqrt = finalView.findViewById(R.id.arith_btn_sqrt);
        sin = finalView.findViewById(R.id.arith_btn_sin);
        cos = finalView.findViewById(R.id.arith_btn_cos);
        tan = finalView.findViewById(R.id.arith_btn_tan);
        abs = finalView.findViewById(R.id.arith_btn_abs);

        reset = finalView.findViewById(R.id.clear_screen_btn);
        screen = finalView.findViewById(R.id.variable_builder_screen);
    }

    /**
     * Fills every slot from 0 to 27, so the loops over textViews never meet a null.
     */
    private void putTextViewsInArray() {

        textViews[ZERO] = zero;
        textViews[ONE] = one;
        textViews[TWO] = two;
        textViews[THREE] = three;
        textViews[FOUR] = four;
        textViews[FIVE] = five;
        textViews[SIX] = six;
        textViews[SEVEN] = seven;
        textViews[EIGHT] = eight;
        textViews[NINE] = nine;
        textViews[Z_ZERO] = z_zero;
        textViews[DOT] = dot;
        textViews[PLUS] = add;
        textViews[MINUS] = minus;
        textViews[ASTERISK] = asterisk;
        textViews[DIVIDE] = divide;
        textViews[MODULUS] = mod;
        textViews[INC] = inc;
        textViews[DEC] = dec;
        textViews[POWER] = pow;
        textViews[PARA_OPEN] = p_open;
        textViews[PARA_CLOSE] = p_close;
        textViews[SQRT] = sqrt;
        textViews[SIN] = sin;
        textViews[COS] = cos;
        textViews[TAN] = tan;
        textViews[ABS] = abs;
        textViews[RESET] = reset;
    }

    /**
     * Reset is in the array, so it receives plain clicks (delete one) as well as the long click
     * (clear all).
     */
    private void addOnclickListeners() {
        for (TextView view : textViews) {
            view.setOnClickListener(this);
        }
        reset.setOnLongClickListener(this);
    }

    /**
     * A null value skips the token changes and only refreshes. Operators, functions, brackets and
     * variable names (OTHER or codes above DOT) always become a new token. Digits, "00" and "." go
     * through popVBON so they can join the previous number.
     */
    private void userClickedSomething(String valueToDisplay, int vbCode) {
        if (valueToDisplay != null) {
            if(screenHash != null) {
                if (vbCode == OTHER || vbCode > DOT) {
                    activeVBON = new VBON(valueToDisplay, vbCode);
                    pushVBON(screenHash.size());
                } else {
                    // digits and "." extend the previous number unless it is a symbol
                    if (popVBON()) {
                        // The new key is appended to the popped value and the token takes the new
                        // key's code. Example: last token "12" (TWO) plus "3" gives "123" with
                        // code THREE, stored back at index 0.
                        if (!activeVBON.isSymbol()) {
                            activeVBON = new VBON(activeVBON.getValue() + valueToDisplay, vbCode);
                        } else {
                            // The popped symbol is put back at its old position before the digit
                            // starts a new token. Example: ["5", "+"] plus "3" gives ["5", "+",
                            // "3"].
                            pushVBON(screenHash.size());
                            activeVBON = new VBON(valueToDisplay, vbCode);
                        }
                    } else {
                        activeVBON = new VBON(valueToDisplay, vbCode);
                    }
                    // Stores the merged or new token at the end; on an empty screen this is index
                    // 0.
                    pushVBON(screenHash.size());
                }
            }
        }
        whatBtnsShouldBeActiveRightNow();
    }

    /**
     * Works out the enabled set from the last token only, as ranges and single indices, then
     * applies it and redraws the screen.
     */
    private void whatBtnsShouldBeActiveRightNow() {
//        enable/disable Homogeneously
        ArrayList<int[]> elementsToBeEnabledArrayList = new ArrayList<>();
        ArrayList<Integer> elementsToBeEnabledArray = new ArrayList<>();

        // An empty screen allows starting with a digit, a function or "(", but not "00", ".", an
        // operator or ")".
        if(screenHash != null && screenHash.size() == 0) {
            elementsToBeEnabledArrayList.add(new int[]{ZERO, NINE});
            elementsToBeEnabledArrayList.add(new int[]{SQRT, ABS});
            elementsToBeEnabledArray.add(PARA_OPEN);

            enableVars = true;
        }
        else {
            if(screenHash != null) {
                // The helper returns two lists: index 0 holds {start, end} ranges and index 1
                // holds single indices.
                ArrayList[] fromHelper = whatShouldBeDisplayedRightNowHelper(screenHash.get(screenHash.size() - 1).getVbCode());
                elementsToBeEnabledArrayList.addAll(fromHelper[0]);
                elementsToBeEnabledArray.addAll(fromHelper[1]);
            }
        }

        toggleButtonStatus(elementsToBeEnabledArrayList, elementsToBeEnabledArray);
        updateScreen();
    }

    /**
     * Disables every key first, then enables the ranges and single keys. After that, two overrides
     * turn keys back off whatever the helper asked for.
     */
    private void toggleButtonStatus(ArrayList<int[]> elementsToBeEnabledArrayList,
                                    ArrayList<Integer> elementsToBeEnabledArray)
    {
        for(TextView v: textViews) {
            v.setEnabled(false);
        }

        if (elementsToBeEnabledArrayList != null) {
            for (int[] positions : elementsToBeEnabledArrayList) {
                // Both ends are inclusive; for example {PLUS, MODULUS} enables codes 12 to 16.
                for(int i = positions[0]; i <= positions[1]; i++) {
                    textViews[i].setEnabled(true);
                }
            }
        }

        if (elementsToBeEnabledArray != null) {
            for (int element : elementsToBeEnabledArray) {
                textViews[element].setEnabled(true);
            }
        }

//      enable para close, only when its actually needed to be closed
        if (numberOfBrackets == 0) {
            textViews[PARA_CLOSE].setEnabled(false);
        }

//      Enable "." only when there's no previous "." to begin with
        if(screenHash != null)
        {
            if(screenHash.size() > 0) {
                // The last token already contains a decimal point, so a second one is blocked.
                if (screenHash.get(screenHash.size() - 1).hasDecimal()) {
                    textViews[DOT].setEnabled(false);
                }
            }
        }

//      When other than a number
        if(enableVars) {
            // Shows the variable list when a name may come next and hides it otherwise; INVISIBLE
            // keeps its space in the layout.
            finalView.findViewById(R.id.existing_vars_scroll_view).setVisibility(View.VISIBLE);
        }
        else {
            finalView.findViewById(R.id.existing_vars_scroll_view).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the code of the last token to the keys allowed next and sets enableVars. It is only
     * called with a non-empty screen.
     */
    private ArrayList[] whatShouldBeDisplayedRightNowHelper(int vbCode) {
        ArrayList[] toBeReturned = new ArrayList[2];
        ArrayList<int[]> elementsToBeEnabledArrayList = new ArrayList<>();
        ArrayList<Integer> elementsToBeEnabledArray = new ArrayList<>();

        switch (vbCode) {
            case ZERO:
            case ONE:
            case TWO:
            case THREE:
            case FOUR:
            case FIVE:
            case SIX:
            case SEVEN:
            case EIGHT:
            case NINE:
            case Z_ZERO:
                // After a digit, the number can grow (digits, "00", ".") or be followed by +, -,
                // *, / or %, "^" or ")".
                elementsToBeEnabledArrayList.add(new int[]{ZERO, DOT});
                elementsToBeEnabledArrayList.add(new int[]{PLUS, MODULUS});
                elementsToBeEnabledArray.add(POWER);
                elementsToBeEnabledArray.add(PARA_CLOSE);

                // Variable names cannot follow a digit directly.
                enableVars = false;
                break;
            case DOT:
                // After ".", only digits and "00" are allowed, so a number cannot end in a bare
                // point through this path.
                elementsToBeEnabledArrayList.add(new int[]{ZERO, Z_ZERO});
                enableVars = false;
                break;

            case PLUS:
            case MINUS:
            case ASTERISK:
            case DIVIDE:
            case MODULUS:
            case PARA_OPEN:
                // After a binary operator or "(", an operand is expected: a digit, a function,
                // another "(" or a variable.
                elementsToBeEnabledArrayList.add(new int[]{ZERO, NINE});
                elementsToBeEnabledArrayList.add(new int[]{SQRT, ABS});
                elementsToBeEnabledArray.add(PARA_OPEN);

                enableVars = true;
                break;
            case INC:
                // After "++" or "--", only ")" is offered, and the override removes it again when
                // no bracket is open.
                elementsToBeEnabledArray.add(PARA_CLOSE);

                enableVars = true;
                break;
            case DEC:
                elementsToBeEnabledArray.add(PARA_CLOSE);

                enableVars = true;
                break;
            case POWER:
                // After "^", only a digit or "(" may follow; variable visibility is carried over
                // from before.
                elementsToBeEnabledArrayList.add(new int[]{ZERO, NINE});
                elementsToBeEnabledArray.add(PARA_OPEN);
                break;
            case PARA_CLOSE:
                // After ")", an operator or another ")" may follow.
                elementsToBeEnabledArrayList.add(new int[]{PLUS, MODULUS});
                elementsToBeEnabledArray.add(PARA_CLOSE);
                break;
            case SQRT:
                // The range starts at SIN, so "sqrt(" cannot be directly followed by another
                // "sqrt(".
                elementsToBeEnabledArrayList.add(new int[]{ZERO, NINE});
                elementsToBeEnabledArrayList.add(new int[]{SIN, ABS});
                elementsToBeEnabledArray.add(PARA_OPEN);

                enableVars = true;
                break;
            case SIN:
                elementsToBeEnabledArrayList.add(new int[]{ZERO, NINE});
                elementsToBeEnabledArray.add(PARA_OPEN);

                enableVars = true;
                break;
            case COS:
                elementsToBeEnabledArrayList.add(new int[]{ZERO, NINE});
                elementsToBeEnabledArray.add(PARA_OPEN);

                enableVars = true;
                break;
            case TAN:
                elementsToBeEnabledArrayList.add(new int[]{ZERO, NINE});
                elementsToBeEnabledArray.add(PARA_OPEN);

                enableVars = true;
                break;
            case ABS:
                elementsToBeEnabledArrayList.add(new int[]{ZERO, NINE});
                elementsToBeEnabledArray.add(PARA_OPEN);
                // Only "abs(" allows a leading minus inside it.
                elementsToBeEnabledArray.add(MINUS);

                enableVars = true;
                break;

            default:
                // OTHER tokens (variable names) reach here: this enables codes 12 to 21, meaning
                // operators, "++", "--", "^" and both brackets, but no digits.
                elementsToBeEnabledArrayList.add(new int[]{PLUS, PARA_CLOSE});

                enableVars = false;
        }

        toBeReturned[0] = elementsToBeEnabledArrayList;

        // The screen has at least one token whenever this runs, so reset is offered for every
        // non-empty screen.
        if(screenHash.size() > 0) {
            elementsToBeEnabledArray.add(RESET);
        }
        toBeReturned[1] = elementsToBeEnabledArray;
        return toBeReturned;
    }

    private void updateScreen() {
        StringBuilder builder = new StringBuilder();
        // Joins the token values in key order 0 to size-1 to form the displayed expression.
        for (int i = 0; i <= screenHash.size()-1; i++) {
            builder.append(screenHash.get(i).getValue());
        }
        screen.setText(builder.toString());
    }

    /**
     * Skips an empty scratch token, so refreshing never stores a blank entry. After storing, the
     * scratch token is reset so it is not shared with the stored entry.
     */
    private void pushVBON(int pos) {
        if(!activeVBON.isEmpty()) {
            screenHash.put(pos, activeVBON);
            activeVBON = new VBON();
        }
    }

    /**
     * Moves the last token into activeVBON and removes it from the map. Returns false and leaves
     * activeVBON untouched when the screen is empty.
     */
    private boolean popVBON() {
        boolean popped = false;
        if(screenHash != null) {
            if(screenHash.size() > 0) {
                activeVBON = screenHash.get(screenHash.size() - 1);
                screenHash.remove(screenHash.size() - 1);
                popped = true;
            }
        }
        return popped;
    }

    /**
     * Backspace on the last token. A symbol is removed whole. Any other token is removed, and if
     * it was longer than one character it is trimmed by one and put back at the same index.
     */
    private void oopsItsDelete() {
        VBON tmp = screenHash.get(screenHash.size() - 1);

        if (tmp.isSymbol()) {
            screenHash.remove(screenHash.size() - 1);
        }
        else {
            screenHash.remove(screenHash.size() - 1);
            String vbonVal = tmp.getValue();
            // A one-character token is simply dropped.
            if(vbonVal.length() > 1) {
                if(tmp.hasDecimal()) {
                    vbonVal = vbonVal.substring(0, vbonVal.length() - 1);
                    // The new code comes from the character that is now last: "." gives DOT,
                    // otherwise that digit. Example: "12.5" becomes "12." with DOT, and "12."
                    // becomes "12" with TWO.
                    int vbCode = vbonVal.length() - 1 == vbonVal.indexOf(".") ?
                            DOT : Integer.valueOf(vbonVal.substring(vbonVal.length() - 1));
                    tmp.setValue(vbonVal);
                    tmp.setVBCode(vbCode);
                    screenHash.put(screenHash.size(), tmp);
                }
                else {
                    vbonVal = vbonVal.substring(0, vbonVal.length() - 1);
                    // Example: "123" becomes "12" with code TWO; "00" becomes "0" with ZERO.
                    int vbCode = Integer.valueOf(vbonVal.substring(vbonVal.length() - 1));
                    tmp.setValue(vbonVal);
                    tmp.setVBCode(vbCode);
                    screenHash.put(screenHash.size(), tmp);
                }
            }
        }
    }

    /**
     * An expression counts as complete when it is non-empty and ends in a value rather than an
     * operator or opening bracket. An empty screen is not complete.
     */
    boolean isComplete() {
        boolean complete = false;
        if(screenHash != null) {
            if(screenHash.size() > 0) {
                int lastChar = screenHash.get(screenHash.size() - 1).getVbCode();
                // Codes below DOT cover digits, "00" and OTHER (a variable name), so a trailing
                // "." is not complete. Open brackets are not checked here.
                complete = lastChar < DOT || lastChar == INC || lastChar == DEC || lastChar == PARA_CLOSE;

            }
        }
        return complete;
    }

    /**
     * Number of brackets still open, so the caller can check whether they are balanced.
     */
    int getNumberOfBrackets() {
        return numberOfBrackets;
    }
}
