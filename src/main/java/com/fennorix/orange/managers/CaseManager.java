package com.fennorix.orange.managers;

import android.graphics.Color;

import com.fennorix.orange.MasterActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * This class is used by the case engine to keep
 * track of what case blocks need color where. A case
 * and the break that closes it are both assigned the
 * same color
 */

public class CaseManager {

    private int caseCount;
    private int activeColor;
    private ArrayList<Integer> colorsArray = new ArrayList<>();
    private ArrayList<Integer> uniqueIdArray = new ArrayList<>();

    public CaseManager(){

        // Index 0 holds white, the color for code outside any case. Colors for open cases are
        // stacked on top of it.
        colorsArray.add(0,Color.WHITE);

    }



    /**
     * Returns an opaque random color not already on the stack. It draws again on a clash.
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
     * A break takes the color of the innermost open case. It pops that color only if the count
     * stays non-negative, otherwise it is marked unbalanced.
     */
    private void removeCase(DragListManager component){

        caseCount--;

        component.setmIndicatorColor(colorsArray.get(colorsArray.size()-1));
        if(caseCount < 0 ){

            //Unbalanced
            component.setmCaseBalanced(false);

        } else {

            //Balanced
            component.setmCaseBalanced(true);
            removeColor();
        }

        for(DragListManager comp:MasterActivity.globalComponents){

            if(uniqueIdArray.size() > 0 && comp.getUniqueId() == uniqueIdArray.get(uniqueIdArray.size()-1)){
                comp.setmCaseBalanced(true);
                uniqueIdArray.remove(uniqueIdArray.size()-1);
            }
        }

    }

    private void addCase(DragListManager component){

        // A surplus break left the count negative, so a new case starts a fresh count from zero.
        if(caseCount < 0){
            caseCount = 0;
        }

        caseCount++;
        activeColor = generateColor();
        component.setmCaseBalanced(false);
        uniqueIdArray.add(component.getUniqueId());
        addColor();
        component.setmIndicatorColor(colorsArray.get(colorsArray.size()-1));

    }


    /**
     * runCaseEngine() - Iterates through the master component list and makes sure all cases have
     * a closing break and assigns a color to it.
     */
    public void runCaseEngine(){

        caseCount = 0;
        // Each run starts from white alone, so nothing the last run left open carries over.
        colorsArray.subList(1, colorsArray.size()).clear();
        uniqueIdArray.clear();

        if(MasterActivity.globalComponents != null){

            if (MasterActivity.globalComponents.size() > 0) {
                //Iterate through the initialized components list
                for (DragListManager component : MasterActivity.globalComponents) {

                    if(MasterActivity.isLicensed) {

                        //A case opens a block, a break closes it

                        if (component.getConfiguration().contains("case")) {

                            addCase(component);
                            continue;

                        } else if (component.getConfiguration().contains("break")) {

                            removeCase(component);
                            continue;

                        } else {

                            //There is no case or break defined in this configuration
                            //set it to the active color to make it blend
                            component.setmIndicatorColor(colorsArray.get(colorsArray.size() - 1));
                            component.setmCaseBalanced(true);
                            continue;

                        }
                    } else {
                        // Without a license, every component is shown as balanced.
                        component.setmCaseBalanced(true);
                    }


                }
            }

        }

    }
}
