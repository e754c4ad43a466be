/*
 * Drives the app through Robolectric as a user would, to check uploading a sketch to a USB board,
 * the serial terminal's status and data, interstitial ads while unlicensed, and the usage events
 * logged under the Answers tag. Each test starts from workspace(), which places the toolchain
 * archive, resets the MasterActivity statics it depends on, launches the activity and picks the
 * board in the chooser. The upload tests build on savedProjectOnLogicScreen(), which adds an LED,
 * opens the logic screen and saves the project as blink. Results are read back as text: terminal()
 * lets the terminal refresh run, and events() joins the logged event messages.
 */
package com.fennorix.orange;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.physicaloid.lib.Physicaloid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upload, the serial terminal, ads and usage events, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    /**
     * The board is put on the cable and the attach broadcast sent before the FAB tap, so the
     * upload finds a board.
     */
    @Test
    public void uploadSendsTheHexToTheBoardWithProgress() throws Exception {
        MasterActivity master = savedProjectOnLogicScreen();
        Physicaloid.attachBoard();
        master.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // Idling the main looper delivers the attach broadcast before the upload is started.
        idle();

        master.findViewById(R.id.fab).performClick();
        String terminal = terminal();

        // (?s) lets .* cross newlines, so the pattern requires these messages in this order:
        // compiled, upload started, one or more dots of progress, then upload complete.
        assertTrue(terminal, terminal.matches("(?s).*Compiled successfully.*Starting upload…\\s*Uploading\\s*\\.+\\s*Upload complete.*"));
        assertTrue(Physicaloid.boardProgram().length > 0);
        // The success event carries the project's counts: the one LED and no logic cards.
        assertTrue(events().contains("Upload Success {Component Count=1, Logic Cards=0}"));
    }

    // The upload's missing board, and the usage events for both results.
    @Test
    public void uploadWithoutBoardIsReportedAndLogged() throws Exception {
        // Same saved project, but the board is taken away and no attach broadcast is sent.
        MasterActivity master = savedProjectOnLogicScreen();
        // No board on the cable.
        Physicaloid.detachBoard();

        // Upload is started through the screen fragment's menu handler instead of the FAB.
        screen(master).onOptionsItemSelected(new RoboMenuItem(R.id.upload_code));

        assertTrue(terminal().matches("(?s).*Upload failed\\s*No board found. Connect a board and try again.*"));
        String events = events();
        // Compiling still succeeds and is logged; only the upload step fails, and its event
        // carries the error from opening the device.
        assertTrue(events, events.contains("Compile success {Component Count=1, Logic Cards=0}"));
        assertTrue(events, events.contains("Upload failed {Component Count=1, Logic Cards=0, Error Msg=OPEN_DEVICE: cannot open device}"));
    }

    @Test
    public void terminalShowsStatusAndTheBoardsSerialData() throws Exception {
        MasterActivity master = workspace();
        screen(master).onOptionsItemSelected(new RoboMenuItem(R.id.show_terminal));
        String before = terminal();
        // With no board attached the terminal lists, in order, the unsaved project name, the
        // session start, the board, the baud rate and Disconnected.
        assertTrue(before, before.startsWith("Untitled\n" + MasterActivity.sessionStart + "\nUno\n9600\nDisconnected\n"));

        Physicaloid.attachBoard();
        master.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // Bytes the board sends show up after the Connected status.
        Physicaloid.boardSends("hello from the board".getBytes());
        String attached = terminal();
        assertTrue(attached, attached.contains("Connected\nhello from the board"));

        Physicaloid.detachBoard();
        master.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertTrue(terminal().contains("Disconnected"));
        // The detach is checked on the board side as well: its baud rate reads 0.
        assertEquals(0, Physicaloid.boardBaudrate());
    }

    @Test
    public void adsAreRequestedWhileUnlicensed() throws Exception {
        MasterActivity master = workspace();
        // Starting the workspace leaves the ad failure count at exactly one.
        assertEquals(1, MasterActivity.adFailureCount);
        addLed(master);
        screen(master).onOptionsItemSelected(new RoboMenuItem(R.id.build_logic));
        idle();
        // Building the logic screen shows a cover dialog; its closing means the cards are in
        // place.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        screen(master).onOptionsItemSelected(new RoboMenuItem(R.id.compile_code));
        // One compile while unlicensed logs one interstitial request.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        // Nothing in the app reaches the licensed state yet (getTheBasicsDone clears it); it is
        // set here only to see that the interstitial waits on it.
        MasterActivity.isLicensed = true;
        try {
            screen(master).onOptionsItemSelected(new RoboMenuItem(R.id.compile_code));
        } finally {
            MasterActivity.isLicensed = false;
        }
        // Still one: the compile made while licensed requested no interstitial.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    /**
     * A workspace after the first run, with the Uno chosen in the board chooser.
     */
    static MasterActivity workspace() throws Exception {
        // The archive must be in place first, so the first-run setup finds the toolchain to
        // unpack.
        Host.placeArchive();
        // The app's statics as a fresh process has them: no board chosen, no project named.
        MasterActivity.boardSelected = false;
        MasterActivity.title = null;
        // Granting storage beforehand keeps a permission prompt from standing between launch and
        // the board chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.board_picker_btn).performClick();
        // The first-run dialog closes into the welcome screen once the toolchain is unpacked.
        waitFor(() -> shadowOf(master).peekNextStartedActivity() != null);
        // The welcome screen's intent is only peeked, so it stays queued for the caller.
        return master;
    }

    /**
     * Builds the state the upload tests need: one LED, the logic screen, and a project saved as
     * blink.
     */
    private static MasterActivity savedProjectOnLogicScreen() throws Exception {
        MasterActivity master = workspace();
        addLed(master);
        screen(master).onOptionsItemSelected(new RoboMenuItem(R.id.build_logic));
        idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen(master).onOptionsItemSelected(new RoboMenuItem(R.id.save_code));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.new_filename)).setText("blink");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving completes later, so the test polls until the file manager reports the project
        // saved.
        waitFor(() -> MasterActivity.fileManager.getSavedState());
        return master;
    }

    /**
     * Taps the first entry of the component chooser, sets the first pin row's spinner to its
     * fourth entry and adds the component; idling after each step lets the bottom sheet handle its
     * posted work.
     */
    private static void addLed(MasterActivity master) {
        ((GridView) master.findViewById(R.id.component_chooser_gridView)).performItemClick(null, 0, 0);
        idle();
        // The pin spinner is the second child of the first row in the port configurator.
        ViewGroup pinRow = (ViewGroup) ((ViewGroup) MasterActivity.bsDialog.findViewById(R.id.port_configurator)).getChildAt(0);
        ((Spinner) pinRow.getChildAt(1)).setSelection(3);
        idle();
        MasterActivity.bsDialog.findViewById(R.id.component_add_btn).performClick();
        idle();
    }

    /**
     * The fragment in vantage_point handles the menu items, so the tests call its
     * onOptionsItemSelected directly.
     */
    private static Fragment screen(MasterActivity master) {
        return master.getFragmentManager().findFragmentById(R.id.vantage_point);
    }

    /**
     * What the terminal shows once its refresh has run.
     */
    private static String terminal() {
        // One second of looper time covers the terminal's refresh, which runs every 500 ms, at
        // least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Host.dialogText();
    }

    private static String events() {
        StringBuilder events = new StringBuilder();
        // Joining the Answers messages one a line lets the tests search all events with contains.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers"))
            events.append(item.msg).append('\n');
        return events.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 600 times at 100 ms, about a minute, idling the main looper between checks
        // so posted work comes through.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        // The final check fails the test when the condition never held within the limit.
        assertTrue(condition.getAsBoolean());
    }
}
