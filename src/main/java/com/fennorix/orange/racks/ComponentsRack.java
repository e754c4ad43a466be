/*
 * Builds a fixed in-memory catalogue of hardware components, each a ComponentManager made from a
 * display name, a direction category, a number passed as decimal text, and a font-icon string
 * resource id also turned into text. The list is filled once in the constructor and handed out by
 * reference, so callers that change it change the rack's own list.
 */
package com.fennorix.orange.racks;

import com.fennorix.orange.R;
import com.fennorix.orange.managers.ComponentManager;

import java.util.ArrayList;

/**
 * This Class represents the list of Components currently supported by Orange
 */
public class ComponentsRack {
    private ArrayList<ComponentManager> componentsList = new ArrayList<>();

    public ComponentsRack() {
        // START: COMPONENTS LIST
        componentsList.add(new ComponentManager("LED", "Output",
                Integer.toString(1), Integer.toString(R.string.fa_lightBulb)));
        componentsList.add(new ComponentManager("IR Sensor", "Input",
                Integer.toString(1), Integer.toString(R.string.fa_eye)));
        componentsList.add(new ComponentManager("Mobilizer", "Output",
                Integer.toString(4), Integer.toString(R.string.fa_gears)));
        componentsList.add(new ComponentManager("LCD", "Output",
                Integer.toString(6), Integer.toString(R.string.fa_television)));
        componentsList.add(new ComponentManager("Generic Port", "Generic type",
                Integer.toString(1), Integer.toString(R.string.fa_circle_o)));
        // END: COMPONENTS LIST
    }

    public ArrayList<ComponentManager> getComponents() {
        // Returns the live list, not a copy, in the order the constructor added the five entries.
        return componentsList;
    }
}
