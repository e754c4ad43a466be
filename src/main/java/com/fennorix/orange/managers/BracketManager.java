package com.fennorix.orange.managers;

import android.graphics.Color;

import com.fennorix.orange.MasterActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * This class is used by the bracket engine to keep
 * track of what brackets need color where. If a cycle of
 * curly braces is completed by adding both pairs then they
 * will both be assigned the same color
 */

public class BracketManager {

    private int bracketCount;
    private int activeColor;
    private ArrayList<Integer> colorsArray = new ArrayList<>();
    private ArrayList<Integer> uniqueIdArray = new ArrayList<>();

    public BracketManager(){

        // Index 0 holds white, the color for code outside any pair. Colors for open brackets are
        // stacked on top of it.
        colorsArray.add(0,Color.WHITE);

    }



    /**
     * Returns an opaque random color not already on the stack. It draws again on a clash so nested
     * pairs stay distinguishable.
     */
    private int generateColor(){
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

        if(colorsArray.contains(color)){
            color = generateColor();
        }

        return color;
    }

    private void removeColor(){
        colorsArray.remove(colorsArray.size()-1);
    }

    private void addColor(){
        colorsArray.add(activeColor);
    }

    /**
     * A closing brace takes the color on top of the stack, so it matches its opener. The color is
     * popped only when the count stays at zero or above. A surplus closer is marked unbalanced and
     * keeps the color.
     */
    private void removeBracket(DragListManager component){

        bracketCount--;

        component.setmIndicatorColor(colorsArray.get(colorsArray.size()-1));
        if(bracketCount < 0 ){

            //Unbalanced
            component.setmBracketsBalanced(false);

        } else {

            //Balanced
            component.setmBracketsBalanced(true);
            removeColor();
        }

        // Marks the most recently opened component as balanced now that a closer has been seen.
        for(DragListManager comp:MasterActivity.globalComponents){

            if(uniqueIdArray.size() > 0 && comp.getUniqueId() == uniqueIdArray.get(uniqueIdArray.size()-1)){
                comp.setmBracketsBalanced(true);
                uniqueIdArray.remove(uniqueIdArray.size()-1);
            }
        }

    }

    private void addBracket(DragListManager component){

        // A surplus closer left the count negative, so opening again starts a fresh count from
        // zero.
        if(bracketCount < 0){
            bracketCount = 0;
        }

        bracketCount++;
        activeColor = generateColor();
        component.setmBracketsBalanced(false);
        uniqueIdArray.add(component.getUniqueId());
        addColor();
        component.setmIndicatorColor(colorsArray.get(colorsArray.size()-1));

    }


    /**
     * runBracketEngine() - Iterates through the master component list and makes sure all brackets have
     * a closing pair and assigns a color to it.
     */
    public void runBracketEngine(){

        bracketCount = 0;
        // Each run starts from white alone, so nothing the last run left open carries over.
        colorsArray.subList(1, colorsArray.size()).clear();
        uniqueIdArray.clear();

        if(MasterActivity.globalComponents != null){

            if (MasterActivity.globalComponents.size() > 0) {
                //Iterate through the initialized components list
                for (DragListManager component : MasterActivity.globalComponents) {

                    if(MasterActivity.isLicensed) {

                        //Positive brackets are good
                        //   {
                        //Negative brackets need extra attention
                        //   }

                        if (component.getConfiguration().contains("}") && component.getConfiguration().contains("{")) {

                            removeBracket(component);
                            if (bracketCount >= 0) {
                                addBracket(component);
                            }
                            continue;

                        } else if (component.getConfiguration().contains("{")) {

                            addBracket(component);
                            continue;

                        } else if (component.getConfiguration().contains("}")) {

                            removeBracket(component);
                            continue;

                        } else {

                            //There is no bracket defined in this configuration
                            //set it to the active color to make it blend
                            component.setmIndicatorColor(colorsArray.get(colorsArray.size() - 1));
                            component.setmBracketsBalanced(true);
                            continue;

                        }
                    } else {
                        // Without a license, every component is shown as balanced and no colors
                        // are assigned.
                        component.setmBracketsBalanced(true);
                    }


                }
            }

        }

    }
}
