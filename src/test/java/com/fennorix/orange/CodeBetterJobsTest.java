/*
 * Checks how the Code Better screen is reached and left: from the drawer item, from the terminal's
 * send button, and after a save made with forceQuit. Watched subclasses CodeBetterActivity to
 * record a call to finishAffinity, and codeBetter() first checks that the started intent names
 * CodeBetterActivity, then builds Watched from it so back can be observed. workspace() marks the
 * toolchain as unpacked and resets boardSelected, so each test starts at the board chooser.
 */
package com.fennorix.orange;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Code Better: opened from the drawer and the terminal; after a save with forceQuit, leaving
 * it closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeBetterJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Tells leaving the screen (finish) from closing the whole app (finishAffinity). */
    public static class Watched extends CodeBetterActivity {
        /**
         * Set only by finishAffinity, so it stays false when back merely finishes this screen.
         */
        boolean closedApp;

        @Override
        public void finishAffinity() {
            closedApp = true;
            // Calls through, so the screen closes as it normally would.
            super.finishAffinity();
        }
    }

    private Watched codeBetter(Intent intent) {
        // Checked before setClass replaces the component with Watched; the intent's extras,
        // forceQuit among them, go along unchanged.
        assertEquals(CodeBetterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Watched.class, intent.setClass(app, Watched.class)).setup().get();
    }

    private MasterActivity workspace() {
        // An existing arduino folder makes the toolchain count as unpacked, so no first-run setup
        // starts.
        new File(app.getFilesDir(), "arduino").mkdirs();
        // A fresh start asks for the board; the flag outlives earlier tests in this JVM.
        MasterActivity.boardSelected = false;
        return Robolectric.buildActivity(MasterActivity.class, new Intent()).setup().get();
    }

    @Test
    public void drawerAndTerminalOpenCodeBetterAndBackLeavesIt() {
        MasterActivity master = workspace();
        // The drawer item is passed to the navigation listener as a tap on it would be.
        master.onNavigationItemSelected(((NavigationView) master.findViewById(R.id.nav_view)).getMenu().findItem(R.id.drawer_code_better));
        Watched screen = codeBetter(shadowOf(master).getNextStartedActivity());
        assertTrue(Host.screenText(screen.getWindow().getDecorView()).contains("Code Better"));
        screen.onBackPressed();
        // Without forceQuit, back finishes only this screen.
        assertTrue(screen.isFinishing());
        assertFalse(screen.closedApp);

        MasterActivity.termManager.showTerminal(master);
        // The terminal's send button starts Code Better too.
        ShadowDialog.getLatestDialog().findViewById(R.id.terminal_send).performClick();
        codeBetter(shadowOf(master).getNextStartedActivity());
    }

    @Test
    public void saveWithForceQuitOpensCodeBetterThatClosesTheApp() throws Exception {
        MasterActivity master = workspace();
        // Picks a board to close the chooser before the save is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.board_picker_btn).performClick();
        MasterActivity.fileManager.saveFilePathCheck(false, false, master, true);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.new_filename)).setText("Blink");
        ((android.app.AlertDialog) name).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save completes later: poll up to 600 times at 100 ms, idling the looper, until an
        // activity is started.
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(master).getNextStartedActivity();
        }
        // The project is written to the app's external files folder under the typed name with
        // .lmf, and the workspace itself is finishing.
        assertTrue(new File(master.getExternalFilesDir(null), "Blink.lmf").exists());
        assertTrue(master.isFinishing());
        Watched screen = codeBetter(next);
        screen.onBackPressed();
        // Opened with forceQuit, back closes the whole task through finishAffinity.
        assertTrue(screen.closedApp);
    }
}
