/*
 * Tracks which board pin names are free, picked but not yet committed, or committed, using three
 * lists: freePorts (offered, starting with the "--Select Pin--" placeholder), portBuffer and
 * busyPorts. usePort(name) moves a pick from the free list to the buffer, usePort(name, true)
 * commits it as busy, releasePort(name) gives back a buffered pick, releasePort(name, true) frees
 * a committed one and releasePort() returns the whole buffer. Each of these re-sorts the free list
 * with AlphanumComparator. The pin set comes from MasterActivity.selectedBoard at construction, so
 * the board must be chosen before a PortManager is built.
 */
package com.fennorix.orange.managers;

import com.fennorix.orange.MasterActivity;

import java.util.ArrayList;
import java.util.Collections;

public class PortManager {

    private ArrayList<String> freePorts = new ArrayList<>();
    private ArrayList<String> portBuffer = new ArrayList<>();
    private ArrayList<String> busyPorts = new ArrayList<>();

    public PortManager() {
        // Every method below refuses to buffer, commit or release this placeholder, comparing
        // ignoring case.
        freePorts.add("--Select Pin--");
        //Digital and analog pin counts per selected board
        switch (MasterActivity.selectedBoard) {
            case 0:
                configureBoard(14, 6);
                break;
            case 1:
                configureBoard(14, 6);
                break;
            case 2:
                configureBoard(14, 6);
                break;
            case 3:
                configureBoard(22, 8);
                break;
            case 4:
                configureBoard(22, 8);
                break;
            case 5:
                configureBoard(54, 16);
                break;
            case 6:
                configureBoard(54, 16);
                break;
            case 7:
                configureBoard(14, 8);
                break;
            case 8:
                configureBoard(14, 8);
                break;
        }
    }

    public void usePort(String portSelected) {
        // A port already buffered or committed is ignored, so picking the same pin twice does not
        // duplicate it in portBuffer.
        if (0 != portSelected.compareToIgnoreCase("--Select Pin--") && !isBusy(portSelected)) {
            portBuffer.add(portSelected); //Add selected port to buffer array
            freePorts.remove(portSelected);
        }
        sortFreePorts();
    }

    /**
     * Commits a port wherever it currently sits, buffer or free list, and records it as busy; with
     * canRedraw false only the re-sort happens.
     */
    public void usePort(String portSelected, boolean canRedraw) {
        if (canRedraw && 0 != portSelected.compareToIgnoreCase("--Select Pin--")) {
            portBuffer.remove(portSelected); //Remove selected port from buffer array
            freePorts.remove(portSelected);
            busyPorts.add(portSelected); //Mark selected port as busy
        }
        sortFreePorts();
    }

    public void releasePort(String nameOfPort) {
        // Only a port picked in the open configurator is given back; a committed one stays busy.
        if (0 != nameOfPort.compareToIgnoreCase("--Select Pin--") && portBuffer.contains(nameOfPort)) {
            portBuffer.remove(nameOfPort);
            freePorts.add(nameOfPort);
        }
        sortFreePorts();
    }

    public void releasePort(String nameOfPort, boolean canRedraw) {
        // Only a committed or buffered port is freed, so a name that is already free is not added
        // a second time.
        if (canRedraw && 0 != nameOfPort.compareToIgnoreCase("--Select Pin--") && isBusy(nameOfPort)) {
            busyPorts.remove(nameOfPort);
            portBuffer.remove(nameOfPort);
            freePorts.add(nameOfPort);
        }
        sortFreePorts();
    }

    /**
     * Returns every buffered pick at once; committed ports in busyPorts are untouched.
     */
    public void releasePort() {
        for (String tmp : portBuffer) {
            freePorts.add(tmp);
        }
        portBuffer.clear();
        sortFreePorts();
    }

    private boolean isBusy(String port) {
        return portBuffer.contains(port) || busyPorts.contains(port);
    }

    /**
     * Hands out the live list, not a copy, so a caller that edits it changes this manager's state.
     */
    public ArrayList<String> getFreePorts() {
        sortFreePorts();
        return freePorts;
    }

    /**
     * Unlike getFreePorts, this returns a fresh array copy of the buffer.
     */
    public String[] getportBuffer() {
        String[] bufferArray = new String[this.portBuffer.size()];
        return this.portBuffer.toArray(bufferArray);
    }

    private void sortFreePorts() {
        Collections.sort(freePorts, new AlphanumComparator());
    }

    /**
     * Names are "D" or "A" plus a zero-based index; configureBoard(14, 6) adds D0 to D13, then A0
     * to A5.
     */
    private void configureBoard(int max_D, int max_A) {
        for (int a = 0; a < max_D; a++) {
            freePorts.add("D" + a);
        }
        for (int b = 0; b < max_A; b++) {
            freePorts.add("A" + b);
        }
    }
}
