/*
 * Snapshots one card of a drag-and-drop list, built either from a ComponentManager (with pin count
 * and assigned ports) or from a LogicManager (with an optional VariableManager), plus editor state
 * such as indicator colour, bracket and case balance flags and the saved position. Each new card
 * takes the current value of a static counter as its id. Unparceling lifts that counter above any
 * restored id, so later cards don't reuse one. writeToParcel and the Parcel constructor must list
 * fields in exactly the same order; the variable is written as a presence byte followed by six of
 * its fields.
 */
package com.fennorix.orange.managers;

import android.os.Parcel;
import android.os.Parcelable;

public class DragListManager implements Parcelable {
    public static final Creator<DragListManager> CREATOR = new Creator<DragListManager>() {
        @Override
        public DragListManager createFromParcel(Parcel in) {
            return new DragListManager(in);
        }

        @Override
        public DragListManager[] newArray(int size) {
            return new DragListManager[size];
        }
    };
    /**
     * Shared by every instance in the process; both public constructors read it as the new id and
     * then increment it, so ids run 0, 1, 2 in creation order.
     */
    static int mUniqueIdCounter = 0;
    private String LOG_TAG = "Drag List Manager";
    private String mTitle;
    private int mUniqueId;
    private String mFavicon;
    private int mNumberOfPins;
    private String mCondition;
    private String mConfiguration;
    private String[] mAssignedPorts;
    private int mIndicatorColor;
    private boolean mBracketsBalanced;
    private boolean mCaseBalanced;
    private int mPositionWhileSave;
    private VariableManager mVariableManager;

    /**
     * Reads fields in the order writeToParcel writes them; changing either side alone shifts every
     * later read and corrupts the card.
     */
    protected DragListManager(Parcel in) {
        LOG_TAG = in.readString();
        mTitle = in.readString();
        mUniqueId = in.readInt();
        // Keeps the counter ahead of restored ids: restoring a card with id 7 while the counter is
        // 3 sets it to 8, so the next new card gets 8; restoring id 2 afterwards leaves it at 8.
        mUniqueIdCounter = Math.max(mUniqueIdCounter, mUniqueId + 1);
        mIndicatorColor = in.readInt();
        mBracketsBalanced = in.readByte() != 0;
        mCaseBalanced = in.readByte() != 0;
        mFavicon = in.readString();
        mNumberOfPins = in.readInt();
        mCondition = in.readString();
        mConfiguration = in.readString();
        mAssignedPorts = in.createStringArray();
        mPositionWhileSave = in.readInt();
        // The variable's children are not carried; the variables rack gathers them again from
        // the child cards.
        if (in.readByte() != 0)
            mVariableManager = new VariableManager(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readByte() != 0, in.readByte() != 0);
    }

    public DragListManager(ComponentManager component) {
        mTitle = component.getTitle();
        mUniqueId = DragListManager.mUniqueIdCounter;
        mFavicon = component.getFavicon();
        mCondition = component.getCondition();
        mConfiguration = component.getConfiguration();
        // The pin count arrives as text; a non-numeric value throws NumberFormatException here,
        // before the counter is incremented.
        mNumberOfPins = Integer.parseInt(component.getNumberOfPins());

        //Copy only the ports used by this component's pins
        mAssignedPorts = new String[mNumberOfPins];
        // The source array must hold at least mNumberOfPins entries or arraycopy throws; a
        // component with 2 pins and 4 assigned ports keeps only the first two.
        System.arraycopy(component.getAssignedPorts(), 0, mAssignedPorts, 0, mNumberOfPins);

        mUniqueIdCounter++;
    }

    /**
     * Logic cards carry no pins or ports: mNumberOfPins stays 0 and mAssignedPorts stays null, and
     * the VariableManager reference is the same object the LogicManager holds.
     */
    public DragListManager(LogicManager logic) {
        mTitle = logic.getLogicTitle();
        mFavicon = logic.getFavicon();
        mUniqueId = DragListManager.mUniqueIdCounter;
        mCondition = logic.getCondition();
        mVariableManager = logic.getVarManager();
        mConfiguration = logic.getConfiguration();
        mUniqueIdCounter++;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(LOG_TAG);
        dest.writeString(mTitle);
        dest.writeInt(mUniqueId);
        dest.writeInt(mIndicatorColor);
        dest.writeByte((byte) (mBracketsBalanced ? 1 : 0));
        dest.writeByte((byte) (mCaseBalanced ? 1 : 0));
        dest.writeString(mFavicon);
        dest.writeInt(mNumberOfPins);
        dest.writeString(mCondition);
        dest.writeString(mConfiguration);
        dest.writeStringArray(mAssignedPorts);
        dest.writeInt(mPositionWhileSave);
        // The presence byte tells the reader whether six variable fields follow; without it a card
        // with no variable could not be told apart from one with data.
        dest.writeByte((byte) (mVariableManager != null ? 1 : 0));
        if (mVariableManager != null) {
            dest.writeInt(mVariableManager.getType());
            dest.writeString(mVariableManager.getName());
            dest.writeString(mVariableManager.getValue());
            dest.writeInt(mVariableManager.getPos());
            dest.writeByte((byte) (mVariableManager.isMasterInit() ? 1 : 0));
            dest.writeByte((byte) (mVariableManager.isParent() ? 1 : 0));
        }
    }

    public boolean ismBracketsBalanced() {
        return mBracketsBalanced;
    }

    public void setmBracketsBalanced(boolean mBracketsBalanced) {
        this.mBracketsBalanced = mBracketsBalanced;
    }

    public boolean ismCaseBalanced() {
        return mCaseBalanced;
    }

    public void setmCaseBalanced(boolean mCaseBalanced) {
        this.mCaseBalanced = mCaseBalanced;
    }

    public int getPositionWhileSave() {
        return mPositionWhileSave;
    }

    public void setPositionWhileSave(int mPositionWhileSave) {
        this.mPositionWhileSave = mPositionWhileSave;
    }


    public int getmIndicatorColor() {
        return mIndicatorColor;
    }

    public void setmIndicatorColor(int mIndicatorColor) {
        this.mIndicatorColor = mIndicatorColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    public String getFavicon() {
        return mFavicon;
    }

    public void setFavicon(String favicon) {
        mFavicon = favicon;
    }

    public String getCondition() {
        return mCondition;
    }

    public int getNumberOfPins() {
        return mNumberOfPins;
    }

    public String getConfiguration() {
        return mConfiguration;
    }

    public String[] getAssignedPorts() {
        return mAssignedPorts;
    }

    /**
     * True for cards built from a LogicManager holding a variable, or unparceled with the presence
     * byte set.
     */
    public boolean isVariable() {
        return !(mVariableManager == null);
    }

    public VariableManager getVariableManager() {
        return mVariableManager;
    }
}
