/*
 * Builds a fixed catalogue of logic commands, each a LogicManager made from a command name, a
 * short description, a group label and an icon string resource id turned into decimal text.
 * Entries fall into four groups (timers, control structures, data types and serial communication)
 * and are all added in the constructor. An ArrayList keeps insertion order, so the order below is
 * the only ordering the list has. getLogics returns the same list object each time, so changes
 * made through it persist in the rack.
 */
package com.fennorix.orange.racks;

import com.fennorix.orange.R;
import com.fennorix.orange.managers.LogicManager;

import java.util.ArrayList;

/**
 * This Class represents the list of Logic Commands supported by Orange
 */
public class LogicsRack {
    /**
     * Filled once by the constructor; each new LogicsRack builds its own independent list.
     */
    private ArrayList<LogicManager> logicList = new ArrayList<>();


    /**
     * Group labels are literal strings, so any code that filters by group must match these exact
     * spellings, such as "Control Structure" and "Data Type".
     */
    public LogicsRack() {
        // START: LOGIC LIST
        // TIMER
        logicList.add(new LogicManager("Delay", "Wait",
                "Timer", Integer.toString(R.string.fa_clock_o)));
        logicList.add(new LogicManager("Millis", "Milliseconds since boot",
                "Timer", Integer.toString(R.string.cmd_clock_start)));

        // CONTROL STRUCTURES
        logicList.add(new LogicManager("If", "If",
                "Control Structure", Integer.toString(R.string.cmd_call_split)));
        // Names with dots, such as "Else.." and "Else..If", are stored exactly as written; a
        // lookup by name has to include the dots.
        logicList.add(new LogicManager("Else..", "To be used with an if loop. What to do if the loop fails?",
                "Control Structure", Integer.toString(R.string.gmd_error)));
        logicList.add(new LogicManager("Else..If", "To be used with an if loop. Add another condition?",
                "Control Structure", Integer.toString(R.string.fa_question)));
        // Nothing here links entries together; pairing If with Else or End is left to whatever
        // consumes the list.
        logicList.add(new LogicManager("End", "Close the Loop and Exit",
                "Control Structure", Integer.toString(R.string.cmd_stop_circle)));
        logicList.add(new LogicManager("While", "While",
                "Control Structure", Integer.toString(R.string.cmd_radiobox_marked)));
        logicList.add(new LogicManager("For", "Repeat",
                "Control Structure", Integer.toString(R.string.cmd_stairs)));
        logicList.add(new LogicManager("Switch", "Switch",
                "Control Structure", Integer.toString(R.string.cmd_switch)));
        // Case, Default and Break have descriptions tying them to Switch, but like every entry
        // they are independent list items.
        logicList.add(new LogicManager("Case", "Add conditions for the switch case",
                "Control Structure", Integer.toString(R.string.cmd_cards)));
        logicList.add(new LogicManager("Default", "Add a default condition for the switch case",
                "Control Structure", Integer.toString(R.string.cmd_loop)));
        logicList.add(new LogicManager("Break", "Break out of the switch case",
                "Control Structure", Integer.toString(R.string.cmd_close_network)));
        logicList.add(new LogicManager("Continue", "Skip through iterations in a loop",
                "Control Structure", Integer.toString(R.string.cmd_debug_step_over)));
        logicList.add(new LogicManager("Return", "Return a value to the calling function",
                "Control Structure", Integer.toString(R.string.cmd_keyboard_return)));

        // DATA TYPES
        logicList.add(new LogicManager("Int", "Whole Numbers",
                "Data Type", Integer.toString(R.string.gmd_looks_one)));
        // Data type entries sit in the same list as commands; only the "Data Type" label separates
        // them.
        logicList.add(new LogicManager("Long", "Really Long Numbers",
                "Data Type", Integer.toString(R.string.cmd_ray_start)));
        logicList.add(new LogicManager("String", "Word",
                "Data Type", Integer.toString(R.string.gmd_font_download)));
        logicList.add(new LogicManager("Float", "Decimals",
                "Data Type", Integer.toString(R.string.gmd_directions_boat)));
        logicList.add(new LogicManager("Boolean", "True or False",
                "Data Type", Integer.toString(R.string.gmd_check_box)));

        // COMMUNICATION
        logicList.add(new LogicManager("If Serial", "Is serial port ready?",
                "Communication", Integer.toString(R.string.cmd_serial_port)));
        // Every name in the list is distinct across groups; for example, "Serial End" differs from
        // the control-structure "End".
        logicList.add(new LogicManager("Available", "Get the number of bytes available from serial port",
                "Communication", Integer.toString(R.string.cmd_code_tags_check)));
        logicList.add(new LogicManager("Begin", "Initiate Serial communication",
                "Communication", Integer.toString(R.string.cmd_flag_checkered)));
        logicList.add(new LogicManager("Serial End", "Terminate existing communication",
                "Communication", Integer.toString(R.string.cmd_stop)));
        logicList.add(new LogicManager("Print", "Print information over Serial port",
                "Communication", Integer.toString(R.string.cmd_printer)));
        logicList.add(new LogicManager("Read", "Read the first byte of the incoming serial data",
                "Communication", Integer.toString(R.string.cmd_magnify)));
        logicList.add(new LogicManager("ReadInt", "Read the incoming serial data as Integer",
                "Communication", Integer.toString(R.string.cmd_read_int)));
        logicList.add(new LogicManager("ReadStr", "Read the incoming serial data as String",
                "Communication", Integer.toString(R.string.cmd_read_str)));
        logicList.add(new LogicManager("Timeout", "Set the timeout for reading commands",
                "Communication", Integer.toString(R.string.cmd_timer_sand_empty)));
        // END: LOGIC LIST
    }

    /**
     * Returns the rack's own list, not a copy. It holds 28 entries after construction: 2 timer, 12
     * control structure, 5 data type and 9 communication.
     */
    public ArrayList<LogicManager> getLogics() {
        return logicList;
    }
}
