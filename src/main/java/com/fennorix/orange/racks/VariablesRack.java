/*
 * Keeps the project's variables in five per-type lists, filled either one at a time through a
 * single buffer slot or in bulk from drag items by grabVariables. A caller sets the buffer type
 * and creates the buffer variable, then dumpBuffer files it. A parent variable goes into its
 * type's list, replacing any entry of the same name, while a non-parent is attached as a child to
 * the first variable whose name matches ignoring case. The buffer is cleared after each dump, so
 * every create must come before its own dump.
 */
package com.fennorix.orange.racks;

import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.managers.DragListManager;
import com.fennorix.orange.managers.VariableManager;

import java.util.ArrayList;

/**
 *  This class contains the list of master Variables of the Project
 */
public class VariablesRack {

    /**
     * The five lists are returned by reference from their getters, so outside changes alter this
     * rack's state directly.
     */
    private ArrayList<VariableManager> mFloatsList = new ArrayList<>();
    private ArrayList<VariableManager> mStringsList = new ArrayList<>();
    private ArrayList<VariableManager> mIntegersList = new ArrayList<>();
    private ArrayList<VariableManager> mBooleansList = new ArrayList<>();
    private ArrayList<VariableManager> mLongsList = new ArrayList<>();
    private VariableManager bufferVariable;
    private int bufferVariableType;

    /**
     * Builds a new combined list on each call, in the order int, float, string, boolean, long. The
     * list itself is fresh, but its elements are the same objects held in the typed lists.
     */
    public ArrayList<VariableManager> getVariablesList() {
        ArrayList<VariableManager> variablesList = new ArrayList<>();
        variablesList.addAll(getIList());
        variablesList.addAll(getFList());
        variablesList.addAll(getSList());
        variablesList.addAll(getBList());
        variablesList.addAll(getLList());
        return variablesList;
    }

    public ArrayList<VariableManager> getFList() {
        return mFloatsList;
    }

    public ArrayList<VariableManager> getSList() {
        return mStringsList;
    }

    public ArrayList<VariableManager> getIList() {
        return mIntegersList;
    }

    public ArrayList<VariableManager> getBList() {
        return mBooleansList;
    }

    public ArrayList<VariableManager> getLList() {
        return mLongsList;
    }

    /**
     * Upsert by exact, case-sensitive name. An empty name is ignored entirely, and the first
     * existing match is removed before appending, so a replaced variable moves to the end of the
     * list. setS, setI, setB and setL follow the same steps on their own lists.
     */
    private void setF(VariableManager vm) {
        int existingIndex = -1;
        if (vm.getName().length() > 0) {
            for (VariableManager var : mFloatsList) {
                if (var.getName().equals(vm.getName())) {
                    existingIndex = mFloatsList.indexOf(var);
                    break;
                }
            }
            if (existingIndex > -1) {
                mFloatsList.remove(existingIndex);
            }
            mFloatsList.add(vm);
        }
    }

    private void setS(VariableManager vm) {
        int existingIndex = -1;
        if (vm.getName().length() > 0) {
            for (VariableManager var : mStringsList) {
                if (var.getName().equals(vm.getName())) {
                    existingIndex = mStringsList.indexOf(var);
                    break;
                }
            }
            if (existingIndex > -1) {
                mStringsList.remove(existingIndex);
            }
            mStringsList.add(vm);
        }
    }

    private void setI(VariableManager vm) {
        int existingIndex = -1;
        if (vm.getName().length() > 0) {
            for (VariableManager var : mIntegersList) {
                if (var.getName().equals(vm.getName())) {
                    existingIndex = mIntegersList.indexOf(var);
                    break;
                }
            }
            if (existingIndex > -1) {
                mIntegersList.remove(existingIndex);
            }
            mIntegersList.add(vm);
        }
    }

    private void setB(VariableManager vm) {
        int existingIndex = -1;
        if (vm.getName().length() > 0) {
            for (VariableManager var : mBooleansList) {
                if (var.getName().equals(vm.getName())) {
                    existingIndex = mBooleansList.indexOf(var);
                    break;
                }
            }
            if (existingIndex > -1) {
                mBooleansList.remove(existingIndex);
            }
            mBooleansList.add(vm);
        }
    }

