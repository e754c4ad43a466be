/*
 * Builds the configuration panel for one dropped program block and turns the user's choices on it
 * into generated microcontroller code plus a short readable summary. build picks a layout from the
 * block's item label, inflates it and wires listeners. Those listeners write code into the
 * configuration view and the summary into the condition view, and set isComplete, which callers
 * read alongside getCPanel(). The fields name, valA, valB and valC carry the parts of the current
 * block between the listeners and the small builder methods that assemble them into text. Some
 * choices also reach shared static state on MasterActivity, such as the tour progress, the code
 * manager and the dropped components list. build must run before any listener fires, because the
 * listeners read the activity, component and variables rack that it stores.
 */
package com.fennorix.orange.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.R;
import com.fennorix.orange.racks.VariablesRack;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class to implement logic to control the
 * view when a {@link ComponentManager} is dropped
 * This class acts like a start point for custom views to be implemented by each component
 * to tailor it's need
 **/
public class ControlPanelManager {
    /**
     * Variables
     */
    private String name = "", valA = "", valB = "", valC = "";
    /**
     * masterInit and masterInitAndLoop are set by the init check boxes and cleared by each build,
     * as the new panel's boxes start unticked. isNew starts true, so computeVar treats a variable
     * as newly declared until the existing-variable button is pressed.
     */
    private boolean masterInit, masterInitAndLoop, isNew = true;
    /**
     * forCounter numbers the loop variable of each generated for loop. buildFor raises it after
     * every call, and neither build nor resetVars clears it, so it keeps counting across panels
     * built by the same instance. inputComponentCount is the number of input components listed in
     * the Else..If spinner, just after its manual-entry item.
     */
    private int forCounter = 0, inputComponentCount;
    private Activity activity;
    /**
     * componentManager starts as the component passed to build. The Else..If spinner replaces it
     * with the chosen input component, and buildCS then names that component in its summary.
     */
    private ComponentManager componentManager;
    /**
     * configuration receives the generated code and condition the readable summary. Each case
     * looks both up in its new layout. Listeners read these fields when they run, not when they
     * are registered, which lets Available, Begin, Print and Timeout register listeners before the
     * lookup.
     */
    private TextView condition, configuration, elseText;
    /**
     * Holds the value returned by inflate, which is the wrapper layout created in build. It stays
     * null until a build with a known item succeeds. It keeps the previous panel when the item
     * matches no case or no inflater is available.
     */
    private View cPanel = null;
    /**
     * This is the flag read through isComplete(). Each listener recomputes it from the inputs it
     * has just changed, so it reflects the latest edit rather than the whole history of the panel.
     */
    private boolean isComplete = false;
    /**
     * These view fields are rebound per case to different ids. For example, lhsEditText is the
     * left operand box for If and While, the value box for Case and Return, and the start box for
     * For.
     */
    private EditText lhsEditText, rhsEditText, newVarName, newVarValue;
    /**
     * The spinner fields change roles in the same way. For For they are the start, bound and step
     * pickers. conditionSpinner is the operator picker in If, While and Else..If, and the
     * baud-rate picker in Begin.
     */
    private Spinner variableSpinner, rhsSpinner, conditionSpinner, availableVarsSpinner;
    /**
     * forLayout is shown only by For. newVarContainer is the new-variable row in the variable
     * template, but in the control-structure cases it holds the if/while row, which those cases
     * hide. valueFeeder hosts the value input area of the variable template.
     */
    private LinearLayout forLayout, newVarContainer, valueFeeder;
    /**
     * These two buttons choose between declaring a new variable and assigning an existing one.
     * Their click handlers set isNew, which computeVar reads to pick the declaration or the
     * assignment form.
     */
    private RadioButton newVarButton, oldVarButton;
    /**
     * Supplies the variable names shown in the spinners. It receives buffer variables from
     * computeVar and buildFor as the user edits a block.
     */
    private VariablesRack varRack;
    //Global variable buffer
    private ArrayList<String> variableBuffer;
    //Adapters to display variables on spinner
    private ArrayAdapter<String> arrayAdapter;
    /**
     * arrayAdapter lists variableBuffer. adapter lists a fixed string array resource: the
     * comparison operators, the for-loop steps, the baud rates or the boolean values, depending on
     * the case.
     */
    private ArrayAdapter<CharSequence> adapter;

    /**
     * Getter to be used to access custom built view
     * across project
     *
     * @return the inflated control panel view
     */
    public View getCPanel() {
        // Returns null before the first successful build.
        return cPanel;
    }

    /**
     * Default constructor
     */
    public ControlPanelManager() {
    }

