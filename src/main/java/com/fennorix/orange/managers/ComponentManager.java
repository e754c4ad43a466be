package com.fennorix.orange.managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ComponentManager Class
 * Handles all components
 */

public class ComponentManager implements Parcelable {
    //Variables
    private String mType; //Type of component i.e output or input
    private String mTitle; //Components Title i.e. LED
    /**
     * Shared by all instances and advanced by the copy constructor, and past the ids of components
     * loaded from a file or restored, so ids are unique among the components of this process.
     */
    static int mUniqueIdCounter = 0; //Unique id generator
    private int mUniqueId; //Unique id to be used by the software. Taken from the counter
    private String mFavicon;
    private String mCondition;
    private String mNumberOfPins;
    private String mConfiguration;//used for storing the configuration of a component after user chooses
    private String[] mAssignedPorts;
    private String[] mAssignedVerbalPorts;//Used for storing the port assignments


    /**
     * Builds a new instance from another component. It takes the next unique id and copies the
     * source's ports into fresh arrays. Condition and configuration are not copied.
     */
    public ComponentManager(ComponentManager component){

        mType = component.getType(); //Type of component i.e. input or output
        mTitle = component.getTitle();//Components name
        mUniqueId = mUniqueIdCounter;
        mFavicon = component.getFavicon();
        mNumberOfPins = component.getNumberOfPins();
        // The pin count is stored as a string. A non-numeric value throws NumberFormatException.
        mAssignedPorts = new String[Integer.parseInt(mNumberOfPins)];
        mAssignedVerbalPorts = new String[Integer.parseInt(mNumberOfPins)];
        // setPorts copies elements into this object's own array, so later changes to the source's
        // ports don't show here.
        setPorts(component.getAssignedPorts());


        mUniqueIdCounter += 1;

    }

    /**
     * ComponentManager() Sets a new components type, name, favicon and number of pins
     */
    public ComponentManager(String title,String type,String numberOfPins,String favicon){



        // This constructor leaves the unique id at 0 and does not advance the counter.
        mType = type; //Type of component i.e. input or output
        mTitle = title;//Components name
        mFavicon = favicon;
        mNumberOfPins = numberOfPins;

        mAssignedPorts = new String[Integer.parseInt(mNumberOfPins)];
        mAssignedVerbalPorts = new String[Integer.parseInt(mNumberOfPins)];
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one needs the
     * same change to the other.
     */
    protected ComponentManager(Parcel in) {
        mType = in.readString();
        mUniqueId = in.readInt();
        mUniqueIdCounter = Math.max(mUniqueIdCounter, mUniqueId + 1);
        mTitle = in.readString();
        mFavicon = in.readString();
        mCondition = in.readString();
        mNumberOfPins = in.readString();
        mConfiguration = in.readString();
        mAssignedPorts = in.createStringArray();
        mAssignedVerbalPorts = in.createStringArray();
    }

    public static final Creator<ComponentManager> CREATOR = new Creator<ComponentManager>() {
        @Override
        public ComponentManager createFromParcel(Parcel in) {
            return new ComponentManager(in);
        }

        @Override
        public ComponentManager[] newArray(int size) {
            return new ComponentManager[size];
        }
    };

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setPorts(String[] ports){
        // Copies ports.length entries. A source longer than the pin count throws
        // ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining slots unchanged.
        System.arraycopy(ports, 0, mAssignedPorts, 0, ports.length);

    }

    public String getTitle() {
        return mTitle;
    }

    int getUniqueId() {
        return mUniqueId;
    }

    public String getFavicon() {
        return mFavicon;
    }

    public void setFavicon(String favicon) {
        this.mFavicon = favicon;
    }

    public String getCondition() {
        return mCondition;
    }

    public void setCondition(String mCondition) {
        this.mCondition = mCondition;
    }

    public String getNumberOfPins() {
        return mNumberOfPins;
    }

    public String getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(String mConfiguration) {
        this.mConfiguration = mConfiguration;
    }

    public String[] getAssignedPorts() {
        // Returns the internal array itself, so callers' writes change this component.
        return mAssignedPorts;
    }

    void setVerbalPorts(String[] ports){
        // Same length rule as setPorts: at most the pin count in entries.
        System.arraycopy(ports, 0, mAssignedVerbalPorts, 0, ports.length);
    }
    /**
     * getAssignedVerbalPorts() - Returns an array string representing the verbal representation of the
     * assigned ports
     */
    String[] getAssignedVerbalPorts() {

        return mAssignedVerbalPorts;
    }

    /**------------------------ PARCELABLE IMPLEMENTED METHODS ---------------------------------**/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeInt(mUniqueId);
        dest.writeString(mTitle);
        dest.writeString(mFavicon);
        dest.writeString(mCondition);
        dest.writeString(mNumberOfPins);
        dest.writeString(mConfiguration);
        dest.writeStringArray(mAssignedPorts);
        dest.writeStringArray(mAssignedVerbalPorts);


    }


}
