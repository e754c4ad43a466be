/*
 * Maps a palette item's label to its icon and its help text. getFavicon returns the icon's string
 * resource id written as decimal text, not the glyph, so a caller has to parse it back with
 * Integer.parseInt and look it up through a Context. getHelpText resolves the text at once through
 * the given Context. Both switches compare labels exactly and case-sensitively over the same set
 * of labels, so a new item needs a case in each; an unknown label falls back to the LED icon and
 * LED help text.
 */
package com.fennorix.orange.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fennorix.orange.R;

public class FaviconAndHelpTextManager {

    /**
     * Example: "Delay" yields Integer.toString(R.string.fa_clock_o), the digits of that generated
     * id; keeping the id as text lets it sit in String fields such as the favicon held by
     * LogicManager and DragListManager.
     */
    public static String getFavicon(String item) {
        String favicon;
        // Labels must match character for character, including the two dots in "Else.." and
        // "Else..If" and the spaces in "Generic Port", "IR Sensor", "If Serial" and "Serial End";
        // "led" or "Else" falls to the default, and a null item throws NullPointerException from
        // the switch itself.
        switch (item) {
            case "LED":
                favicon = Integer.toString(R.string.fa_lightBulb);
                break;
            case "Generic Port":
                favicon = Integer.toString(R.string.fa_circle_o);
                break;
            case "Delay":
                favicon = Integer.toString(R.string.fa_clock_o);
                break;
            case "Millis":
                favicon = Integer.toString(R.string.cmd_clock_start);
                break;
            case "IR Sensor":
                favicon = Integer.toString(R.string.fa_eye);
                break;
            case "LCD":
                favicon = Integer.toString(R.string.fa_television);
                break;
            case "Mobilizer":
                favicon = Integer.toString(R.string.fa_gears);
                break;
            case "If":
                favicon = Integer.toString(R.string.cmd_call_split);
                break;
            case "While":
                favicon = Integer.toString(R.string.cmd_radiobox_marked);
                break;
            case "For":
                favicon = Integer.toString(R.string.cmd_stairs);
                break;
            case "Switch":
                favicon = Integer.toString(R.string.cmd_switch);
                break;
            case "Case":
                favicon = Integer.toString(R.string.cmd_cards);
                break;
            case "Default":
                favicon = Integer.toString(R.string.cmd_loop);
                break;
            case "Break":
                favicon = Integer.toString(R.string.cmd_close_network);
                break;
            case "Continue":
                favicon = Integer.toString(R.string.cmd_debug_step_over);
                break;
            case "Return":
                favicon = Integer.toString(R.string.cmd_keyboard_return);
                break;
            case "Else..":
                favicon = Integer.toString(R.string.gmd_error);
                break;
            case "Else..If":
                favicon = Integer.toString(R.string.fa_question);
                break;
            case "End":
                favicon = Integer.toString(R.string.cmd_stop_circle);
                break;
            // Type labels run from "Int" to "Boolean"; a label matching no case here, such as
            // "Double", gets the LED icon from the default branch rather than an error.
            case "Int":
                favicon = Integer.toString(R.string.gmd_looks_one);
                break;
            case "String":
                favicon = Integer.toString(R.string.gmd_font_download);
                break;
            case "Long":
                favicon = Integer.toString(R.string.cmd_ray_start);
                break;
            case "Float":
                favicon = Integer.toString(R.string.gmd_directions_boat);
                break;
            case "Boolean":
                favicon = Integer.toString(R.string.gmd_check_box);
                break;
            // "End" above and "Serial End" here are separate cases with different icons, so the
            // "Serial " prefix decides which one a card shows.
            case "If Serial":
                favicon = Integer.toString(R.string.cmd_serial_port);
                break;
            case "Available":
                favicon = Integer.toString(R.string.cmd_code_tags_check);
                break;
            case "Begin":
                favicon = Integer.toString(R.string.cmd_flag_checkered);
                break;
            case "Serial End":
                favicon = Integer.toString(R.string.cmd_stop);
                break;
            case "Print":
                favicon = Integer.toString(R.string.cmd_printer);
                break;
            case "Read":
                favicon = Integer.toString(R.string.cmd_magnify);
                break;
            case "ReadInt":
                favicon = Integer.toString(R.string.cmd_read_int);
                break;
            case "ReadStr":
                favicon = Integer.toString(R.string.cmd_read_str);
                break;
            case "Timeout":
                favicon = Integer.toString(R.string.cmd_timer_sand_empty);
                break;
            // The fallback reuses the LED resource, so an unrecognised item looks exactly like a
            // real LED card instead of failing; a typo in a label therefore shows up only
            // visually.
            default:
                favicon = Integer.toString(R.string.fa_lightBulb);
                break;
        }
        return favicon;
    }