    private void setL(VariableManager vm) {
        int existingIndex = -1;
        if (vm.getName().length() > 0) {
            for (VariableManager var : mLongsList) {
                if (var.getName().equals(vm.getName())) {
                    existingIndex = mLongsList.indexOf(var);
                    break;
                }
            }
            if (existingIndex > -1) {
                mLongsList.remove(existingIndex);
            }
            mLongsList.add(vm);
        }
    }

    /**
     * Does nothing when no buffer exists. Parent variables are routed by bufferVariableType, which
     * is set separately from the buffer's own type. If that type matches none of the five cases,
     * the variable is dropped silently, yet the buffer is still cleared.
     */
    public void dumpBuffer() {
        if (bufferVariable != null) {
            if (bufferVariable.isParent()) {
                switch (bufferVariableType) {
                    case MasterActivity.TYPE_FLOAT:
                        setF(bufferVariable);
                        break;
                    case MasterActivity.TYPE_STRING:
                        setS(bufferVariable);
                        break;
                    case MasterActivity.TYPE_INT:
                        setI(bufferVariable);
                        break;
                    case MasterActivity.TYPE_BOOLEAN:
                        setB(bufferVariable);
                        break;
                    case MasterActivity.TYPE_LONG:
                        setL(bufferVariable);
                        break;
                }
            } else {
                // Non-parent entries never enter the typed lists; they only become children of a
                // matching parent.
                updateExistingVariable();
            }
            resetBufferVariable();
        }
    }

    /**
     * Replaces any buffer not yet dumped, discarding it. The type argument goes into the
     * VariableManager but does not set bufferVariableType.
     */
    public void createBufferVariable(int type, String name, String value, int pos,
                                     boolean masterInit, boolean isParent) {
        bufferVariable = new VariableManager(type, name, value, pos, masterInit, isParent);
    }

    /**
     * Name matching here ignores case, unlike the case-sensitive replace in the set methods, so a
     * child named LED attaches to a parent named led. The search runs over the combined list, so
     * the first match in int, float, string, boolean, long order wins. If no parent matches, the
     * child is dropped.
     */
    private void updateExistingVariable() {

        try {
            for (VariableManager variable : getVariablesList()) {
                if (variable.getName().equalsIgnoreCase(bufferVariable.getName())) {
                    variable.addChild(bufferVariable);
                    break;
                }
            }
        } catch (NullPointerException npe) {
            // A NullPointerException, for example from a stored variable with a null name, is
            // caught here, so dumpBuffer still goes on to reset the buffer.
            npe.printStackTrace();
        }
    }

    /**
     * This method grabs the variable component from all the DragListManager instances found
     * 'orangeMaster' DragListManager arraylist's
     *
     * @param orangeMaster Master Orange ArrayList of DragListManger instance
     */
    public void grabVariables(ArrayList<DragListManager> orangeMaster) {
        // Items are processed in list order, so a child whose parent comes later finds no match
        // unless a parent of that name is already stored. Parents with repeated names leave only
        // the last one.
        if (orangeMaster != null && orangeMaster.size() > 0) {
            for (DragListManager regimentedDrag : orangeMaster) {
                final VariableManager temp = regimentedDrag.getVariableManager();
                if (temp != null) {
                    // This must be set before dumpBuffer, because dumpBuffer routes by this field
                    // rather than by the variable's own type.
                    bufferVariableType = temp.getType();
                    createBufferVariable(temp.getType(), temp.getName(), temp.getValue(),
                            temp.getPos(), temp.isMasterInit(), temp.isParent());
                    dumpBuffer();
                }
            }
        }
    }

    /**
     * Must be called before dumpBuffer whenever a buffer is built by hand with
     * createBufferVariable.
     */
    public void setBufferVariableType(int bufferVariableType) {
        this.bufferVariableType = bufferVariableType;
    }

    public VariableManager getBufferVariable() {
        return bufferVariable;
    }

    /**
     * Also called by dumpBuffer after every dump of a non-null buffer.
     */
    public void resetBufferVariable() {
        bufferVariable = null;
    }
}
