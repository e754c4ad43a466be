/*
 * Robolectric tests that drive the workspace as a user does: launcher, login screen, direct login,
 * then MasterActivity with its board chooser. The controller field always holds the workspace the
 * latest helper opened, and the tests pause, stop, recreate or rebuild it through that field.
 * Board choice, the open configurator dialog (bsDialog) and connection state live in
 * MasterActivity statics that outlive any one activity. That is why openWorkspace resets
 * boardSelected and the croutons, and why the restore test clears the rest by hand. The main
 * looper is paused, so idle, frames and waitFor decide how far its clock moves and when posted or
 * background work is seen.
 */
package com.fennorix.orange;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.physicaloid.lib.Boards;
import com.physicaloid.lib.Physicaloid;
import com.shawnlin.numberpicker.NumberPicker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Board choice, first run, components, and unsaved work and restore, run as a user runs them:
 * launcher, direct login, workspace.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceJobsTest {

    /**
     * Gives the permissions grant, the files dir, and through its shadow the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openWorkspace and replaced by the restore test; recreate and destroy act on whichever
     * activity it holds.
     */
    private ActivityController<MasterActivity> controller;

    @Test
    public void choosingABoardSetsItsTargetsPinsAndDrawer() {
        // With arduino/tmp present and no archive placed, no setup dialog is shown and the latest
        // dialog is the board chooser.
        new File(app.getFilesDir(), "arduino/tmp").mkdirs();
        MasterActivity m = openWorkspace();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ((NumberPicker) chooser.findViewById(R.id.boards_picker)).setValue(3);
        // Picker value 3 gives Nano328: the board line, drawer title, makeBoard "nano328" and
        // ARDUINO_NANO_328 all follow from this one tap.
        chooser.findViewById(R.id.board_picker_btn).performClick();
        idle();

        assertFalse(chooser.isShowing());
        assertTrue(screen(m).contains("Board type: Nano328"));
        assertEquals("Board: Nano328", ((NavigationView) m.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.chosen_board).getTitle().toString());
        // Board choice lands in statics, so it stays visible after the activity is gone.
        assertEquals("nano328", MasterActivity.makeBoard);
        assertEquals(Boards.ARDUINO_NANO_328, MasterActivity.physicaloidBoard);
        List<String> pins = offeredPins(m);
        assertTrue(pins.contains("D21") && pins.contains("A7"));
        // The Nano offers up to D21 and A7; D22 and A8 must be absent, which bounds the pin list
        // at both ends.
        assertFalse(pins.contains("D22") || pins.contains("A8"));
    }

    @Test
    public void firstRunUnpacksTheToolchainThenWelcomesAndStartsTheTour() throws Exception {
        // An archive in place and no arduino folder beforehand make the workspace run first-run
        // setup.
        Host.placeArchive();
        MasterActivity m = openWorkspace();
        Dialog setup = null;
        // Every shown dialog is searched, since the setup dialog need not be the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (Host.screenText(d.getWindow().getDecorView()).startsWith("Setting up Orange"))
                setup = d;
        assertNotNull(setup);
        // A one-element array lets the lambda keep the intent it found, because captured locals
        // must be effectively final.
        Intent[] welcome = new Intent[1];
        // Unpacking runs in the background; the workspace starts the welcome screen only once it
        // has finished.
        waitFor(() -> (welcome[0] = shadowOf(m).getNextStartedActivity()) != null);

        assertEquals(MaterialWelcomeActivity.class.getName(), welcome[0].getComponent().getClassName());
        assertFalse(setup.isShowing());
        // Unpacking must leave make executable and put a Makefile in tmp.
        assertTrue(new File(m.getFilesDir(), "arduino/avr/bin/make").canExecute());
        assertTrue(new File(m.getFilesDir(), "arduino/tmp/Makefile").isFile());

        MaterialWelcomeActivity w = Robolectric.buildActivity(MaterialWelcomeActivity.class, welcome[0]).setup().get();
        assertTrue(screen(w).startsWith("Welcome!"));
        ArrayList<View> button = new ArrayList<>();
        w.getWindow().getDecorView().findViewsWithText(button, "Get started", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        assertTrue(w.isFinishing());
        // Activities built apart do not pass results to each other, so the welcome screen's result
        // code is handed back to the workspace by hand.
        shadowOf(m).receiveResult(welcome[0], shadowOf(w).getResultCode(), null);
        idle();

        assertTrue(Host.dialogText().startsWith("All set!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        // The tour begins with a popup tip on the components panel.
        assertEquals("Tap here to open the components\n", Host.screenText(tip.getContentView()));

        // Setup is over, so its progress polling has stopped: a closed workspace leaves nothing
        // to run on the main thread.
        controller.pause().stop().destroy();
        // Ten seconds of looper time would run any periodic task at least once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // ZERO means nothing is left on the queue; a leftover polling task would report the time
        // it is due.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aComponentTakesItsPinsAndDeletingItFreesThem() {
        MasterActivity m = workspaceWithBoard(0);
        openConfigurator(m);
        MasterActivity.bsDialog.findViewById(R.id.component_help_btn).performClick();
        idle();
        // The help dialog shows the component's name and its description.
        assertTrue(Host.dialogText().contains("LED\nLED: a light on one pin that you can turn on and off.\n"));
        // Cancelled so the later dialog checks see only the configurator's own dialogs.
        ShadowDialog.getLatestDialog().cancel();
        MasterActivity.bsDialog.findViewById(R.id.component_add_btn).performClick();
        // Adding before any pin is chosen is refused with a toast, and the configurator stays
        // open.
        assertEquals("Houston, we have a problem: the card is not complete yet.", ShadowToast.getTextOfLatestToast());
        choosePin(0, "D13");
        MasterActivity.bsDialog.findViewById(R.id.component_add_btn).performClick();
        idle();

        assertFalse(MasterActivity.bsDialog.isShowing());
        assertTrue(screen(m).contains("LED\nOutput\n[D13]\n"));
        // A pin in use is no longer offered to the next component.
        assertFalse(offeredPins(m).contains("D13"));

        GridView dropZone = m.findViewById(R.id.drop_zone_gridView);
        // Tapping the first card opens its dialog, listing the pin and a Delete action.
        dropZone.performItemClick(dropZone.getChildAt(0), 0, 0);
        idle();
        assertTrue(Host.dialogText().contains("LED\n[D13]\nDelete"));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_delete).performClick();
        idle();
        assertEquals(View.VISIBLE, m.findViewById(R.id.no_component_added_textView).getVisibility());
        // Deleting the card returns D13 to the offered pins.
        assertTrue(offeredPins(m).contains("D13"));
    }

    @Test
    public void backCollapsesThePanelThenPopsThenAsksToSave() throws Exception {
        MasterActivity m = workspaceWithBoard(0);
        add(m, "D13");
        SlidingUpPanelLayout panel = m.findViewById(R.id.sliding_layout);
        m.findViewById(R.id.component_chooser_title).performClick();
        // The panel moves only as frames are drawn, so anchoring needs frames before the state is
        // read.
        frames(m);
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, panel.getPanelState());
        m.onBackPressed();
        frames(m);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        // The first back only collapses the panel; no save dialog appears yet.
        assertEquals("", Host.dialogText());

        m.findViewById(R.id.fab).performClick();
        // The logic screen sorts its cards in the background and is ready only once its progress
        // bar is gone.
        waitFor(() -> logicScreenReady(m));
        m.onBackPressed();
        idle();
        // The second back leaves the logic screen and returns to the setup screen.
        assertNull(m.findViewById(R.id.logic_drop_zone));
        assertNotNull(m.findViewById(R.id.drop_zone_gridView));

        m.onBackPressed();
        // Button order is Cancel (neutral), No (negative), Yes (positive).
        assertEquals("Unsaved changes\nDo you want to save your changes?\nCancel\nNo\nYes\n", Host.dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("", Host.dialogText());
        // Cancel closes the dialog and keeps the workspace open.
        assertFalse(m.isFinishing());
        m.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // No leaves without saving.
        assertTrue(m.isFinishing());
    }

    @Test
    public void yesOnBackSavesTheProjectAndLeaves() throws Exception {
        MasterActivity m = workspaceWithBoard(0);
        add(m, "D13");
        m.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The name prompt is a framework AlertDialog, not the support one the save question uses,
        // hence the different cast.
        android.app.AlertDialog name = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.dialogText().startsWith("Project name"));
        ((EditText) name.findViewById(R.id.new_filename)).setText("blink");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving runs in the background; the workspace finishes only after the file is written.
        waitFor(m::isFinishing);
        assertTrue(new File(m.getExternalFilesDir(null), "blink.lmf").isFile());
    }

    @Test
    public void leavingTheScreenCachesTheProjectWithoutDeletedComponents() throws Exception {
        MasterActivity m = workspaceWithBoard(0);
        add(m, "D13");
        add(m, "D12");
        GridView dropZone = m.findViewById(R.id.drop_zone_gridView);
        dropZone.performItemClick(dropZone.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_delete).performClick();
        // Pausing and stopping writes the cache, after the first card (D13) was deleted.
        controller.pause().stop();

        File[] cached = new File(m.getFilesDir(), "arduino/tmp/_1").listFiles();
        // _1 holds one file per component, so only the D12 LED is left.
        assertEquals(1, cached.length);
        assertTrue(new String(Files.readAllBytes(cached[0].toPath())).contains("D12"));
        String sketch = new String(Files.readAllBytes(new File(m.getFilesDir(), "arduino/tmp/tmp.ino").toPath()));
        // The cached sketch declares the LED on pin 12 and has no assignment to 13.
        assertTrue(sketch.matches("(?s).*int led\\d+ = 12;.*") && !sketch.contains("= 13;"));
    }

    @Test
    public void rotationKeepsTheSetupScreenAndItsPins() throws Exception {
        MasterActivity m = workspaceWithBoard(0);
        add(m, "D13");
        // Earlier croutons would queue ahead of the save message, and the paused clock never moves
        // them on.
        Crouton.cancelAllCroutons();
        shadowOf(m).clickMenuItem(R.id.save_config);
        idle();
        android.app.AlertDialog name = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.new_filename)).setText("blink");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A final copy for the lambda, since m is reassigned after recreate.
        MasterActivity before = m;
        waitFor(() -> screen(before).contains(before.getString(R.string.save_success)));
        // recreate stands for a rotation: state is saved and a new MasterActivity instance is
        // built.
        controller.recreate();
        // The old instance is now stale; all later checks must use the new one.
        m = controller.get();
        idle();

        assertNotNull(m.findViewById(R.id.drop_zone_gridView));
        assertTrue(screen(m).contains("LED\nOutput\n[D13]\n"));
        assertFalse(offeredPins(m).contains("D13"));
        GridView dropZone = m.findViewById(R.id.drop_zone_gridView);
        dropZone.performItemClick(dropZone.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_delete).performClick();
        // The pin freed by the delete can be taken again after the rotation.
        add(m, "D13");
        assertTrue(screen(m).contains("LED\nOutput\n[D13]\n"));

        // The project keeps its name: save asks for none and saves at once.
        Crouton.cancelAllCroutons();
        shadowOf(m).clickMenuItem(R.id.save_config);
        // A name kept across the rotation means no name prompt.
        assertFalse(Host.dialogText().startsWith("Project name"));
        MasterActivity after = m;
        waitFor(() -> screen(after).contains(after.getString(R.string.save_success)));
    }

    @Test
    public void rotationKeepsCardsTerminalLogAndBoard() throws Exception {
        MasterActivity m = workspaceWithBoard(3);
        add(m, "D13");
        m.findViewById(R.id.fab).performClick();
        waitFor(() -> logicScreenReady(m));
        AdapterView<?> shelf = m.findViewById(R.id.dropped_components_linearLayout);
        shelf.performItemClick(shelf.getChildAt(0), 0, 0);
        // Turn on is chosen on the LED's logic card before it is added.
        MasterActivity.bsDialog.findViewById(R.id.led_on).performClick();
        MasterActivity.bsDialog.findViewById(R.id.logic_add_btn).performClick();
        Physicaloid.attachBoard();
        // The attach broadcast makes the workspace open the connection to the board attached just
        // before.
        m.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
        // Sent before the rotation, so the terminal log must carry it across.
        Physicaloid.boardSends("hello from the board".getBytes());
        controller.recreate();
        // Detached after recreation, so the new instance finds no connection to reopen.
        Physicaloid.detachBoard();
        MasterActivity r = controller.get();
        waitFor(() -> logicScreenReady(r));

        String screen = screen(r);
        assertTrue(screen.contains("LED\nTurn on\n[D13]\n") && screen.contains("LED\nOutput\n[D13]\n"));
        assertTrue(screen.contains("The screen was rotated, so the board connection was closed."));
        assertEquals("Board: Nano328", ((NavigationView) r.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.chosen_board).getTitle().toString());
        assertEquals("nano328", MasterActivity.makeBoard);
        shadowOf(r).clickMenuItem(R.id.show_terminal);
        idle();
        // The terminal shows the board, 9600, Disconnected, then the log kept from before the
        // rotation.
        assertTrue(Host.dialogText().contains("Nano328\n9600\nDisconnected\nhello from the board\n"));

        // Back leaves only the setup screen, and the unsaved work still asks to be saved.
        ShadowDialog.getLatestDialog().dismiss();
        r.onBackPressed();
        idle();
        assertNull(r.findViewById(R.id.logic_drop_zone));
        assertNotNull(r.findViewById(R.id.drop_zone_gridView));
        r.onBackPressed();
        assertTrue(Host.dialogText().startsWith("Unsaved changes\n"));
    }

    @Test
    public void restoreAfterTheProcessWasKilledKeepsBoardPinsAndClosesTheConnection() {
        MasterActivity m = workspaceWithBoard(3);
        add(m, "D13");
        Physicaloid.attachBoard();
        m.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
        Bundle saved = new Bundle();
        // State is saved into the bundle before destroy, as the system does before killing a
        // process.
        controller.pause().stop().saveInstanceState(saved).destroy();
        Physicaloid.detachBoard();
        // A new process has only the saved state: the statics that a board choice and a running
        // workspace set are back at their defaults.
        Parcel parcel = Parcel.obtain();
        // The parcel round trip keeps only what survives marshalling, as a new process would get.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        saved = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader lets the bundle unmarshal MasterActivity's own parcelable values.
        saved.setClassLoader(MasterActivity.class.getClassLoader());
        MasterActivity.selectedBoard = 0;
        MasterActivity.makeBoard = null;
        MasterActivity.physicaloidBoard = null;
        MasterActivity.portManager = null;
        MasterActivity.serialManager = null;
        // setup(saved) hands the bundle to the new activity's restore path.
        controller = Robolectric.buildActivity(MasterActivity.class, m.getIntent()).setup(saved);
        MasterActivity r = controller.get();
        idle();

        assertTrue(screen(r).contains("LED\nOutput\n[D13]\n"));
        assertTrue(screen(r).contains("The screen was rotated, so the board connection was closed."));
        assertEquals("Board: Nano328", ((NavigationView) r.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.chosen_board).getTitle().toString());
        assertEquals("nano328", MasterActivity.makeBoard);
        assertEquals(Boards.ARDUINO_NANO_328, MasterActivity.physicaloidBoard);
        List<String> pins = offeredPins(r);
        assertTrue(pins.contains("D21") && pins.contains("A7"));
        // D13 stays taken once restored from the bundle alone.
        assertFalse(pins.contains("D13"));
    }

    /**
     * Launcher, login screen, direct login, workspace; a fresh process has no board chosen and no
     * message queued.
     */
    private MasterActivity openWorkspace() {
        // Write permission is granted up front, so no permission request comes between login and
        // the workspace.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reset so every workspace shows the board chooser again, even after an earlier test chose
        // a board.
        MasterActivity.boardSelected = false;
        // Croutons left from earlier tests would block new messages.
        Crouton.cancelAllCroutons();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        login.findViewById(R.id.direct_login_button).performClick();
        // The workspace is built from the intent the direct login started.
        controller = Robolectric.buildActivity(MasterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // Lets the board chooser, or the setup dialog on first run, come up before the caller
        // looks.
        idle();
        return controller.get();
    }

    /**
     * The workspace of an app whose toolchain was unpacked on an earlier run, with a board chosen.
     */
    private MasterActivity workspaceWithBoard(int board) {
        new File(app.getFilesDir(), "arduino/tmp").mkdirs();
        MasterActivity m = openWorkspace();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((NumberPicker) chooser.findViewById(R.id.boards_picker)).setValue(board);
        chooser.findViewById(R.id.board_picker_btn).performClick();
        idle();
        return m;
    }

    /** Taps the LED in the rack. */
    private void openConfigurator(MasterActivity m) {
        GridView rack = m.findViewById(R.id.component_chooser_gridView);
        // The LED is the rack's first item, so the tests depend on it staying first.
        rack.performItemClick(rack.getChildAt(0), 0, 0);
        idle();
    }

    private Spinner pinSpinner(int pin) {
        ViewGroup rows = MasterActivity.bsDialog.findViewById(R.id.port_configurator);
        // Each row of port_configurator is one pin, and its spinner is the row's second child.
        return (Spinner) ((ViewGroup) rows.getChildAt(pin)).getChildAt(1);
    }

    @SuppressWarnings("unchecked")
    private void choosePin(int pin, String port) {
        Spinner spinner = pinSpinner(pin);
        // The port must be in the adapter; getPosition returns -1 for a port not offered. false
        // skips animation.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(port), false);
        idle();
    }

    private void add(MasterActivity m, String port) {
        openConfigurator(m);
        choosePin(0, port);
        MasterActivity.bsDialog.findViewById(R.id.component_add_btn).performClick();
        idle();
    }

    /** The pins the LED configurator offers; closed again with its cancel button. */
    private List<String> offeredPins(MasterActivity m) {
        openConfigurator(m);
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) pinSpinner(0).getAdapter();
        List<String> pins = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            pins.add((String) adapter.getItem(i));
        // The reset button closes the configurator, so reading the pins does not leave the dialog
        // open.
        MasterActivity.bsDialog.findViewById(R.id.component_reset_btn).performClick();
        return pins;
    }

    private static boolean logicScreenReady(MasterActivity m) {
        View sorting = m.findViewById(R.id.sorting_cards_progress_bar);
        // A null bar means the logic screen is not inflated yet, which counts as not ready.
        return sorting != null && sorting.getVisibility() == View.GONE;
    }

    private static String screen(android.app.Activity activity) {
        return Host.screenText(activity.getWindow().getDecorView());
    }

    private static void idle() {
        // 50 ms runs what is posted now or due soon; longer delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The screen's frames, which move the sliding panel. */
    private static void frames(MasterActivity m) {
        // Drawing the decor view into a bitmap drives the panel's scroll animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 50 frames of 20 ms move the clock one second, enough for the panel to settle.
        for (int i = 0; i < 50; i++) {
            m.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Background work (AsyncTask): idles the main thread until done, at most 60 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 60 s limit is wall-clock time, since background threads run on real time.
        long end = System.currentTimeMillis() + 60000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            // Sleeping gives background threads time to post their results.
            Thread.sleep(20);
            // Runs what those threads posted, such as AsyncTask completions.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // ok holds the last check, so a timeout fails here and a late success passes.
        assertTrue(ok);
    }
}