    /**
     * Same labels and fallback as getFavicon, but each branch turns the resource id into text
     * through ctx.getString, so the result follows the resources of the Context's current
     * configuration, such as its locale.
     */
    public static @NonNull
    String getHelpText(String item, Context ctx) {
        String helper;
        // ctx must be non-null on every branch, the default included, because each one calls
        // getString on it; a null item throws before any lookup.
        switch (item) {
            case "LED":
                helper = ctx.getString(R.string.helper_led);
                break;
            case "Generic Port":
                helper = ctx.getString(R.string.helper_generic_port);
                break;
            case "Delay":
                helper = ctx.getString(R.string.helper_delay);
                break;
            case "Millis":
                helper = ctx.getString(R.string.helper_millis);
                break;
            case "IR Sensor":
                helper = ctx.getString(R.string.helper_ir);
                break;
            case "LCD":
                helper = ctx.getString(R.string.helper_lcd);
                break;
            case "Mobilizer":
                helper = ctx.getString(R.string.helper_mobilizer);
                break;
            case "If":
                helper = ctx.getString(R.string.helper_if);
                break;
            case "While":
                helper = ctx.getString(R.string.helper_while);
                break;
            case "For":
                helper = ctx.getString(R.string.helper_for);
                break;
            case "Switch":
                helper = ctx.getString(R.string.helper_switch);
                break;
            case "Case":
                helper = ctx.getString(R.string.helper_case);
                break;
            case "Default":
                helper = ctx.getString(R.string.helper_default);
                break;
            case "Break":
                helper = ctx.getString(R.string.helper_break);
                break;
            case "Continue":
                helper = ctx.getString(R.string.helper_continue);
                break;
            case "Return":
                helper = ctx.getString(R.string.helper_return);
                break;
            case "Else..":
                helper = ctx.getString(R.string.helper_else);
                break;
            case "Else..If":
                helper = ctx.getString(R.string.helper_else_if);
                break;
            case "End":
                helper = ctx.getString(R.string.helper_end);
                break;
            case "Int":
                helper = ctx.getString(R.string.helper_int);
                break;
            case "String":
                helper = ctx.getString(R.string.helper_string);
                break;
            case "Long":
                helper = ctx.getString(R.string.helper_long);
                break;
            case "Float":
                helper = ctx.getString(R.string.helper_float);
                break;
            case "Boolean":
                helper = ctx.getString(R.string.boolean_label);
                break;
            case "If Serial":
                helper = ctx.getString(R.string.helper_if_serial);
                break;
            case "Available":
                helper = ctx.getString(R.string.helper_available);
                break;
            case "Begin":
                helper = ctx.getString(R.string.helper_begin);
                break;
            case "Serial End":
                helper = ctx.getString(R.string.helper_serial_end);
                break;
            case "Print":
                helper = ctx.getString(R.string.helper_print);
                break;
            case "Read":
                helper = ctx.getString(R.string.helper_read);
                break;
            case "ReadInt":
                helper = ctx.getString(R.string.helper_read_int);
                break;
            case "ReadStr":
                helper = ctx.getString(R.string.helper_read_str);
                break;
            case "Timeout":
                helper = ctx.getString(R.string.helper_timeout);
                break;
            // An unknown label returns the LED help text, so a missing case shows the wrong help
            // instead of raising an error; add new labels here and in getFavicon together.
            default:
                helper = ctx.getString(R.string.helper_led);
                break;
        }

        return helper;
    }
}
