package com.fennorix.orange;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * Compiling, on the toolchain archive stand-in and Debian's avr-gcc.
 */
@RunWith(RobolectricTestRunner.class)
public class CompileJobsTest extends WorkspaceSteps {

    /** Empty: refused. Unsaved: asks for a name first. Saved: compiles to a hex. */
    @Test
    public void compileSavedProject() throws Exception {
        openWorkspace(0);
        toLogicScreen();
        menu(R.id.compile_code);
        assertTrue(Host.dialogText().contains(master.getString(R.string.compile_empty_file)));
        ((AlertDialog) dialogWith(android.R.id.button1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        master.onBackPressed();
        idle();

        addComponent("LED", "D9");
        toLogicScreen();
        addBlinkCards();
        menu(R.id.compile_code);
        waitFor(() -> screen().contains(master.getString(R.string.compile_but_save)));
        saveAs("blink");
        // An edit after the save: compile saves again and compiles what it saved.
        addCard(R.id.timers_linearLayout, "Delay", d -> ((EditText) d.findViewById(R.id.delay_val)).setText("1"));
        menu(R.id.compile_code);
        assertTrue(terminal().contains(master.getString(R.string.compile_success)));
        String hex = new String(Files.readAllBytes(new File(master.getFilesDir(), "arduino/tmp/tmp.hex").toPath()));
        assertTrue(hex.startsWith(":") && hex.trim().endsWith(":00000001FF"));
    }

    /**
     * A quote typed into a Print card breaks the sketch: the terminal shows what avr-gcc says, also
     * when that is more than a pipe holds.
     */
    @Test
    public void compilerErrorsAreShown() throws Exception {
        openWorkspace(0);
        toLogicScreen();
        addCard(R.id.communication_linearLayout, "Print", d -> ((EditText) d.findViewById(R.id.serial_line_to_print)).setText("say \"hi\""));
        String longLine = "\"" + new String(new char[4000]).replace('\0', 'x');
        for (int i = 0; i < 6; i++)
            addCard(R.id.communication_linearLayout, "Print", d -> ((EditText) d.findViewById(R.id.serial_line_to_print)).setText(longLine));
        menu(R.id.save_code);
        saveAs("talk");
        menu(R.id.compile_code);
        String terminal = terminal();
        assertTrue(terminal.contains("error:") && terminal.contains("Serial.print(\"say \"hi\"\");"));
        assertTrue(terminal.endsWith(master.getString(R.string.compile_failed)));
        assertFalse(new File(master.getFilesDir(), "arduino/tmp/tmp.hex").exists());
    }

    /** The terminal's text once its refresh (every 500 ms) has run. */
    String terminal() {
        for (int i = 0; i < 20; i++)
            later();
        return ((TextView) dialogWith(R.id.terminal_output_window).findViewById(R.id.terminal_output_window)).getText().toString();
    }
}
