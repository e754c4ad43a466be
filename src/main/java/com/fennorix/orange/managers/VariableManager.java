/*
 * Represents one variable as a node holding a type code, a name, value text and a position, along
 * with flags and a list of child nodes of the same class. The special flag is derived once from
 * the value at construction, while the value, position, master-init and parent flags can be
 * changed later through setters. getFirstChildPos and getLiteralType derive the lowest child
 * position and a type-name string from this state.
 */
package com.fennorix.orange.managers;

import com.fennorix.orange.MasterActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class VariableManager {

    private String mName, mValue;
    /**
     * mType holds one of MasterActivity's TYPE_ codes, which getLiteralType turns into a type
     * name.
     */
    private int mType, mPos;
    private boolean isSpecial, masterInit; //Specials are built-in Arduino values like millis and Serial.
    private boolean isParent;

    /**
     * Children are kept in insertion order; getFirstChildPos uses their stored positions, not
     * their list index.
     */
    private ArrayList<VariableManager> mChildren;

    /**
     * value must not be null, because contains is called on it. isSpecial is computed only here,
     * so setValue never updates it: a variable built with value "millis()" stays special after its
     * value changes.
     */
    public VariableManager(int type, String name, String value, int pos, boolean masterInit, boolean isParent){
        mType = type;
        mName = name;
        this.masterInit = masterInit;
        mValue = value;
        mPos = pos;
        isSpecial = value.contains("Serial.") || value.contains("millis");
        this.isParent = isParent;
        mChildren = new ArrayList<>();
    }

    public String getName(){
        return mName;
    }

    public int getType(){
        return mType;
    }

    public int getPos(){
        return mPos;
    }

    public void setPos(int pos){ mPos = pos; }

    public String getValue(){
        return mValue;
    }

    public void setValue(String val){
        mValue = val;
    }

    public boolean isSpecial(){
        return isSpecial;
    }

    public boolean isMasterInit(){
        return masterInit;
    }

    public void setMasterInit(boolean masterInit) { this.masterInit = masterInit; }

    /**
     * Returns the smallest position among the children, or 0 when there are none, so a result of 0
     * can also mean there are no children. Example: children at 5, 2 and 9 sort to [2, 5, 9] and
     * the result is 2.
     */
    public int getFirstChildPos(){
        int firstChildPos = 0;
        if(getChildCount() > 0) {
            Integer[] posArray = new Integer[getChildCount()];
            for (int i = 0; i < getChildCount(); i++) {
                posArray[i] = mChildren.get(i).getPos();
            }
            Arrays.sort(posArray);
            firstChildPos = posArray[0];
        }
        return firstChildPos;
    }

    public boolean isParent(){
        return isParent;
    }

    public void setParent(boolean parent) {
        this.isParent = parent;
    }

    public int getChildCount(){
        return mChildren.size();
    }

    /**
     * Returns the live list, so changes made through it change this node.
     */
    public ArrayList<VariableManager> getChildren(){
        return mChildren;
    }

    /**
     * Removes by list index, not by the child's stored position.
     */
    public void removeChild(int childPos){
        mChildren.remove(childPos);
    }

    public void addChild(VariableManager var){
        mChildren.add(var);
    }

    /**
     * Returns an empty string for any type code outside the five handled cases.
     */
    String getLiteralType() { //(float, String, int, boolean, long)
        String typ = "";
        switch (mType){
            case MasterActivity.TYPE_FLOAT:
                typ = "float";
                break;
            case MasterActivity.TYPE_STRING:
                typ = "String";
                break;
            case MasterActivity.TYPE_INT:
                typ = "int";
                break;
            case MasterActivity.TYPE_BOOLEAN:
                typ = "boolean";
                break;
            case MasterActivity.TYPE_LONG:
                typ = "long";
                break;
        }
        return typ;
    }

}
