/*
 * Holds one logic block: its title, local name, type, icon string, condition and configuration,
 * plus an optional VariableManager attached later through setVarManager. The public constructor
 * gives each block the next id from a static counter; condition and configuration start null until
 * their setters run. writeToParcel writes seven fields, and the Parcel constructor reads them back
 * in the same order.
 */
package com.fennorix.orange.managers;

import android.os.Parcel;
import android.os.Parcelable;

public class LogicManager implements Parcelable {
    public static final Parcelable.Creator<LogicManager> CREATOR = new Parcelable.Creator<LogicManager>() {
        @Override
        public LogicManager createFromParcel(Parcel in) {
            return new LogicManager(in);
        }

        @Override
        public LogicManager[] newArray(int size) {
            return new LogicManager[size];
        }
    };
    /**
     * Private to this class and separate from DragListManager's counter, so a logic block and a
     * drag card can hold the same id number.
     */
    private static int mUniqueIdCounter = 0;
    private String mTitle;
    private String mType;
    private String mFavicon;
    private int mUniqueId;
    private String mCondition;
    private String mLocalName;
    private String mConfiguration;
    private VariableManager varManager;

    public LogicManager(String title, String localName, String type, String favicon) {
        mTitle = title;
        mType = type;
        mFavicon = favicon;
        mUniqueId = mUniqueIdCounter;
        mLocalName = localName;
        // Blocks start without a variable; getVarManager returns null until setVarManager runs,
        // and DragListManager.isVariable reports false for a card built from such a block.
        varManager = null;
        mUniqueIdCounter++;
    }

    /**
     * Neither the variable nor the counter is part of the parcel: varManager comes back null and
     * mUniqueIdCounter is not moved.
     */
    protected LogicManager(Parcel in) {
        mTitle = in.readString();
        mUniqueId = in.readInt();
        mType = in.readString();
        mFavicon = in.readString();
        mCondition = in.readString();
        mLocalName = in.readString();
        mConfiguration = in.readString();
    }

    public String getType() {
        return mType;
    }

    public String getFavicon() {
        return mFavicon;
    }

    public int getmUniqueId() {
        return mUniqueId;
    }

    public String getLogicTitle() {
        return mTitle;
    }

    public String getCondition() {
        return mCondition;
    }

    public void setCondition(String Condition) {
        this.mCondition = Condition;
    }

    public String getLocalName() {
        return mLocalName;
    }

    public String getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(String Configuration) {
        this.mConfiguration = Configuration;
    }

    public VariableManager getVarManager() {
        return varManager;
    }

    public void setVarManager(VariableManager vm) {
        varManager = vm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mTitle);
        parcel.writeInt(mUniqueId);
        parcel.writeString(mType);
        parcel.writeString(mFavicon);
        parcel.writeString(mCondition);
        parcel.writeString(mLocalName);
        parcel.writeString(mConfiguration);
    }
}