    /**
     * Method that loads the default layout based on component to use
     *
     * @param item      type of component being used
     * @param component base component
     * @param vcm       variables rack to be used to obtain variables for components
     * @param act       base activity to be used to load this view
     */
    @SuppressLint("SetTextI18n")
    public void build(String item, ComponentManager component, VariablesRack vcm, Activity act) {
        /**
         * Global variables
         */
        componentManager = component;
        // These are stored for the listeners, which run after build returns and read the fields
        // rather than the parameters.
        activity = act;
        varRack = vcm;
        // The inflater is fetched from the activity each time. If it is null, the switch below is
        // skipped entirely.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every layout is inflated into this fresh wrapper. inflate with a non-null parent
        // attaches the layout and returns the parent, so cPanel is this wrapper, and findViewById
        // on it searches the inflated children.
        LinearLayout dummy = new LinearLayout(activity);
        dummy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Cleared before the switch so a panel never inherits completion or the init boxes from the
        // previous build. Cases with no required input set isComplete back to true themselves.
        isComplete = false;
        masterInit = masterInitAndLoop = false;
        // Without an inflater no case runs. isComplete stays false from the reset above and cPanel
        // keeps its old value.
        if (inflater != null)
            switch (item) {
                // The LED writes to the first verbal port only. The two radio buttons choose HIGH
                // or LOW, and either choice completes the block on its own.
                case "LED": {
                    // The LED panel starts incomplete, with empty code text, until one of the two
                    // buttons is pressed. That choice is the whole configuration.
                    cPanel = inflater.inflate(R.layout.led_layout, dummy);
                    //Initializing Radio buttons
                    final RadioButton on = cPanel.findViewById(R.id.led_on);
                    final RadioButton off = cPanel.findViewById(R.id.led_off);
                    //Initializing views
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    isComplete = false;
                    //Setting click listeners
                    on.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With first verbal port 13 this writes "digitalWrite(13, HIGH);\n".
                            // getAssignedVerbalPorts must hold at least one entry, or the index
                            // fails when the button is clicked.
                            configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ", HIGH);\n");
                            // The summary comes from string resources, while the code text is
                            // built from literals and the port name.
                            condition.setText(R.string.component_on);
                            //Code to tour user if not toured
                            if (!MasterActivity.hasToured && MasterActivity.tourProgress == MasterActivity.TOUR_TOUCH_LED_2) {
                                //Show tour
                                MasterActivity.tourProgress += 1;
                                // Reached only while the tour is unfinished and the shared
                                // progress counter sits on this LED step. The counter was raised
                                // just above, so a second click on the same button no longer
                                // matches.
                                TourManager tm = new TourManager();
                                tm.enTour(activity);
                            }
                            isComplete = true;
                        }
                    });
                    off.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ", LOW);\n");
                            condition.setText(R.string.component_off);
                            //Code to tour user if not toured
                            if (!MasterActivity.hasToured && MasterActivity.tourProgress == MasterActivity.TOUR_TOUCH_LED_3) {
                                //Show tour
                                MasterActivity.tourProgress += 1;
                                // The off button checks a different step constant from the on
                                // button, so each button advances the tour only at its own step.
                                TourManager tm = new TourManager();
                                tm.enTour(activity);
                            }
                            isComplete = true;
                        }
                    });
                    break;
                }
                // Unlike the LED, both choices here emit an if header ending in an open brace. The
                // generated block therefore starts a scope that a later End block, which emits
                // "}\n", closes.
                case "IR Sensor": {
                    cPanel = inflater.inflate(R.layout.eye_layout, dummy);
                    // The two buttons are the sensing and not-sensing choices. The one chosen
                    // decides whether the generated if tests HIGH or LOW on the first verbal port.
                    final RadioButton on_ir_input = cPanel.findViewById(R.id.cs_on_eye_sense);
                    final RadioButton on_ir_no_input = cPanel.findViewById(R.id.cs_on_no_eye_sense);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    isComplete = false;
                    on_ir_input.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Port 7 with the sensing choice gives "if (digitalRead(7) == HIGH)
                            // {\n".
                            configuration.setText("if (digitalRead(" + componentManager.getAssignedVerbalPorts()[0] + ") == HIGH) {\n");
                            condition.setText(R.string.eye_sense);
                            isComplete = true;

                        }
                    });
                    on_ir_no_input.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The LOW test is the not-sensing branch; with port 7 it emits "if
                            // (digitalRead(7) == LOW) {\n".
                            configuration.setText("if (digitalRead(" + componentManager.getAssignedVerbalPorts()[0] + ") == LOW) {\n");
                            condition.setText(R.string.no_eye_sense);
                            isComplete = true;

                        }
                    });
                    break;
                }
                // The Mobilizer drives four verbal ports at once, indexes 0 to 3, so its component
                // must carry at least four. Each direction is a fixed HIGH/LOW pattern over those
                // ports.
                case "Mobilizer": {
                    cPanel = inflater.inflate(R.layout.mobilizer_layout, dummy);
                    final RadioButton fw = cPanel.findViewById(R.id.mob_fw);
                    final RadioButton bw = cPanel.findViewById(R.id.mob_bw);
                    final RadioButton tl = cPanel.findViewById(R.id.mob_tl);
                    final RadioButton tr = cPanel.findViewById(R.id.mob_tr);
                    final RadioButton st = cPanel.findViewById(R.id.mob_st);
                    // The five buttons are kept in a list so that processRadioButtonClick can
                    // uncheck the rest whenever one is checked. This makes them behave as one
                    // exclusive choice.
                    final List<RadioButton> radioButtons = new ArrayList<>();
                    radioButtons.add(fw);
                    radioButtons.add(bw);
                    radioButtons.add(tl);
                    radioButtons.add(tr);
                    radioButtons.add(st);
                    for (RadioButton button : radioButtons)
                        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Only the newly checked button acts. The unchecks that
                                // processRadioButtonClick causes call this listener again with
                                // false and are ignored, which stops the calls from feeding back
                                // into each other.
                                if (isChecked)
                                    processRadioButtonClick(buttonView, radioButtons);
                            }
                        });
                    // condition and configuration are looked up after the exclusivity listeners
                    // are set. The click handlers below write to them when pressed, not at
                    // registration.
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    isComplete = false;
                    // Each direction handler writes four lines at once, one digitalWrite per motor
                    // port, so a single block sets the state of all four ports.
                    fw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Forward sets ports 0 and 2 HIGH and ports 1 and 3 LOW. With verbal
                            // ports 2, 3, 4 and 5 the text is
                            // "digitalWrite(2,HIGH);\ndigitalWrite(3,LOW);\ndigitalWrite(4,HIGH);\ndigitalWrite(5,LOW);\n".
                            configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ",HIGH);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[1] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[2] + ",HIGH);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[3] + ",LOW);\n");
                            condition.setText(R.string.mobilizer_fw);
                            isComplete = true;
                        }
                    });
                    bw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Backward is the mirror of forward: ports 1 and 3 go HIGH, ports 0
                            // and 2 go LOW.
                            configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[1] + ",HIGH);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[2] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[3] + ",HIGH);\n");
                            condition.setText(R.string.mobilizer_bw);
                            isComplete = true;
                        }
                    });
                    tl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Turn left raises only port 2 and leaves the other three LOW.
                            configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[1] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[2] + ",HIGH);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[3] + ",LOW);\n");
                            condition.setText(R.string.mobilizer_tl);
                            isComplete = true;
                        }
                    });
                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Turn right raises only port 0, the counterpart of turn left's port
                            // 2.
                            configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ",HIGH);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[1] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[2] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[3] + ",LOW);\n");
                            condition.setText(R.string.mobilizer_tr);
                            isComplete = true;
                        }
                    });
                    st.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stop writes LOW to all four ports.
                            configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[1] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[2] + ",LOW);\ndigitalWrite(" + componentManager.getAssignedVerbalPorts()[3] + ",LOW);\n");
                            condition.setText(R.string.mobilizer_stop);
                            isComplete = true;
                        }
                    });
                    break;
                }
                // The component's type decides the behaviour. "Output" in any letter case gets
                // write buttons. Any other type gets the same two buttons relabelled as sense
                // choices that emit if headers.
                case "Generic Port": {
                    cPanel = inflater.inflate(R.layout.generic_layout, dummy);
                    // gOn and gOff are locals, captured only by the listeners created in the same
                    // branch.
                    RadioButton gOn = cPanel.findViewById(R.id.generic_on);
                    RadioButton gOff = cPanel.findViewById(R.id.generic_off);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    isComplete = false;
                    // getType() must return a non-null value here, since equalsIgnoreCase is
                    // called on it.
                    if (componentManager.getType().equalsIgnoreCase("Output")) {
                        gOn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Output writes use the first verbal port, as the LED does. Port 4
                                // with the on button gives "digitalWrite(4,HIGH);\n".
                                configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ",HIGH);\n");
                                condition.setText(R.string.component_on);
                                isComplete = true;
                            }
                        });
                        gOff.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                configuration.setText("digitalWrite(" + componentManager.getAssignedVerbalPorts()[0] + ", LOW);\n");
                                condition.setText(R.string.component_off);
                                isComplete = true;
                            }
                        });
                    } else {
                        // The relabelling happens once at build time, before any click, so the
                        // buttons read as sensing options on input components.
                        gOn.setText(R.string.eye_sense);
                        gOff.setText(R.string.no_eye_sense);
                        gOn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The input form emits an if header with a space before the
                                // newline: "if (digitalRead(4) == HIGH) { \n" for port 4.
                                configuration.setText("if (digitalRead(" + componentManager.getAssignedVerbalPorts()[0] + ") == HIGH) { \n");
                                condition.setText(R.string.eye_sense);
                                isComplete = true;
                            }
                        });
                        gOff.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                configuration.setText("if (digitalRead(" + componentManager.getAssignedVerbalPorts()[0] + ") == LOW) { \n");
                                condition.setText(R.string.no_eye_sense);
                                isComplete = true;
                            }
                        });
                    }
                    break;
                }
                // The LCD panel picks one of sixteen commands. Each emits a call on an object
                // named "lcd" followed by the component's unique id, so id 2 gives
                // "lcd2.clear();\n". When the screen_mode integer resource is 1 or 3,
                // lcd_layout_land is inflated; any other value inflates lcd_layout.
                case "LCD": {
                    //LCD Module
                    //Getting device mode to display based on its current screen mode
                    if ((activity.getResources().getInteger(R.integer.screen_mode) == 1) || (activity.getResources().getInteger(R.integer.screen_mode) == 3))
                        cPanel = inflater.inflate(R.layout.lcd_layout_land, dummy);
                    else
                        cPanel = inflater.inflate(R.layout.lcd_layout, dummy);
                    //Radio buttons
                    final RadioButton clear = cPanel.findViewById(R.id.lcd_clear);
                    final RadioButton home = cPanel.findViewById(R.id.lcd_home);
                    final RadioButton setCursor = cPanel.findViewById(R.id.lcd_setCursor);
                    final RadioButton print = cPanel.findViewById(R.id.lcd_print);
                    final RadioButton showCursor = cPanel.findViewById(R.id.lcd_showCursor);
                    final RadioButton hideCursor = cPanel.findViewById(R.id.lcd_hideCursor);
                    final RadioButton blink = cPanel.findViewById(R.id.lcd_blink);
                    final RadioButton noBlink = cPanel.findViewById(R.id.lcd_noBlink);
                    final RadioButton display = cPanel.findViewById(R.id.lcd_display);
                    final RadioButton noDisplay = cPanel.findViewById(R.id.lcd_noDisplay);
                    final RadioButton scrollLeft = cPanel.findViewById(R.id.lcd_scrollLeft);
                    final RadioButton scrollRight = cPanel.findViewById(R.id.lcd_scrollRight);
                    final RadioButton autoScroll = cPanel.findViewById(R.id.lcd_autoScroll);
                    final RadioButton noAutoScroll = cPanel.findViewById(R.id.lcd_noAutoScroll);
                    final RadioButton ltr = cPanel.findViewById(R.id.lcd_ltr);
                    final RadioButton rtl = cPanel.findViewById(R.id.lcd_rtl);
                    // All sixteen buttons go into one list for the same exclusive-choice handling
                    // as the Mobilizer.
                    final List<RadioButton> radioButtonsLCD = new ArrayList<>();
                    radioButtonsLCD.add(clear);
                    radioButtonsLCD.add(home);
                    radioButtonsLCD.add(setCursor);
                    radioButtonsLCD.add(print);
                    radioButtonsLCD.add(showCursor);
                    radioButtonsLCD.add(hideCursor);
                    radioButtonsLCD.add(blink);
                    radioButtonsLCD.add(noBlink);
                    radioButtonsLCD.add(display);
                    radioButtonsLCD.add(noDisplay);
                    radioButtonsLCD.add(scrollLeft);
                    radioButtonsLCD.add(scrollRight);
                    radioButtonsLCD.add(autoScroll);
                    radioButtonsLCD.add(noAutoScroll);
                    radioButtonsLCD.add(ltr);
                    radioButtonsLCD.add(rtl);
                    for (RadioButton button : radioButtonsLCD)
                        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked)
                                    processRadioButtonClick(buttonView, radioButtonsLCD);
                            }
                        });
                    // The summary and code views are bound after the button list and before any
                    // click can run a handler.
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // setCr is the cursor-position grid, shown only while setCursor is the chosen
                    // command.
                    final LinearLayout setCr = cPanel.findViewById(R.id.setCursor_wrapper);
                    // lcdInContainer holds the print controls, and lcdIn is the free-text box
                    // inside it. The print handler shows the container, while the variable spinner
                    // decides whether the text box itself is visible.
                    final LinearLayout lcdInContainer = cPanel.findViewById(R.id.lcd_input_container);
                    final EditText lcdIn = cPanel.findViewById(R.id.lcd_input);
                    // This local shadows the field of the same name. The LCD print listener uses
                    // this spinner, while the field keeps whatever an earlier build stored.
                    final Spinner availableVarsSpinner = cPanel.findViewById(R.id.lcd_vars_spinner);
                    isComplete = false;
                    // clear and home take no arguments and mark the block complete at once.
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Commands without arguments hide the cursor grid and the text box, so
                            // leftovers from setCursor or print do not stay on screen.
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            // The object name is the literal "lcd" joined to the unique id, so two
                            // LCD components with ids 1 and 2 write to lcd1 and lcd2.
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".clear();\n");
                            condition.setText(R.string.LCD_clear);
                            isComplete = true;
                        }
                    });
                    home.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".home();\n");
                            condition.setText(R.string.LCD_home);
                            isComplete = true;
                        }
                    });
                    // Picking setCursor clears any highlighted cell, shows the grid and then wires
                    // 32 cells: columns 0 to 15 in rows 0 and 1. The click itself leaves
                    // isComplete and the code text as they were until a cell is chosen.
                    setCursor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The highlight reset runs before the grid is shown, so no cell from
                            // an earlier pick appears selected.
                            resetLCDPosIndicators(setCr);
                            // The grid appears and the text box hides, because setCursor takes a
                            // position, not text.
                            setCr.setVisibility(View.VISIBLE);
                            lcdIn.setVisibility(View.GONE);
                            //Setting click listeners
                            setCr.findViewById(R.id._0_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each cell handler highlights itself, then writes column and
                                    // row in that order. For id 2, cell _0_0 gives
                                    // "lcd2.setCursor(0,0);\n". The summary joins the setCursor
                                    // label with that cell's own string.
                                    toggleTouch(setCr, R.id._0_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(0,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_0_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            // setOnClickListener replaces any earlier listener, so choosing
                            // setCursor again re-wires the same cells without stacking handlers.
                            setCr.findViewById(R.id._1_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._1_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(1,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_1_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._2_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._2_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(2,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_2_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._3_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._3_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(3,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_3_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._4_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._4_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(4,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_4_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._5_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._5_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(5,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_5_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._6_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._6_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(6,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_6_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._7_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._7_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(7,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_7_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._8_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._8_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(8,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_8_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._9_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._9_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(9,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_9_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            // From column 10 the id carries two digits, as in _10_0; the emitted
                            // column is that same number, giving setCursor(10,0).
                            setCr.findViewById(R.id._10_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._10_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(10,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_10_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._11_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._11_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(11,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_11_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._12_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._12_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(12,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_12_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._13_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._13_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(13,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_13_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._14_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._14_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(14,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_14_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._15_0).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._15_0);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(15,0);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_15_0);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            // The _n_1 ids form the lower row. _0_1 emits setCursor(0,1), the
                            // first cell of the second row.
                            setCr.findViewById(R.id._0_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._0_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(0,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_0_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._1_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._1_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(1,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_1_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._2_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._2_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(2,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_2_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._3_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._3_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(3,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_3_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._4_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._4_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(4,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_4_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._5_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._5_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(5,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_5_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._6_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._6_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(6,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_6_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._7_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._7_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(7,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_7_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._8_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._8_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(8,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_8_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._9_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._9_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(9,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_9_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._10_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._10_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(10,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_10_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._11_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._11_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(11,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_11_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._12_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._12_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(12,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_12_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._13_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._13_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(13,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_13_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            setCr.findViewById(R.id._14_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._14_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(14,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_14_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });
                            // _15_1 is the last of the 32 cells and emits setCursor(15,1).
                            setCr.findViewById(R.id._15_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleTouch(setCr, R.id._15_1);
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".setCursor(15,1);\n");
                                    String temp = activity.getResources().getString(R.string.LCD_setCursor);
                                    temp += activity.getResources().getString(R.string.lcd_15_1);
                                    condition.setText(temp);
                                    isComplete = true;
                                }
                            });


                        }
                    });
                    // Choosing print rebuilds the variable list on every click, so variables added
                    // since the panel opened appear. Index 0 is the manual-entry item, and the
                    // real names follow from index 1.
                    print.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Print hides the cursor grid and shows its own container. The
                            // previous command's code text stays until a variable or text is
                            // supplied.
                            setCr.setVisibility(View.GONE);
                            lcdInContainer.setVisibility(View.VISIBLE);
                            // The block is incomplete until a variable is picked or text is typed.
                            isComplete = false;
                            variableBuffer = new ArrayList<>();
                            variableBuffer.clear();
                            //Getting list of variables
                            variableBuffer.add(0, activity.getString(R.string.enter_manually));
                            // Names come from getVariablesList rather than a typed list such as
                            // getIList, which the serial read cases use.
                            for (VariableManager var : varRack.getVariablesList()) {
                                variableBuffer.add(var.getName());
                            }
                            // A new adapter over the freshly built list is attached on each print
                            // click, so spinner indexes match this list.
                            arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            availableVarsSpinner.setAdapter(arrayAdapter);
                            // The selection listener is replaced on each print click, so only the
                            // latest list's indexes are used when an item is chosen.
                            availableVarsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                    // Position 0 reveals the text box for a literal and waits for
                                    // typing. Any other position prints the named variable
                                    // unquoted, for example "lcd2.print(count);\n".
                                    if (pos == 0) {
                                        isComplete = false;
                                        lcdIn.setVisibility(View.VISIBLE);
                                    } else {
                                        lcdIn.setVisibility(View.GONE);
                                        // valB is reused here as the print argument. The LCD case
                                        // does not use it for anything else.
                                        valB = variableBuffer.get(pos);
                                        configuration.setText("lcd" + componentManager.getUniqueId() + ".print(" + valB + ");\n");
                                        condition.setText(activity.getString(R.string.print) + " : " + valB);
                                        isComplete = true;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            lcdIn.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // Typed text is wrapped in double quotes as a string literal:
                                    // "Hi" gives "lcd2.print(\"Hi\");\n".
                                    configuration.setText("lcd" + componentManager.getUniqueId() + ".print(\"" + charSequence.toString() + "\");\n");
                                    condition.setText(activity.getString(R.string.print) + " : " + charSequence.toString());
                                    // Clearing the box marks the block incomplete, while the code
                                    // text keeps the empty literal "lcd2.print(\"\");\n".
                                    isComplete = charSequence.length() > 0;
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                        }
                    });
                    // showCursor and hideCursor emit cursor() and noCursor(). The remaining pairs
                    // below follow the same hide-and-write pattern with their own call names.
                    showCursor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".cursor();\n");
                            condition.setText(R.string.LCD_showCursor);
                            isComplete = true;
                        }
                    });
                    hideCursor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".noCursor();\n");
                            condition.setText(R.string.LCD_hideCursor);
                            isComplete = true;
                        }
                    });
                    blink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".blink();\n");
                            condition.setText(R.string.LCD_blink);
                            isComplete = true;
                        }
                    });
                    noBlink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".noBlink();\n");
                            condition.setText(R.string.LCD_noBlink);
                            isComplete = true;
                        }
                    });
                    display.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".display();\n");
                            condition.setText(R.string.LCD_display);
                            isComplete = true;
                        }
                    });
                    noDisplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".noDisplay();\n");
                            condition.setText(R.string.LCD_noDisplay);
                            isComplete = true;
                        }
                    });
                    scrollLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".scrollLeft();\n");
                            condition.setText(R.string.LCD_scrollLeft);
                            isComplete = true;
                        }
                    });
                    scrollRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".scrollRight();\n");
                            condition.setText(R.string.LCD_scrollRight);
                            isComplete = true;
                        }
                    });
                    autoScroll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            // The emitted names are autoscroll() and noAutoscroll(), with a
                            // lower-case s, even though the button fields are named autoScroll and
                            // noAutoScroll.
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".autoscroll();\n");
                            condition.setText(R.string.LCD_autoScroll);
                            isComplete = true;
                        }
                    });
                    noAutoScroll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".noAutoscroll();\n");
                            condition.setText(R.string.LCD_noAutoScroll);
                            isComplete = true;
                        }
                    });
                    ltr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".leftToRight();\n");
                            condition.setText(R.string.LCD_ltr);
                            isComplete = true;
                        }
                    });
                    rtl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setCr.setVisibility(View.GONE);
                            lcdIn.setVisibility(View.GONE);
                            configuration.setText("lcd" + componentManager.getUniqueId() + ".rightToLeft();\n");
                            condition.setText(R.string.LCD_rtl);
                            isComplete = true;
                        }
                    });
                    break;
                }
                // The delay field takes seconds and the code takes milliseconds: the typed value
                // is multiplied by 1000 and rounded.
                case "Delay": {
                    cPanel = inflater.inflate(R.layout.delay_layout, dummy);
                    // delayVal is the only input of the Delay panel; its text is the whole
                    // configuration.
                    EditText delayVal = cPanel.findViewById(R.id.delay_val);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    isComplete = false;
                    delayVal.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // An empty field writes "delay(0);\n" and marks the block incomplete,
                            // as before any value was typed; the summary is left as it was.
                            if (charSequence.toString().isEmpty()) {
                                configuration.setText("delay(" + 0 + ");\n");
                                isComplete = false;
                            } else {
                                // ".5" becomes "0.5" before parsing. The summary then shows the
                                // wait label followed by " 0.5s", and the code reads
                                // "delay(500);\n".
                                if (charSequence.toString().startsWith("."))
                                    charSequence = "0" + charSequence;
                                // Math.round on the float product returns an int. "1.25" gives
                                // 1250, and "0.0004" rounds to 0, giving "delay(0);\n".
                                configuration.setText("delay(" + Math.round(1000 * Float.parseFloat(charSequence.toString())) + ");\n");
                                condition.setText(activity.getString(R.string.wait) + " " + Float.parseFloat(charSequence.toString()) + "s");
                                //Code to tour user if not toured
                                if (!MasterActivity.hasToured && (MasterActivity.tourProgress == MasterActivity.TOUR_TOUCH_DELAY_1 || MasterActivity.tourProgress == MasterActivity.TOUR_TOUCH_DELAY_2)) {
                                    //Show tour
                                    MasterActivity.tourProgress += 1;
                                    // Both delay tour steps advance on a non-empty edit, one
                                    // keystroke per step, since the counter moves on before the
                                    // tour is shown.
                                    TourManager tm = new TourManager();
                                    tm.enTour(activity);
                                }
                                // In this branch the text is non-empty, so this always sets true;
                                // the prefixed copy is never shorter than the original.
                                isComplete = charSequence.length() > 0;
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                // Millis stores the value of millis() into a variable: either a new long declared
                // in the code, or an existing int, long or float chosen from the list. valA is
                // fixed at "millis()" and only name changes.
                case "Millis": {
                    resetVars();
                    // Millis reuses the serial layout's read container: a choice between a new and
                    // an existing variable, a name box and a list.
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    newVarButton = cPanel.findViewById(R.id.new_var);
                    oldVarButton = cPanel.findViewById(R.id.old_var);
                    newVarName = cPanel.findViewById(R.id.new_var_name);
                    availableVarsSpinner = cPanel.findViewById(R.id.available_vars);
                    final TextView labelIntMillis = cPanel.findViewById(R.id.serial_read_var_label);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    cPanel.findViewById(R.id.serial_read_container).setVisibility(View.VISIBLE);
                    isComplete = false;
                    // The label, name box and list start hidden until one of the two variable
                    // buttons is pressed, and the block starts incomplete.
                    labelIntMillis.setVisibility(View.GONE);
                    newVarName.setVisibility(View.GONE);
                    availableVarsSpinner.setVisibility(View.GONE);
                    valA = "millis()";
                    // The list is built from ints, then longs, then floats, in that order.
                    variableBuffer = new ArrayList<>();
                    for (VariableManager var : varRack.getIList())
                        variableBuffer.add(var.getName());
                    for (VariableManager var : varRack.getLList())
                        variableBuffer.add(var.getName());
                    for (VariableManager var : varRack.getFList())
                        variableBuffer.add(var.getName());
                    // An empty list gets the no_var_defined placeholder, so the spinner has an
                    // item to show; the spinner listener treats that item as no choice. If a real
                    // variable carries exactly the placeholder text, it is removed from the list
                    // instead.
                    if (variableBuffer.isEmpty())
                        variableBuffer.add(0, activity.getString(R.string.no_var_defined));
                    else {
                        if (variableBuffer.contains(activity.getString(R.string.no_var_defined)))
                            variableBuffer.remove(activity.getString(R.string.no_var_defined));
                    }
                    // The spinner adapter wraps variableBuffer, which the existing-variable button
                    // later extends with "--".
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    availableVarsSpinner.setAdapter(arrayAdapter);
                    // Switching to a new variable shows the name box and hides the list. Setting
                    // isNew to true makes computeVar emit a declaration.
                    newVarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            labelIntMillis.setVisibility(View.VISIBLE);
                            newVarName.setVisibility(View.VISIBLE);
                            availableVarsSpinner.setVisibility(View.GONE);
                            isNew = true;
                            isComplete = false;
                        }
                    });
                    // Choosing an existing variable shows the list instead of the name box and
                    // clears isNew, so computeVar writes an assignment rather than a declaration.
                    oldVarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            labelIntMillis.setVisibility(View.VISIBLE);
                            newVarName.setVisibility(View.GONE);
                            availableVarsSpinner.setVisibility(View.VISIBLE);
                            // The "--" item is inserted at the front once, and only when real
                            // names exist. Selecting it, like the placeholder, keeps the block
                            // incomplete, so a real name must be picked explicitly.
                            if (!variableBuffer.contains(activity.getString(R.string.no_var_defined)) && !variableBuffer.contains("--"))
                                variableBuffer.add(0, "--");
                            // setSelection with animate true moves the spinner to the front item,
                            // which is "--" when it was just inserted.
                            availableVarsSpinner.setSelection(0, true);
                            isComplete = false;
                            isNew = false;
                        }
                    });
                    newVarName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // A name already in the list only gets an error mark on the field; it
                            // is still passed to computeVar. With name t this emits "long t =
                            // millis();\n", and sOrMillis true means completeness does not depend
                            // on valA.
                            name = charSequence.toString();
                            if (variableBuffer.contains(name))
                                newVarName.setError(activity.getResources().getString(R.string.existing_var_err));
                            computeVar(MasterActivity.TYPE_LONG, true, null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    availableVarsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // The placeholder and "--" are compared case-insensitively. Choosing
                            // either clears isComplete without changing name or the code text.
                            if (variableBuffer.get(i).equalsIgnoreCase(activity.getString(R.string.no_var_defined)) || variableBuffer.get(i).equalsIgnoreCase("--"))
                                isComplete = false;
                            else {
                                name = variableBuffer.get(i);
                                // On the existing-variable path isNew is false, so computeVar
                                // writes "t = millis();\n". Because sOrMillis is false here, it
                                // also registers t in the rack's buffer again, marked as not new.
                                computeVar(MasterActivity.TYPE_LONG, false, null);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    break;
                }
                // If, While and Else..If share one scheme. valA is the left operand, valB the
                // operator and valC the right operand, each taken from a spinner or a manual text
                // box. buildCS joins them without spaces, so x, < and 5 give "if (x<5){\n".
                case "If": {
                    //Code to reset private variables
                    resetVars();
                    //IF WHILE CONTROL STRUCTURE
                    name = "if";
                    //Inflating custom layout
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    // Starts incomplete; buildCS decides completeness once all four parts are
                    // filled.
                    isComplete = false;
                    variableSpinner = cPanel.findViewById(R.id.cs_lhs_spinner);
                    conditionSpinner = cPanel.findViewById(R.id.cs_condition_spinner);
                    rhsSpinner = cPanel.findViewById(R.id.cs_rhs_spinner);
                    lhsEditText = cPanel.findViewById(R.id.cs_lhs_editText);
                    rhsEditText = cPanel.findViewById(R.id.cs_rhs_editText);
                    //Getting Display views
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // The list is rebuilt from the rack on each build, so it reflects the
                    // variables known when the panel opens.
                    variableBuffer = new ArrayList<>();
                    variableBuffer.clear();
                    // Index 0 of the shared list is the manual-entry item. Both operand spinners
                    // use the same adapter, so indexes line up with variableBuffer for either
                    // side.
                    variableBuffer.add(0, activity.getString(R.string.enter_manually));
                    //Getting list of variables
                    for (VariableManager var : varRack.getVariablesList()) {
                        variableBuffer.add(var.getName());
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variableSpinner.setAdapter(arrayAdapter);
                    // rhsSpinner shares arrayAdapter with variableSpinner, so
                    // variableBuffer.get(i) in its listener reads the same list the user sees.
                    rhsSpinner.setAdapter(arrayAdapter);
                    // The operator list is a fixed array resource and is unaffected by the
                    // variables.
                    adapter = ArrayAdapter.createFromResource(activity, R.array.cs_conditions_array, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    conditionSpinner.setAdapter(adapter);
                    //Listeners
                    variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            // Picking manual entry only reveals the box. valA keeps its last value
                            // until the user types, and buildCS is not called.
                            if (i == 0)
                                lhsEditText.setVisibility(View.VISIBLE);
                            else {
                                lhsEditText.setVisibility(View.GONE);
                                valA = variableBuffer.get(i);
                                buildCS();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    rhsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i == 0)
                                rhsEditText.setVisibility(View.VISIBLE);
                            else {
                                rhsEditText.setVisibility(View.GONE);
                                // A variable on the right side is written by name, unquoted, so x
                                // and y with operator == give "if (x==y){\n".
                                valC = variableBuffer.get(i);
                                buildCS();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Positions map to operators as listed here: 0 "==", 1 "!=", 2 ">", 3
                            // "<", 4 ">=", 5 "<=", 6 "&&", 7 "||". A position past 7 leaves valB
                            // unchanged.
                            switch (i) {
                                case 0: {
                                    valB = "==";
                                    break;
                                }
                                case 1: {
                                    valB = "!=";
                                    break;
                                }
                                case 2: {
                                    valB = ">";
                                    break;
                                }
                                case 3: {
                                    valB = "<";
                                    break;
                                }
                                case 4: {
                                    valB = ">=";
                                    break;
                                }
                                case 5: {
                                    valB = "<=";
                                    break;
                                }
                                case 6: {
                                    valB = "&&";
                                    break;
                                }
                                case 7: {
                                    valB = "||";
                                    break;
                                }
                            }
                            // buildCS runs for every selection so the code stays current. It marks
                            // the block complete only once name, valA, valB and valC are all
                            // non-empty.
                            buildCS();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Text boxes pass the raw text, so a typed literal such as 5, or a string
                    // typed with its own quotes, is emitted exactly as typed.
                    lhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Each keystroke replaces valA with the whole box text. An empty box
                            // empties valA, and buildCS then reports the block incomplete.
                            valA = charSequence.toString();
                            buildCS();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    rhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            valC = charSequence.toString();
                            buildCS();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                // Switch hides the if/while row and needs only a variable. valB and valC stay
                // empty from resetVars, so variable x gives "switch (x){\n".
                case "Switch": {
                    //Resetting private variables
                    resetVars();
                    name = "switch";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    isComplete = false;
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // Switch reuses the control-structure template, hiding the if/while row and
                    // showing its own switch row.
                    cPanel.findViewById(R.id.cs_if_while_linearLayout).setVisibility(View.GONE);
                    cPanel.findViewById(R.id.cs_switch).setVisibility(View.VISIBLE);
                    variableSpinner = cPanel.findViewById(R.id.cs_switch_vars_spinner);
                    variableBuffer = new ArrayList<>();
                    variableBuffer.clear();
                    // The first item is a choose-variable prompt rather than a manual entry, so a
                    // switch can only test a listed variable.
                    variableBuffer.add(0, activity.getString(R.string.choose_var));
                    //Getting list of variables
                    for (VariableManager var : varRack.getVariablesList()) {
                        variableBuffer.add(var.getName());
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variableSpinner.setAdapter(arrayAdapter);
                    variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // The prompt at index 0 marks the block incomplete but leaves any code
                            // written before.
                            if (i == 0)
                                isComplete = false;
                            else {
                                // Set true here, then recomputed by buildCS, whose switch rule
                                // needs only name and valA.
                                isComplete = true;
                                valA = variableBuffer.get(i);
                                buildCS();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    break;
                }
                // Case emits a case label. The checkbox decides whether the value is written as a
                // number or as a quoted string.
                case "Case": {
                    //Resetting private variables;
                    resetVars();
                    name = "case";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    isComplete = false;
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // Case uses cs_case_spinner and cs_case_editText, the same pair that Return
                    // binds.
                    variableSpinner = cPanel.findViewById(R.id.cs_case_spinner);
                    lhsEditText = cPanel.findViewById(R.id.cs_case_editText);
                    // useAsInt is final so the listeners below can hand it to buildCase, which
                    // reads its checked state each time.
                    final CheckBox useAsInt = cPanel.findViewById(R.id.match_case_as_int);
                    useAsInt.setVisibility(View.VISIBLE);
                    cPanel.findViewById(R.id.cs_if_while_linearLayout).setVisibility(View.GONE);
                    cPanel.findViewById(R.id.cs_case).setVisibility(View.VISIBLE);
                    variableBuffer = new ArrayList<>();
                    variableBuffer.clear();
                    variableBuffer.add(0, activity.getString(R.string.enter_manually));
                    //Getting list of variables
                    for (VariableManager var : varRack.getVariablesList()) {
                        variableBuffer.add(var.getName());
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variableSpinner.setAdapter(arrayAdapter);
                    useAsInt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Toggling the box rebuilds the label from the current valA, so the
                            // same value flips between "case 3:\n" and "case \"3\":\n".
                            buildCase(useAsInt);
                        }
                    });
                    //Listeners
                    variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Manual entry shows the box but neither rebuilds the label nor
                            // changes isComplete; the box watcher does that on the next keystroke.
                            if (i == 0)
                                lhsEditText.setVisibility(View.VISIBLE);
                            else {
                                lhsEditText.setVisibility(View.GONE);
                                isComplete = true;
                                valA = variableBuffer.get(i);
                                buildCase(useAsInt);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    lhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Typed values go through buildCase, which also recomputes isComplete,
                            // so emptying the box makes the block incomplete.
                            valA = charSequence.toString();
                            buildCase(useAsInt);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                // Default, Break, Continue, Else.. and End have no inputs: the code text is set
                // once and the block is complete at once.
                case "Default": {
                    resetVars();
                    name = "default";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    // elseText is the template's label for blocks without inputs. Break, Continue
                    // and End change its text; Default keeps the template's own.
                    elseText = cPanel.findViewById(R.id.cs_else);
                    newVarContainer = cPanel.findViewById(R.id.cs_if_while_linearLayout);
                    newVarContainer.setVisibility(View.GONE);
                    elseText.setVisibility(View.VISIBLE);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // The default label has no braces; it belongs inside the scope opened by a
                    // switch block.
                    configuration.setText("default:\n");
                    condition.setText(R.string.else_string);
                    isComplete = true;
                    break;
                }
                case "Break": {
                    //Resetting private variables
                    resetVars();
                    name = "break";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    elseText = cPanel.findViewById(R.id.cs_else);
                    newVarContainer = cPanel.findViewById(R.id.cs_if_while_linearLayout);
                    newVarContainer.setVisibility(View.GONE);
                    elseText.setVisibility(View.VISIBLE);
                    // Break shows its own label in place of the else text and emits "break;\n".
                    elseText.setText(R.string.cs_break);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    configuration.setText("break;\n");
                    condition.setText(R.string.cs_break);
                    isComplete = true;
                    break;
                }
                case "Continue": {
                    resetVars();
                    name = "continue";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    elseText = cPanel.findViewById(R.id.cs_else);
                    newVarContainer = cPanel.findViewById(R.id.cs_if_while_linearLayout);
                    newVarContainer.setVisibility(View.GONE);
                    elseText.setVisibility(View.VISIBLE);
                    elseText.setText(R.string.cs_continue_label);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // Continue emits "continue;\n" and is complete at once.
                    configuration.setText("continue;\n");
                    condition.setText(R.string.cs_continue_label);
                    isComplete = true;
                    break;
                }
                // Return offers four fixed choices, then a manual-entry item at index 4, then the
                // variable names from index 5. valA holds the returned expression, and buildReturn
                // joins it after "return".
                case "Return": {
                    resetVars();
                    name = "return";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    // Starts incomplete, although index 0, "none", counts as a complete choice
                    // once the spinner reports it.
                    isComplete = false;
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // Return borrows the case spinner and box, so its manual value box is the same
                    // view that Case uses for its label.
                    variableSpinner = cPanel.findViewById(R.id.cs_case_spinner);
                    lhsEditText = cPanel.findViewById(R.id.cs_case_editText);
                    cPanel.findViewById(R.id.cs_if_while_linearLayout).setVisibility(View.GONE);
                    cPanel.findViewById(R.id.cs_case).setVisibility(View.VISIBLE);
                    variableBuffer = new ArrayList<>();
                    variableBuffer.clear();
                    // The fixed choices occupy indexes 0 to 3 and manual entry index 4, so
                    // variables start at index 5. The listener below depends on that order.
                    variableBuffer.add(0, activity.getString(R.string.none));
                    variableBuffer.add(1, activity.getString(R.string.cs_ret_null));
                    variableBuffer.add(2, activity.getString(R.string.cs_ret_true));
                    variableBuffer.add(3, activity.getString(R.string.cs_ret_false));
                    variableBuffer.add(4, activity.getString(R.string.enter_manually));
                    //Getting list of variables
                    for (VariableManager var : varRack.getVariablesList()) {
                        variableBuffer.add(var.getName());
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variableSpinner.setAdapter(arrayAdapter);
                    variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index 0 returns nothing: valA is empty, giving "return ;\n" and the
                            // summary None.
                            if (i == 0) {
                                lhsEditText.setVisibility(View.GONE);
                                valA = "";
                                isComplete = true;
                                buildReturn();
                            } else if (i == 1) {
                                lhsEditText.setVisibility(View.GONE);
                                valA = "null";
                                isComplete = true;
                                buildReturn();
                            } else if (i == 2) {
                                lhsEditText.setVisibility(View.GONE);
                                valA = "true";
                                isComplete = true;
                                buildReturn();
                            } else if (i == 3) {
                                lhsEditText.setVisibility(View.GONE);
                                valA = "false";
                                isComplete = true;
                                buildReturn();
                            } else if (i == 4) {
                                // Manual entry waits for text; the block stays incomplete until
                                // the box holds at least one character.
                                isComplete = false;
                                lhsEditText.setVisibility(View.VISIBLE);
                            } else {
                                // A variable name is returned unquoted: count gives "return
                                // count;\n".
                                lhsEditText.setVisibility(View.GONE);
                                isComplete = true;
                                valA = variableBuffer.get(i);
                                buildReturn();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    lhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            isComplete = charSequence.length() > 0;
                            // Text that is all digits after trimming is emitted bare; anything
                            // else is quoted. "42" gives "return 42;\n" and "abc" gives "return
                            // \"abc\";\n". An empty box also matches, so valA becomes empty. The
                            // stored value is the untrimmed text, so " 42" keeps its space.
                            String regexStr = "^[0-9]*$";
                            if (charSequence.toString().trim().matches(regexStr))
                                valA = charSequence.toString();
                            else
                                valA = "\"" + charSequence.toString() + "\"";
                            buildReturn();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                case "While": {
                    //Resetting private variables
                    resetVars();
                    // The name is emitted exactly as given, so the code reads "while (x<5){\n".
                    name = "while";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    isComplete = false;
                    // The same five views as in If are bound, so While behaves like If apart from
                    // the keyword in the emitted header.
                    variableSpinner = cPanel.findViewById(R.id.cs_lhs_spinner);
                    conditionSpinner = cPanel.findViewById(R.id.cs_condition_spinner);
                    rhsSpinner = cPanel.findViewById(R.id.cs_rhs_spinner);
                    lhsEditText = cPanel.findViewById(R.id.cs_lhs_editText);
                    rhsEditText = cPanel.findViewById(R.id.cs_rhs_editText);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    variableBuffer = new ArrayList<>();
                    variableBuffer.clear();
                    variableBuffer.add(0, activity.getString(R.string.enter_manually));
                    //Getting list of variables
                    for (VariableManager var : varRack.getVariablesList()) {
                        variableBuffer.add(var.getName());
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variableSpinner.setAdapter(arrayAdapter);
                    rhsSpinner.setAdapter(arrayAdapter);
                    // The same operator resource and position mapping as If are used, so operator
                    // choices read identically in both blocks.
                    adapter = ArrayAdapter.createFromResource(activity, R.array.cs_conditions_array, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    conditionSpinner.setAdapter(adapter);
                    variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i == 0)
                                lhsEditText.setVisibility(View.VISIBLE);
                            else {
                                lhsEditText.setVisibility(View.GONE);
                                valA = variableBuffer.get(i);
                                buildCS();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    rhsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i == 0)
                                rhsEditText.setVisibility(View.VISIBLE);
                            else {
                                rhsEditText.setVisibility(View.GONE);
                                valC = variableBuffer.get(i);
                                buildCS();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            switch (i) {
                                case 0: {
                                    valB = "==";
                                    break;
                                }
                                case 1: {
                                    valB = "!=";
                                    break;
                                }
                                case 2: {
                                    valB = ">";
                                    break;
                                }
                                case 3: {
                                    valB = "<";
                                    break;
                                }
                                case 4: {
                                    valB = ">=";
                                    break;
                                }
                                case 5: {
                                    valB = "<=";
                                    break;
                                }
                                case 6: {
                                    valB = "&&";
                                    break;
                                }
                                case 7: {
                                    valB = "||";
                                    break;
                                }
                            }
                            buildCS();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    lhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            valA = charSequence.toString();
                            buildCS();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    rhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            valC = charSequence.toString();
                            buildCS();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                // For builds a counting loop. valA is the start, valB the inclusive upper bound
                // and valC the step operator, "++" or "--". Each comes from a spinner or text box,
                // and every change calls buildFor.
                case "For": {
                    //Resetting private variables
                    resetVars();
                    name = "for";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    isComplete = false;
                    // For binds different template views: cs_for_start and cs_for_up_to are the
                    // variable spinners, cs_for_change is the step picker, and cs_for_from and
                    // cs_for_upTo are the text boxes.
                    variableSpinner = cPanel.findViewById(R.id.cs_for_start);
                    rhsSpinner = cPanel.findViewById(R.id.cs_for_up_to);
                    availableVarsSpinner = cPanel.findViewById(R.id.cs_for_change);
                    lhsEditText = cPanel.findViewById(R.id.cs_for_from);
                    rhsEditText = cPanel.findViewById(R.id.cs_for_upTo);
                    forLayout = cPanel.findViewById(R.id.cs_for_linearLayout);
                    newVarContainer = cPanel.findViewById(R.id.cs_if_while_linearLayout);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // The if/while row is hidden and the for row shown, so only the for inputs are
                    // on screen.
                    newVarContainer.setVisibility(View.GONE);
                    forLayout.setVisibility(View.VISIBLE);
                    variableBuffer = new ArrayList<>();
                    variableBuffer.clear();
                    variableBuffer.add(0, activity.getString(R.string.enter_manually));
                    //Getting list of variables
                    for (VariableManager var : varRack.getVariablesList()) {
                        variableBuffer.add(var.getName());
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variableSpinner.setAdapter(arrayAdapter);
                    rhsSpinner.setAdapter(arrayAdapter);
                    // availableVarsSpinner here is the step picker, fed from cs_for_array.
                    adapter = ArrayAdapter.createFromResource(activity, R.array.cs_for_array, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    availableVarsSpinner.setAdapter(adapter);
                    variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Unlike If, the manual-entry choice still calls buildFor. That keeps
                            // the code text current, but the block stays incomplete while valA is
                            // still empty.
                            if (i == 0)
                                lhsEditText.setVisibility(View.VISIBLE);
                            else {
                                lhsEditText.setVisibility(View.GONE);
                                valA = variableBuffer.get(i);
                            }
                            // Each buildFor call raises forCounter, so each selection or keystroke
                            // renames the loop variable: the first call uses _forLoopVar_0, the
                            // next _forLoopVar_1.
                            buildFor();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    rhsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // The upper bound goes to valB here, unlike If, where valB is the
                            // operator.
                            if (i == 0)
                                rhsEditText.setVisibility(View.VISIBLE);
                            else {
                                rhsEditText.setVisibility(View.GONE);
                                valB = variableBuffer.get(i);
                            }
                            buildFor();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    availableVarsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position 0 counts up with "++"; any other position counts down with
                            // "--".
                            if (i == 0)
                                valC = "++";
                            else
                                valC = "--";
                            buildFor();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    lhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Start text is written as typed, so 0 gives "= 0". An empty box
                            // leaves valA empty and the block incomplete.
                            valA = charSequence.toString();
                            buildFor();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    rhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            valB = charSequence.toString();
                            buildFor();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                // The else block closes the previous scope and opens a new one in a single line,
                // "} else {\n".
                case "Else..": {
                    //Resetting private variables
                    resetVars();
                    name = "Else";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    elseText = cPanel.findViewById(R.id.cs_else);
                    newVarContainer = cPanel.findViewById(R.id.cs_if_while_linearLayout);
                    newVarContainer.setVisibility(View.GONE);
                    elseText.setVisibility(View.VISIBLE);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // Complete at once because the text needs no input.
                    configuration.setText("} else {\n");
                    condition.setText(R.string.else_string);
                    isComplete = true;
                    break;
                }
                // Else..If extends the If wiring with input components. After the manual-entry
                // item, the list shows each dropped input component as "title @ port", followed by
                // the variables.
                case "Else..If": {
                    //Resetting private variables
                    resetVars();
                    // name already starts with the closing brace, so buildCS emits "} else if
                    // (x<5){\n", closing the previous branch. The two spaces come from the
                    // trailing space here plus the " (" that buildCS adds.
                    name = "} else if ";
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    isComplete = false;
                    variableSpinner = cPanel.findViewById(R.id.cs_lhs_spinner);
                    conditionSpinner = cPanel.findViewById(R.id.cs_condition_spinner);
                    rhsSpinner = cPanel.findViewById(R.id.cs_rhs_spinner);
                    lhsEditText = cPanel.findViewById(R.id.cs_lhs_editText);
                    rhsEditText = cPanel.findViewById(R.id.cs_rhs_editText);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    variableBuffer = new ArrayList<>();
                    variableBuffer.clear();
                    variableBuffer.add(0, activity.getString(R.string.enter_manually));
                    // operateOnVars holds the operator and right-hand inputs, and operateOnComps
                    // holds the two sensing buttons. The left spinner shows one group or the
                    // other.
                    final LinearLayout operateOnVars = cPanel.findViewById(R.id.cs_else_if_on_vars);
                    final RadioGroup operateOnComps = cPanel.findViewById(R.id.cs_else_if_on_comps);
                    final RadioButton on_input = cPanel.findViewById(R.id.cs_on_eye_sense);
                    final RadioButton on_no_input = cPanel.findViewById(R.id.cs_on_no_eye_sense);
                    // Reset before counting so a rebuild does not carry the previous panel's
                    // count.
                    inputComponentCount = 0;
                    // First pass: each component whose type is "Input" in any letter case raises
                    // the count and is inserted at index count, which is the current end of the
                    // list. Components therefore keep list order, starting at index 1.
                    for (ComponentManager comp : MasterActivity.droppedComponentsList)
                        if (comp.getType().equalsIgnoreCase("Input")) {
                            inputComponentCount++;
                            // The label joins the title with the first assigned port, the same
                            // form buildCS uses for the summary, for example "IR @ 7".
                            variableBuffer.add(inputComponentCount, comp.getTitle() + " @ " + comp.getAssignedPorts()[0]);
                        }
                    // The second pass fills an array sized by the first pass, in the same order.
                    // Spinner index i, for 1 up to the count, maps to components[i - 1]. With
                    // inputs "IR @ 7" and "Button @ 8", index 2 selects components[1].
                    final ComponentManager[] components = new ComponentManager[inputComponentCount];
                    int x = 0;
                    for (ComponentManager comp : MasterActivity.droppedComponentsList)
                        if (comp.getType().equalsIgnoreCase("Input")) {
                            components[x] = comp;
                            x++;
                        }
                    //Getting list of variables
                    for (VariableManager var : varRack.getVariablesList()) {
                        variableBuffer.add(var.getName());
                    }
                    // The right-hand spinner shares this list, so input component labels appear
                    // there too; picking one writes the label text into valC.
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variableSpinner.setAdapter(arrayAdapter);
                    rhsSpinner.setAdapter(arrayAdapter);
                    adapter = ArrayAdapter.createFromResource(activity, R.array.cs_conditions_array, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    conditionSpinner.setAdapter(adapter);
                    variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index 0 shows the manual operand box and the operator row. A
                            // component index shows the sensing buttons instead and makes the
                            // chosen component the one buildCS describes. A variable index works
                            // as in If.
                            if (i == 0) {
                                lhsEditText.setVisibility(View.VISIBLE);
                                operateOnVars.setVisibility(View.VISIBLE);
                                operateOnComps.setVisibility(View.GONE);
                            } else if (inputComponentCount > 0 && (i >= 1 && i <= inputComponentCount)) {
                                operateOnVars.setVisibility(View.GONE);
                                operateOnComps.setVisibility(View.VISIBLE);
                                // This overwrites the component passed to build. Later reads of
                                // componentManager in this panel, including those by the sensing
                                // buttons, use the selected input.
                                componentManager = components[i - 1];
                                lhsEditText.setVisibility(View.GONE);
                            } else {
                                operateOnVars.setVisibility(View.VISIBLE);
                                operateOnComps.setVisibility(View.GONE);
                                lhsEditText.setVisibility(View.GONE);
                                valA = variableBuffer.get(i);
                                buildCS();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    on_input.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // valB holds the whole comparison, for example "digitalRead(7) ==
                            // HIGH" when the first verbal port is 7. buildCS recognises the
                            // digitalRead text, counts the block complete whatever the operands
                            // hold, and shows the component and sensed state as the summary. Only
                            // the checked button writes, so the uncheck of the other one that
                            // follows does not overwrite it.
                            if (b) {
                                valB = "digitalRead(" + componentManager.getAssignedVerbalPorts()[0] + ") == HIGH";
                                buildCS();
                            }
                        }
                    });
                    on_no_input.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                valB = "digitalRead(" + componentManager.getAssignedVerbalPorts()[0] + ") == LOW";
                                buildCS();
                            }
                        }
                    });
                    rhsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i == 0)
                                rhsEditText.setVisibility(View.VISIBLE);
                            else {
                                rhsEditText.setVisibility(View.GONE);
                                valC = variableBuffer.get(i);
                                buildCS();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // The operator picker overwrites valB, so choosing an operator after a sensing
                    // button replaces the digitalRead text with a plain operator.
                    conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            switch (i) {
                                case 0: {
                                    valB = "==";
                                    break;
                                }
                                case 1: {
                                    valB = "!=";
                                    break;
                                }
                                case 2: {
                                    valB = ">";
                                    break;
                                }
                                case 3: {
                                    valB = "<";
                                    break;
                                }
                                case 4: {
                                    valB = ">=";
                                    break;
                                }
                                case 5: {
                                    valB = "<=";
                                    break;
                                }
                                case 6: {
                                    valB = "&&";
                                    break;
                                }
                                case 7: {
                                    valB = "||";
                                    break;
                                }
                            }
                            buildCS();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    lhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            valA = charSequence.toString();
                            buildCS();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    rhsEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            valC = charSequence.toString();
                            buildCS();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                // End closes the scope that an earlier block opened, by emitting a lone "}\n".
                case "End": {
                    //RESET PRIVATE VARIABLES
                    resetVars();
                    name = "End";
                    // End shows its own label and emits a single closing brace.
                    cPanel = inflater.inflate(R.layout.control_structure_template, dummy);
                    elseText = cPanel.findViewById(R.id.cs_else);
                    newVarContainer = cPanel.findViewById(R.id.cs_if_while_linearLayout);
                    newVarContainer.setVisibility(View.GONE);
                    elseText.setText(R.string.cs_end_label);
                    elseText.setVisibility(View.VISIBLE);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    configuration.setText("}\n");
                    condition.setText(R.string.end_string);
                    isComplete = true;
                    break;
                }
                // Int, Float and Long share buildIntsFloatsAndLongs and differ only in the type
                // constant. That constant picks the variable list, the empty-list placeholder and
                // the type word that computeVar declares.
                case "Int": {
                    // The variable template is inflated before the builder method runs, since that
                    // method finds its views in cPanel.
                    cPanel = inflater.inflate(R.layout.variable_template, dummy);
                    buildIntsFloatsAndLongs(MasterActivity.TYPE_INT);
                    break;
                }
                case "Float": {
                    cPanel = inflater.inflate(R.layout.variable_template, dummy);
                    buildIntsFloatsAndLongs(MasterActivity.TYPE_FLOAT);
                    break;
                }
                // String and Boolean use buildStringAndBoolean, because their values come from a
                // text box or a true/false spinner instead of the expression builder.
                case "String": {
                    cPanel = inflater.inflate(R.layout.variable_template, dummy);
                    buildStringAndBoolean(MasterActivity.TYPE_STRING);
                    break;
                }
                case "Boolean": {
                    cPanel = inflater.inflate(R.layout.variable_template, dummy);
                    buildStringAndBoolean(MasterActivity.TYPE_BOOLEAN);
                    break;
                }
                case "Long": {
                    cPanel = inflater.inflate(R.layout.variable_template, dummy);
                    buildIntsFloatsAndLongs(MasterActivity.TYPE_LONG);
                    break;
                }
                // If Serial needs no input and emits an if header on the Serial object itself.
                case "If Serial": {
                    //Resetting private variables
                    resetVars();
                    name = "If Serial";
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    elseText = cPanel.findViewById(R.id.if_serial);
                    elseText.setVisibility(View.VISIBLE);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // Complete at once. The open brace is closed by a later End block.
                    configuration.setText("if (Serial) {\n");
                    condition.setText(R.string.if_serial);
                    isComplete = true;
                    break;
                }
                // The two buttons emit two different if headers. Both listeners read the
                // configuration field at click time; it is bound below, after registration but
                // before any click can occur.
                case "Available": {
                    //Resetting private variables
                    resetVars();
                    isComplete = false;
                    name = "If Serial";
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    // Only the available container of the shared serial layout is shown.
                    cPanel.findViewById(R.id.serial_available_container).setVisibility(View.VISIBLE);
                    cPanel.findViewById(R.id.serial_available).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The first button's header tests Serial.available() > 0. The summary
                            // is a fixed message set once below and does not change with the
                            // choice.
                            configuration.setText("if (Serial.available() > 0) { \n");
                            isComplete = true;
                        }
                    });
                    cPanel.findViewById(R.id.serial_unavailable).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            configuration.setText("if (!Serial.available() > 0) { \n");
                            isComplete = true;
                        }
                    });
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    condition.setText(R.string.serial_available_msg);
                    break;
                }
                // Begin writes nothing into this block's code. Each baud-rate choice hands a full
                // Serial.begin line to the shared code manager and shows the rate as the summary,
                // so the block's own configuration stays empty.
                case "Begin": {
                    //Resetting private variables
                    resetVars();
                    isComplete = false;
                    name = "Begin";
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    cPanel.findViewById(R.id.serial_begin_container).setVisibility(View.VISIBLE);
                    conditionSpinner = cPanel.findViewById(R.id.serial_begin_spinner);
                    // baud_rate_array feeds the picker, and the listener maps its positions to the
                    // rates below.
                    adapter = ArrayAdapter.createFromResource(activity, R.array.baud_rate_array, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    conditionSpinner.setAdapter(adapter);
                    conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Positions map to the rates listed here, from 300 at 0 to 115200 at
                            // 11. Position 5 sends "Serial.begin(9600);" and shows 9600.
                            switch (i) {
                                case 0: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(300);");
                                    valA = "300";
                                    break;
                                }
                                case 1: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(600);");
                                    valA = "600";
                                    break;
                                }
                                case 2: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(1200);");
                                    valA = "1200";
                                    break;
                                }
                                case 3: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(2400);");
                                    valA = "2400";
                                    break;
                                }
                                case 4: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(4800);");
                                    valA = "4800";
                                    break;
                                }
                                case 5: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(9600);");
                                    valA = "9600";
                                    break;
                                }
                                case 6: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(14400);");
                                    valA = "14400";
                                    break;
                                }
                                case 7: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(19200);");
                                    valA = "19200";
                                    break;
                                }
                                case 8: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(28800);");
                                    valA = "28800";
                                    break;
                                }
                                case 9: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(38400);");
                                    valA = "38400";
                                    break;
                                }
                                case 10: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(57600);");
                                    valA = "57600";
                                    break;
                                }
                                case 11: {
                                    MasterActivity.codeManager.addSerialBegin("Serial.begin(115200);");
                                    valA = "115200";
                                    break;
                                }

                            }
                            // condition is read at selection time; it is bound below, after the
                            // listener is set.
                            condition.setText(valA);
                            isComplete = true;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // The code text is empty because the Serial.begin line is held by the code
                    // manager, not by this block.
                    configuration.setText("");
                    break;
                }
                case "Serial End": {
                    //Resetting private variables
                    resetVars();
                    name = "Serial End";
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    elseText = cPanel.findViewById(R.id.end_serial);
                    elseText.setVisibility(View.VISIBLE);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // Serial End closes the serial port with a fixed line and needs no input.
                    configuration.setText("Serial.end(); \n");
                    condition.setText(R.string.end_serial);
                    isComplete = true;
                    break;
                }
                // valA holds the opening call, "Serial.print(" or, when the newline box is ticked,
                // "Serial.println(". valB holds the argument. buildSerialPrint closes the call, so
                // text hi with the newline box ticked gives "Serial.println(\"hi\");\n".
                case "Print": {
                    //Resetting private variables
                    resetVars();
                    name = "Print";
                    isComplete = false;
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    cPanel.findViewById(R.id.print_serial_container).setVisibility(View.VISIBLE);
                    valA = "Serial.print(";
                    variableSpinner = cPanel.findViewById(R.id.serial_vars_spinner);
                    // The newline box and the text box are final locals so their listeners can
                    // read them.
                    final CheckBox checkBox = cPanel.findViewById(R.id.serial_print_newline);
                    final EditText textBox = cPanel.findViewById(R.id.serial_line_to_print);
                    variableBuffer = new ArrayList<>();
                    variableBuffer.clear();
                    variableBuffer.add(0, activity.getString(R.string.enter_manually));
                    //Getting list of variables
                    for (VariableManager var : varRack.getVariablesList()) {
                        variableBuffer.add(var.getName());
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variableSpinner.setAdapter(arrayAdapter);
                    variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index 0 switches to the text box and marks the block incomplete
                            // until text arrives; a variable is printed unquoted. buildSerialPrint
                            // runs either way, so with index 0 the last valB stays in the code.
                            if (i == 0) {
                                isComplete = false;
                                textBox.setVisibility(View.VISIBLE);
                            } else {
                                textBox.setVisibility(View.GONE);
                                isComplete = true;
                                valB = variableBuffer.get(i);
                            }
                            buildSerialPrint();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // buildSerialPrint leaves isComplete alone, so toggling the newline
                            // box keeps whatever state the argument set.
                            if (b) {
                                valA = "Serial.println(";
                                buildSerialPrint();
                            } else {
                                valA = "Serial.print(";
                                buildSerialPrint();
                            }
                            buildSerialPrint();
                        }
                    });
                    textBox.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // An empty box makes valB an empty literal, "\"\"", and leaves the
                            // block incomplete.
                            valB = "\"" + charSequence.toString() + "\"";
                            isComplete = charSequence.length() > 0;
                            buildSerialPrint();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    break;
                }
                // Read stores Serial.read() into an int, either a new variable or one of the
                // existing ints. ReadInt and ReadStr repeat this wiring with Serial.parseInt() and
                // Serial.readString().
                case "Read": {
                    resetVars();
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    newVarButton = cPanel.findViewById(R.id.new_var);
                    oldVarButton = cPanel.findViewById(R.id.old_var);
                    newVarName = cPanel.findViewById(R.id.new_var_name);
                    availableVarsSpinner = cPanel.findViewById(R.id.available_vars);
                    final TextView label = cPanel.findViewById(R.id.serial_read_var_label);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    // Read shows the read container of the serial layout with the variable choice.
                    // The label, name box and list start hidden.
                    cPanel.findViewById(R.id.serial_read_container).setVisibility(View.VISIBLE);
                    isComplete = false;
                    label.setVisibility(View.GONE);
                    newVarName.setVisibility(View.GONE);
                    availableVarsSpinner.setVisibility(View.GONE);
                    // valA is the right-hand side on every path of this panel; only name changes
                    // with the user's choice.
                    valA = "Serial.read()";
                    variableBuffer = new ArrayList<>();
                    // Only ints are offered here.
                    for (VariableManager var : varRack.getIList())
                        variableBuffer.add(var.getName());
                    // The placeholder here is no_ints_defined, and the listener and the "--" guard
                    // below test for that same text.
                    if (variableBuffer.isEmpty())
                        variableBuffer.add(0, activity.getString(R.string.no_ints_defined));
                    else {
                        if (variableBuffer.contains(activity.getString(R.string.no_ints_defined)))
                            variableBuffer.remove(activity.getString(R.string.no_ints_defined));
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    availableVarsSpinner.setAdapter(arrayAdapter);
                    availableVarsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (variableBuffer.get(i).equalsIgnoreCase(activity.getString(R.string.no_ints_defined)) || variableBuffer.get(i).equalsIgnoreCase("--"))
                                isComplete = false;
                            else {
                                name = variableBuffer.get(i);
                                // Unlike Millis, picking an existing variable passes sOrMillis
                                // true. When isNew is false, as after the existing-variable
                                // button, computeVar writes "v = Serial.read();\n" and does not
                                // register the variable in the rack again.
                                computeVar(MasterActivity.TYPE_INT, true, null);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Pressing new variable restores isNew and waits for a name.
                    newVarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            label.setVisibility(View.VISIBLE);
                            newVarName.setVisibility(View.VISIBLE);
                            availableVarsSpinner.setVisibility(View.GONE);
                            isNew = true;
                            isComplete = false;
                        }
                    });
                    // The existing path inserts "--" once, so the first real pick must be
                    // deliberate.
                    oldVarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            label.setVisibility(View.VISIBLE);
                            newVarName.setVisibility(View.GONE);
                            availableVarsSpinner.setVisibility(View.VISIBLE);
                            if (!variableBuffer.contains(activity.getString(R.string.no_ints_defined)) && !variableBuffer.contains("--"))
                                variableBuffer.add(0, "--");
                            availableVarsSpinner.setSelection(0, true);
                            isComplete = false;
                            isNew = false;
                        }
                    });
                    newVarName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            name = charSequence.toString();
                            if (variableBuffer.contains(name))
                                newVarName.setError(activity.getResources().getString(R.string.existing_var_err));
                            // A new name n emits "int n = Serial.read();\n". masterInit was
                            // cleared by build, and no init box is wired on this layout, so the
                            // declaration form is used.
                            computeVar(MasterActivity.TYPE_INT, true, null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                case "ReadInt": {
                    resetVars();
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    newVarButton = cPanel.findViewById(R.id.new_var);
                    oldVarButton = cPanel.findViewById(R.id.old_var);
                    newVarName = cPanel.findViewById(R.id.new_var_name);
                    availableVarsSpinner = cPanel.findViewById(R.id.available_vars);
                    final TextView labelInt = cPanel.findViewById(R.id.serial_read_var_label);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    cPanel.findViewById(R.id.serial_read_container).setVisibility(View.VISIBLE);
                    isComplete = false;
                    labelInt.setVisibility(View.GONE);
                    newVarName.setVisibility(View.GONE);
                    availableVarsSpinner.setVisibility(View.GONE);
                    // Serial.parseInt() is offered for ints, floats and longs, but a new variable
                    // is declared as int, the type passed to computeVar.
                    valA = "Serial.parseInt()";
                    variableBuffer = new ArrayList<>();
                    // The list takes ints, then floats, then longs, in that order; Millis lists
                    // longs before floats.
                    for (VariableManager var : varRack.getIList())
                        variableBuffer.add(var.getName());
                    for (VariableManager var : varRack.getFList())
                        variableBuffer.add(var.getName());
                    for (VariableManager var : varRack.getLList())
                        variableBuffer.add(var.getName());
                    if (variableBuffer.isEmpty())
                        variableBuffer.add(0, activity.getString(R.string.no_var_defined));
                    else {
                        if (variableBuffer.contains(activity.getString(R.string.no_var_defined)))
                            variableBuffer.remove(activity.getString(R.string.no_var_defined));
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    availableVarsSpinner.setAdapter(arrayAdapter);
                    availableVarsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (variableBuffer.get(i).equalsIgnoreCase(activity.getString(R.string.no_var_defined)) || variableBuffer.get(i).equalsIgnoreCase("--"))
                                isComplete = false;
                            else {
                                name = variableBuffer.get(i);
                                computeVar(MasterActivity.TYPE_INT, true, null);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    newVarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            labelInt.setVisibility(View.VISIBLE);
                            newVarName.setVisibility(View.VISIBLE);
                            availableVarsSpinner.setVisibility(View.GONE);
                            isNew = true;
                            isComplete = false;
                        }
                    });
                    oldVarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            labelInt.setVisibility(View.VISIBLE);
                            newVarName.setVisibility(View.GONE);
                            availableVarsSpinner.setVisibility(View.VISIBLE);
                            if (!variableBuffer.contains(activity.getString(R.string.no_var_defined)) && !variableBuffer.contains("--"))
                                variableBuffer.add(0, "--");
                            availableVarsSpinner.setSelection(0, true);
                            isComplete = false;
                            isNew = false;
                        }
                    });
                    newVarName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            name = charSequence.toString();
                            if (variableBuffer.contains(name))
                                newVarName.setError(activity.getResources().getString(R.string.existing_var_err));
                            computeVar(MasterActivity.TYPE_INT, true, null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                // Only String variables are listed. The empty placeholder reuses the
                // no_ints_defined string, so the listener and the "--" guard test for that same
                // text.
                case "ReadStr": {
                    resetVars();
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    newVarButton = cPanel.findViewById(R.id.new_var);
                    oldVarButton = cPanel.findViewById(R.id.old_var);
                    newVarName = cPanel.findViewById(R.id.new_var_name);
                    availableVarsSpinner = cPanel.findViewById(R.id.available_vars);
                    final TextView labelStr = cPanel.findViewById(R.id.serial_read_var_label);
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    cPanel.findViewById(R.id.serial_read_container).setVisibility(View.VISIBLE);
                    isComplete = false;
                    labelStr.setVisibility(View.GONE);
                    newVarName.setVisibility(View.GONE);
                    availableVarsSpinner.setVisibility(View.GONE);
                    // With TYPE_STRING passed to computeVar, a new name s gives "String s =
                    // Serial.readString();\n".
                    valA = "Serial.readString()";
                    variableBuffer = new ArrayList<>();
                    for (VariableManager var : varRack.getSList())
                        variableBuffer.add(var.getName());
                    if (variableBuffer.isEmpty())
                        variableBuffer.add(0, activity.getString(R.string.no_ints_defined));
                    else {
                        if (variableBuffer.contains(activity.getString(R.string.no_ints_defined)))
                            variableBuffer.remove(activity.getString(R.string.no_ints_defined));
                    }
                    arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    availableVarsSpinner.setAdapter(arrayAdapter);
                    availableVarsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (variableBuffer.get(i).equalsIgnoreCase(activity.getString(R.string.no_ints_defined)) || variableBuffer.get(i).equalsIgnoreCase("--"))
                                isComplete = false;
                            else {
                                name = variableBuffer.get(i);
                                computeVar(MasterActivity.TYPE_STRING, true, null);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    newVarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            labelStr.setVisibility(View.VISIBLE);
                            newVarName.setVisibility(View.VISIBLE);
                            availableVarsSpinner.setVisibility(View.GONE);
                            isNew = true;
                            isComplete = false;
                        }
                    });
                    oldVarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            labelStr.setVisibility(View.VISIBLE);
                            newVarName.setVisibility(View.GONE);
                            availableVarsSpinner.setVisibility(View.VISIBLE);
                            if (!variableBuffer.contains(activity.getString(R.string.no_ints_defined)) && !variableBuffer.contains("--"))
                                variableBuffer.add(0, "--");
                            availableVarsSpinner.setSelection(0, true);
                            isComplete = false;
                            isNew = false;
                        }
                    });
                    newVarName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            name = charSequence.toString();
                            if (variableBuffer.contains(name))
                                newVarName.setError(activity.getResources().getString(R.string.existing_var_err));
                            computeVar(MasterActivity.TYPE_STRING, true, null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }
                // Timeout, like Begin, writes into the shared code manager rather than the block.
                // "1.5" seconds sends "Serial.setTimeout(1500);\n" and shows the wait label
                // followed by " 1.5s".
                case "Timeout": {
                    //Resetting private variables
                    resetVars();
                    name = "Timeout";
                    cPanel = inflater.inflate(R.layout.serial_layout, dummy);
                    isComplete = false;
                    // The timeout container has its own delay_val box, looked up in this layout
                    // and separate from the Delay panel's.
                    cPanel.findViewById(R.id.serial_timeout_container).setVisibility(View.VISIBLE);
                    EditText delayVal = cPanel.findViewById(R.id.delay_val);
                    delayVal.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // An empty box only marks the block incomplete. The line last sent to
                            // the code manager is not withdrawn.
                            if (charSequence.toString().isEmpty())
                                isComplete = charSequence.length() > 0;
                            else {
                                if (charSequence.toString().startsWith("."))
                                    charSequence = "0" + charSequence;
                                // Each keystroke calls addSerialTimeOut with the line for the
                                // current text, including the "0" prefix for a leading dot.
                                MasterActivity.codeManager.addSerialTimeOut("Serial.setTimeout(" + Math.round(1000 * Float.parseFloat(charSequence.toString())) + ");\n");
                                condition.setText(activity.getString(R.string.wait) + " " + Float.parseFloat(charSequence.toString()) + "s");
                                isComplete = charSequence.length() > 0;
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    // configuration is left empty because the timeout line goes to the code
                    // manager. condition is bound here, after the watcher that uses it is set.
                    condition = cPanel.findViewById(R.id.condition);
                    configuration = cPanel.findViewById(R.id.configuration);
                    configuration.setText("");
                    break;
                }
                // An unknown item inflates nothing, leaving cPanel as it was and the block
                // incomplete.
                default:
                    break;
            }
    }

    /**
     * Method to build code when variable is being used
     *
     * @param type           type of variable being used
     * @param sOrMillis      serial or millis
     * @param variableBuilder variable builder being used to construct the variable
     */
    @SuppressLint("SetTextI18n")
    private void computeVar(int type, boolean sOrMillis, VariableBuilder variableBuilder) {
        // isNew decides between declaring and assigning. With isNew set, the type word is prefixed
        // unless the init boxes change the line; without it, a plain assignment is written.
        if (isNew) {
            String typ;
            // An unlisted type leaves the type word empty, giving " name = value;\n" with a
            // leading space.
            switch (type) {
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
                default:
                    typ = "";
                    break;
            }
            // The init boxes change the text. With both ticked it is an assignment without a type;
            // with only the first ticked it is empty; with neither it is the full declaration. For
            // int count with valA " 5 " and neither box, the code is "int count = 5;\n": valA is
            // trimmed in the code but not in the summary "count =  5 ".
            if (masterInit && masterInitAndLoop)
                configuration.setText(name + " = " + valA.trim() + ";\n");
            else if (masterInit && !masterInitAndLoop)
                configuration.setText("");
            else
                configuration.setText(typ + " " + name + " = " + valA.trim() + ";\n");
            // The summary uses the untrimmed value and ignores the init boxes.
            condition.setText(name + " = " + valA);
            //Adding to the variables rack
            varRack.setBufferVariableType(type);
            // Runs on each call, so every keystroke in the name or value hands the rack the latest
            // name and value, together with masterInit and the current size of
            // MasterActivity.globalComponents.
            varRack.createBufferVariable(type, name, valA, MasterActivity.globalComponents.size(), masterInit, true);
        } else {
            //Reset buffer variables
            varRack.resetBufferVariable();
            // The existing-variable path first resets the rack's buffer variable, then writes a
            // plain assignment with the trimmed value.
            configuration.setText(name + " = " + valA.trim() + ";\n");
            condition.setText(name + " = " + valA);
            // Callers passing sOrMillis true skip re-registering the existing variable. The others
            // register it with both flags false.
            if (!sOrMillis)
                varRack.createBufferVariable(type, name, valA, MasterActivity.globalComponents.size(), false, false);
        }
        // Completion needs a finished expression from the builder when one is given, a non-empty
        // name other than the "--" item, and a non-empty value unless sOrMillis is true. For
        // example, name x with an empty valA gives false when sOrMillis is false and true when
        // sOrMillis is true.
        isComplete = (variableBuilder == null || variableBuilder.isComplete()) && name.length() > 0 && !name.equalsIgnoreCase("--") && (sOrMillis || valA.length() > 0);
    }

    /**
     * Method to build code on Control Structures
     */
    @SuppressLint("SetTextI18n")
    private void buildCS() {
        // Operands and operator are joined with no separators, so spacing in the output depends on
        // what the parts hold: x, >= and 10 give "if (x>=10){\n".
        configuration.setText(name + " (" + valA + valB + valC + "){\n");
        // A digitalRead text in valB marks a component condition from Else..If. The summary then
        // names the current componentManager and its first assigned port instead of the operands.
        if (valB.contains("digitalRead")) {
            // For a component titled Sensor on port 7 the summary starts "Sensor @ 7 - ", followed
            // by the sensing or not-sensing label, chosen by whether valB contains HIGH.
            String componentName = this.componentManager.getTitle() + " @ " + this.componentManager.getAssignedPorts()[0] + " - ";
            if (valB.contains("HIGH")) {
                componentName += activity.getString(R.string.eye_sense);
                condition.setText(componentName);
            } else {
                componentName += activity.getString(R.string.no_eye_sense);
                condition.setText(componentName);
            }
        } else
            condition.setText(valA + " " + valB + " " + valC);
        // Only the switch block is judged on name and valA alone. Every other block needs all four
        // parts unless valB holds a digitalRead comparison, so an If with valB "==" and an empty
        // valC stays incomplete.
        if (name.equalsIgnoreCase("Switch"))
            isComplete = !(name.length() <= 0 || valA.length() <= 0);
        else
            isComplete = valB.contains("digitalRead") || !(name.length() <= 0 || valA.length() <= 0 || valB.length() <= 0 || valC.length() <= 0);
    }

    /**
     * Method to build case code
     *
     * @param useAsInt check box being used if the case statement will match value as integer
     */
    private void buildCase(CheckBox useAsInt) {
        String buffer;
        // For valA 3, a ticked box gives "case 3:\n" and an unticked one "case \"3\":\n". An empty
        // valA still writes a label, but isComplete is false.
        if (useAsInt.isChecked())
            buffer = name + " " + valA + ":\n";
        else
            buffer = name + " \"" + valA + "\":\n";
        configuration.setText(buffer);
        condition.setText(valA);
        isComplete = name.length() > 0 && valA.length() > 0;
    }

    /**
     * Method to build serial print statements
     */
    @SuppressLint("SetTextI18n")
    private void buildSerialPrint() {
        // Only assembles text; the callers set isComplete. valA "Serial.print(" and valB "count"
        // give "Serial.print(count);\n".
        configuration.setText(valA + valB + ");\n");
        // The summary shows the raw argument, including the quotes around typed text.
        condition.setText(valB);
    }

    /**
     * Method to build return statements in functions
     */
    private void buildReturn() {
        // name is "return" in the Return panel, so valA "true" gives "return true;\n". The summary
        // falls back to None when valA is empty.
        configuration.setText(name + " " + valA + ";\n");
        condition.setText(Objects.equals(valA, "") ? "None" : valA);
    }

    /**
     * Method to build for loops
     */
    private void buildFor() {
        //Setting code
        // Every call uses the current counter in the loop variable name. With counter 0, start
        // "0", bound "10" and step "++", the output is "for (int _forLoopVar_0 = 0; _forLoopVar_0
        // <=10; _forLoopVar_0++){\n". The bound is inclusive.
        configuration.setText(name + " (int _forLoopVar_" + forCounter + " = " + valA + "; _forLoopVar_" + forCounter + " <=" + valB + "; _forLoopVar_" + forCounter + valC + "){\n");
        //Adding to variables
        String varName = "_forLoopVar_" + forCounter;
        // The loop variable is registered as an int buffer variable with value "0" and 0 in the
        // position where computeVar passes the global component count, and with the new-variable
        // flag set.
        varRack.setBufferVariableType(MasterActivity.TYPE_INT);
        varRack.createBufferVariable(MasterActivity.TYPE_INT, varName, "0", 0, false, true);
        //Setting condition
        String for_loop_condition = String.format(activity.getString(R.string.for_loop_condition), valA, valB);
        // for_loop_condition is a format pattern that takes the start and then the bound; with "0"
        // and "10", those two strings are filled in.
        condition.setText(for_loop_condition);
        // Raised after the text is built, so the next call names the variable with the next
        // number, even within the same panel.
        forCounter += 1;
        // valC is empty until the step picker reports a selection, so the block stays incomplete
        // until then.
        isComplete = name.length() > 0 && valA.length() > 0 && valB.length() > 0 && valC.length() > 0;
    }

    /**
     * Method to reset values
     */
    private void resetVars() {
        // Clears the four text parts and restores isNew, so a panel does not start with another
        // panel's operands. forCounter, the init flags and the view fields are left alone.
        valA = "";
        valB = "";
        valC = "";
        name = "";
        isNew = true;
    }

    /**
     * Method to highlight the chosen LCD cursor position after clearing the others
     *
     * @param layout    cursor position wrapper
     * @param newViewId id of the position to highlight
     */
    private void toggleTouch(LinearLayout layout, int newViewId) {
        // All cells are cleared first, so only one cell is highlighted after each pick.
        resetLCDPosIndicators(layout);
        // The chosen cell takes the secondaryText colour, which marks the selection against the
        // divider colour of the others.
        layout.findViewById(newViewId).setBackgroundResource(R.color.secondaryText);
    }

    /**
     * Method to reset LCD Position indicators to reset click colors
     *
     * @param layout view to reset
     */
    private void resetLCDPosIndicators(LinearLayout layout) {
        // The two rows are found inside the layout passed in, which in build is the setCursor
        // grid.
        LinearLayout upperCol = layout.findViewById(R.id.setCursor_wrapper_upper_col);
        LinearLayout lowerCol = layout.findViewById(R.id.setCursor_wrapper_lower_col);
        // A single loop bounded by the upper row's child count fills both arrays, so the two rows
        // must hold the same number of children.
        View[] upperViews = new View[upperCol.getChildCount()];
        View[] lowerViews = new View[lowerCol.getChildCount()];
        for (int i = 0; i < upperCol.getChildCount(); i++) {
            upperViews[i] = upperCol.getChildAt(i);
            lowerViews[i] = lowerCol.getChildAt(i);
        }
        // Each cell returns to the divider colour, the unselected look that toggleTouch then
        // overrides for one cell.
        for (View v : upperViews) {
            v.setBackgroundResource(R.color.dividerColor);
        }
        for (View v : lowerViews) {
            v.setBackgroundResource(R.color.dividerColor);
        }
    }

    /**
     * Method to uncheck every radio button of the group except the one just checked
     *
     * @param buttonView   button that was checked
     * @param radioButtons buttons of the group
     */
    private void processRadioButtonClick(CompoundButton buttonView, List<RadioButton> radioButtons) {
        // Buttons are compared by reference, so only the exact button that was checked stays on.
        // Each setChecked(false) on a checked button calls its listener with false, which the
        // callers ignore.
        for (RadioButton button : radioButtons) {
            if (button != buttonView) {
                button.setChecked(false);
            }
        }
    }

    /**
     * Getter for completed panel to verify if it can be saved to code blocks
     *
     * @return true when the panel holds a complete configuration
     */
    public boolean isComplete() {
        return isComplete;
    }

    /**
     * Method/screen used to display input fields for integers,
     * long and float primitives
     */
    private void buildIntsFloatsAndLongs(final int varType) {
        // A fresh VariableBuilder is created for each build and supplies the value-entry screen.
        final VariableBuilder varBuilder = new VariableBuilder(activity, varRack);
        // getFinalView supplies the builder's screen. It is added to valueFeeder and later
        // searched for the display text view.
        View screen = varBuilder.getFinalView();
        newVarButton = cPanel.findViewById(R.id.new_variable);
        oldVarButton = cPanel.findViewById(R.id.old_variable);
        newVarContainer = cPanel.findViewById(R.id.new_variable_linearLayout);
        newVarName = cPanel.findViewById(R.id.new_variable_name);
        availableVarsSpinner = cPanel.findViewById(R.id.available_integers);
        valueFeeder = cPanel.findViewById(R.id.value_feeder);
        // removeAllViews keeps a rebuilt panel from showing two builder screens.
        valueFeeder.removeAllViews();
        valueFeeder.addView(screen);
        condition = cPanel.findViewById(R.id.condition);
        configuration = cPanel.findViewById(R.id.configuration);
        final CheckBox initBeforeLoop = cPanel.findViewById(R.id.include_in_init);
        final CheckBox initBeforeLoopAndAlsoInLoop = cPanel.findViewById(R.id.include_in_init_and_loop);
        // Ticking the first init box shows the second. Unticking hides it but leaves
        // masterInitAndLoop as last set, which computeVar ignores while masterInit is false.
        initBeforeLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // masterInit is read by computeVar at its next call; ticking alone does not
                // rebuild the code.
                masterInit = b;
                if (b)
                    initBeforeLoopAndAlsoInLoop.setVisibility(View.VISIBLE);
                else
                    initBeforeLoopAndAlsoInLoop.setVisibility(View.GONE);
            }
        });
        initBeforeLoopAndAlsoInLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                masterInitAndLoop = b;
            }
        });
        // Only variables of the panel's own type are listed, with a type-specific placeholder when
        // none exist.
        variableBuffer = new ArrayList<>();
        String temp;
        // The type constant picks both the list and the placeholder. The default branch lists
        // nothing and uses the generic placeholder.
        switch (varType) {
            case MasterActivity.TYPE_FLOAT: {
                temp = activity.getString(R.string.no_floats_defined);
                for (VariableManager var : varRack.getFList()) {
                    variableBuffer.add(var.getName());
                }
                break;
            }
            case MasterActivity.TYPE_INT: {
                temp = activity.getString(R.string.no_ints_defined);
                for (VariableManager var : varRack.getIList()) {
                    variableBuffer.add(var.getName());
                }
                break;
            }
            case MasterActivity.TYPE_LONG: {
                temp = activity.getString(R.string.no_longs_defined);
                for (VariableManager var : varRack.getLList()) {
                    variableBuffer.add(var.getName());
                }
                break;
            }
            default: {
                temp = activity.getString(R.string.no_var_defined);
                break;
            }
        }
        final String noVarDefined = temp;
        // resetVars runs after the list is built and before the listeners, so name and values
        // start empty for this panel.
        resetVars();
        if (variableBuffer.isEmpty())
            variableBuffer.add(0, noVarDefined);
        else {
            if (variableBuffer.contains(noVarDefined))
                variableBuffer.remove(noVarDefined);
        }
        // The spinner shows only existing variables of this type; a new name goes through the name
        // box instead.
        arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        availableVarsSpinner.setAdapter(arrayAdapter);
        availableVarsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder is skipped but "--" is not, so picking "--" sets name to "--",
                // which computeVar's completeness check rejects.
                if (!variableBuffer.get(i).equalsIgnoreCase(noVarDefined)) {
                    name = variableBuffer.get(i);
                    computeVar(varType, false, varBuilder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (varType == MasterActivity.TYPE_BOOLEAN) {
            adapter = ArrayAdapter.createFromResource(activity, R.array.boolean_values_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            variableSpinner.setAdapter(adapter);
        }
        // Shows the name box, the builder and the init box. isNew true makes the next computeVar
        // declare the variable; the click itself does not recompute.
        newVarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newVarName.setVisibility(View.VISIBLE);
                availableVarsSpinner.setVisibility(View.GONE);
                newVarContainer.setVisibility(View.VISIBLE);
                valueFeeder.setVisibility(View.VISIBLE);
                // The init box is shown only for new variables. Existing variables are assigned in
                // place, and computeVar ignores the init flags on that path.
                initBeforeLoop.setVisibility(View.VISIBLE);
                isNew = true;
            }
        });
        // When no variable of this type exists, only the placeholder list shows and the value area
        // is hidden. Otherwise "--" is added once and selected, so a real name must be picked.
        oldVarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newVarName.setVisibility(View.GONE);
                initBeforeLoop.setVisibility(View.GONE);
                availableVarsSpinner.setVisibility(View.VISIBLE);
                newVarContainer.setVisibility(View.VISIBLE);
                if (variableBuffer.contains(noVarDefined))
                    valueFeeder.setVisibility(View.GONE);
                else {
                    if (!variableBuffer.contains("--"))
                        variableBuffer.add(0, "--");
                    availableVarsSpinner.setSelection(0, true);
                    valueFeeder.setVisibility(View.VISIBLE);
                }
                // isNew false routes the next computeVar to the assignment path; no recompute
                // happens on the click itself.
                isNew = false;
            }
        });
        newVarName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke recomputes with the builder, so the block completes only when the
                // name is non-empty and the builder reports its expression complete.
                name = charSequence.toString();
                if (variableBuffer.contains(name))
                    newVarName.setError(activity.getResources().getString(R.string.existing_var_err));
                computeVar(varType, false, varBuilder);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The builder's display text is the value source. Watching it keeps valA in step with
        // every key pressed on the builder.
        TextView screenView = screen.findViewById(R.id.variable_builder_screen);
        screenView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                valA = charSequence.toString();
                //Closing brackets left open in the builder
                int balanceBrackets = varBuilder.getNumberOfBrackets();
                // With a count of 2 and text "((1+2", valA becomes "((1+2))". A zero or negative
                // count adds nothing.
                if (balanceBrackets > 0) {
                    while (balanceBrackets != 0) {
                        valA += ")";
                        balanceBrackets--;
                    }
                }
                valB = "";
                valC = "";
                // Passing the builder makes completeness depend on varBuilder.isComplete() as well
                // as on name and value.
                computeVar(varType, false, varBuilder);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Method to build GUI for type Boolean and String.
     * The user must load a different screen for the string value to be stored
     * and a spinner to select the state of the boolean variable
     * the user wants to set their variable
     *
     * @param varType variable type thats being used
     */
    private void buildStringAndBoolean(final int varType) {
        newVarButton = cPanel.findViewById(R.id.new_variable);
        oldVarButton = cPanel.findViewById(R.id.old_variable);
        newVarContainer = cPanel.findViewById(R.id.new_variable_linearLayout);
        newVarName = cPanel.findViewById(R.id.new_variable_name);
        // variableSpinner is the true/false picker here and newVarValue the text box. Only one of
        // them is shown, depending on the type.
        variableSpinner = cPanel.findViewById(R.id.variable_input_type);
        newVarValue = cPanel.findViewById(R.id.new_variable_value);
        availableVarsSpinner = cPanel.findViewById(R.id.available_integers);
        valueFeeder = cPanel.findViewById(R.id.value_feeder);
        condition = cPanel.findViewById(R.id.condition);
        configuration = cPanel.findViewById(R.id.configuration);
        final CheckBox initBeforeLoop = cPanel.findViewById(R.id.include_in_init);
        final CheckBox initBeforeLoopAndAlsoInLoop = cPanel.findViewById(R.id.include_in_init_and_loop);
        initBeforeLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                masterInit = b;
                if (b)
                    initBeforeLoopAndAlsoInLoop.setVisibility(View.VISIBLE);
                else
                    initBeforeLoopAndAlsoInLoop.setVisibility(View.GONE);
            }
        });
        initBeforeLoopAndAlsoInLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                masterInitAndLoop = b;
            }
        });
        variableBuffer = new ArrayList<>();
        final String noVarDefined;
        String temp;
        int inputType;
        switch (varType) {
            case MasterActivity.TYPE_STRING: {
                temp = activity.getString(R.string.no_strs_defined);
                // Both types use plain text input. The type only decides which list fills
                // variableBuffer and which value control is visible.
                inputType = InputType.TYPE_CLASS_TEXT;
                for (VariableManager var : varRack.getSList()) {
                    variableBuffer.add(var.getName());
                }
                variableSpinner.setVisibility(View.GONE);
                newVarValue.setVisibility(View.VISIBLE);
                break;
            }
            case MasterActivity.TYPE_BOOLEAN: {
                temp = activity.getString(R.string.no_bools_defined);
                inputType = InputType.TYPE_CLASS_TEXT;
                for (VariableManager var : varRack.getBList()) {
                    variableBuffer.add(var.getName());
                }
                variableSpinner.setVisibility(View.VISIBLE);
                newVarValue.setVisibility(View.GONE);
                break;
            }
            default: {
                temp = activity.getString(R.string.no_var_defined);
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            }
        }
        // Applied in every case, though for Boolean the box is hidden.
        newVarValue.setInputType(inputType);
        noVarDefined = temp;
        resetVars();
        // The placeholder rule is the same as for numbers: an empty list gets the type's
        // placeholder, so the spinner has an item to show.
        if (variableBuffer.isEmpty())
            variableBuffer.add(0, noVarDefined);
        else {
            if (variableBuffer.contains(noVarDefined))
                variableBuffer.remove(noVarDefined);
        }
        arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, variableBuffer);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        availableVarsSpinner.setAdapter(arrayAdapter);
        // For existing String and Boolean variables no builder is passed, so completeness rests on
        // name and valA alone.
        availableVarsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!variableBuffer.get(i).equalsIgnoreCase(noVarDefined)) {
                    name = variableBuffer.get(i);
                    computeVar(varType, false, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (varType == MasterActivity.TYPE_BOOLEAN) {
            adapter = ArrayAdapter.createFromResource(activity, R.array.boolean_values_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            variableSpinner.setAdapter(adapter);
        }
        newVarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newVarName.setVisibility(View.VISIBLE);
                availableVarsSpinner.setVisibility(View.GONE);
                newVarContainer.setVisibility(View.VISIBLE);
                valueFeeder.setVisibility(View.VISIBLE);
                initBeforeLoop.setVisibility(View.VISIBLE);
                isNew = true;
                // Emptying the value box fires its watcher, which keeps valA, clears valB and valC
                // and recomputes.
                newVarValue.setText("");
            }
        });
        oldVarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newVarName.setVisibility(View.GONE);
                initBeforeLoop.setVisibility(View.GONE);
                availableVarsSpinner.setVisibility(View.VISIBLE);
                newVarContainer.setVisibility(View.VISIBLE);
                // When only the placeholder is listed, the value area is hidden because there is
                // nothing to assign to.
                if (variableBuffer.contains(noVarDefined))
                    valueFeeder.setVisibility(View.GONE);
                else {
                    if (!variableBuffer.contains("--"))
                        variableBuffer.add(0, "--");
                    availableVarsSpinner.setSelection(0, true);
                    valueFeeder.setVisibility(View.VISIBLE);
                }
                isNew = false;
                newVarValue.setText("");
            }
        });
        newVarName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each name edit empties the value box, so for String the name is meant to be
                // typed first. valA keeps the last non-blank value even though the box now looks
                // empty.
                name = charSequence.toString();
                if (variableBuffer.contains(name))
                    newVarName.setError(activity.getResources().getString(R.string.existing_var_err));
                newVarValue.setText("");
                computeVar(varType, false, null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        variableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For Boolean, position 0 sets "true" and position 1 sets "false"; a new variable
                // named on gives "boolean on = true;\n". For String this spinner is hidden and its
                // listener only recomputes.
                if (varType == MasterActivity.TYPE_BOOLEAN) {
                    switch (i) {
                        case 0: {
                            valA = "true";
                            valB = "";
                            valC = "";
                            break;
                        }
                        case 1: {
                            valA = "false";
                            valB = "";
                            valC = "";
                            break;
                        }
                    }
                }
                // Runs for both types, so a selection change is reflected in the code immediately.
                computeVar(varType, false, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        newVarValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank or whitespace-only text leaves valA unchanged; otherwise the trimmed text
                // becomes the value.
                if (charSequence.toString().trim().length() > 0)
                    valA = charSequence.toString().trim();
                valB = "";
                valC = "";
                // String values are wrapped in double quotes. "hi" becomes "\"hi\"", so a new
                // variable named greeting gives "String greeting = \"hi\";\n". A blank field
                // keeps valA, which is quoted already.
                if (varType == MasterActivity.TYPE_STRING && charSequence.toString().trim().length() > 0)
                    valA = "\"" + valA + "\"";
                // Each value edit recomputes. A String value hi for existing variable greeting
                // gives "greeting = \"hi\";\n".
                computeVar(varType, false, null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
