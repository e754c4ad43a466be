package com.fennorix.orange;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.fennorix.orange.managers.ComponentManager;
import com.fennorix.orange.managers.LogicManager;
import com.shawnlin.numberpicker.NumberPicker;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does in the workspace, for the project-file and compile job tests.
 */
abstract class WorkspaceSteps {

    ActivityController<MasterActivity> workspace;
    MasterActivity master;

    /** Launcher, direct login, workspace; waits for the first run's unpacking, then picks the board. */
    void openWorkspace(int board) throws Exception {
        Host.placeArchive();
        // As in a fresh process: these statics outlive a test here, and a crouton left showing
        // by an earlier test would hold Crouton's queue.
        MasterActivity.boardSelected = false;
        Crouton.cancelAllCroutons();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        login.findViewById(R.id.direct_login_button).performClick();
        workspace = Robolectric.buildActivity(MasterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        master = workspace.get();
        waitFor(() -> dialogWith(R.id.first_run_progress_bar_a) == null);
        Dialog chooser = dialogWith(R.id.board_picker_btn);
        ((NumberPicker) chooser.findViewById(R.id.boards_picker)).setValue(board);
        chooser.findViewById(R.id.board_picker_btn).performClick();
        idle();
    }

    /** Picks a component on the setup screen, sets its pins and adds it. */
    void addComponent(String title, String... pins) {
        AdapterView<?> rack = master.findViewById(R.id.component_chooser_gridView);
        rack.performItemClick(null, indexOf(rack.getAdapter(), title), 0);
        later();
        ViewGroup sheet = (ViewGroup) MasterActivity.bsDialog.findViewById(R.id.port_configurator);
        int pin = 0;
        for (View spinner : views(sheet, Spinner.class)) {
            ((Spinner) spinner).setSelection(indexOf(((Spinner) spinner).getAdapter(), pins[pin++]), false);
            later();
        }
        MasterActivity.bsDialog.findViewById(R.id.component_add_btn).performClick();
        idle();
    }

    /** From the setup screen to the logic screen by the floating button. */
    void toLogicScreen() {
        master.findViewById(R.id.fab).performClick();
        waitFor(() -> master.findViewById(R.id.timers_linearLayout) != null
                && ((AdapterView<?>) master.findViewById(R.id.timers_linearLayout)).getAdapter() != null);
    }

    /** Picks a card from a shelf of the logic screen, lets configure fill its panel and adds it. */
    void addCard(int shelf, String title, Consumer<Dialog> configure) {
        AdapterView<?> rack = master.findViewById(shelf);
        rack.performItemClick(null, indexOf(rack.getAdapter(), title), 0);
        idle();
        configure.accept(MasterActivity.bsDialog);
        idle();
        MasterActivity.bsDialog.findViewById(R.id.logic_add_btn).performClick();
        idle();
    }

    /** Logic cards for blink: LED on, wait, LED off, wait. */
    void addBlinkCards() {
        addCard(R.id.dropped_components_linearLayout, "LED", d -> d.findViewById(R.id.led_on).performClick());
        addCard(R.id.timers_linearLayout, "Delay", d -> ((EditText) d.findViewById(R.id.delay_val)).setText("0.5"));
        addCard(R.id.dropped_components_linearLayout, "LED", d -> d.findViewById(R.id.led_off).performClick());
        addCard(R.id.timers_linearLayout, "Delay", d -> ((EditText) d.findViewById(R.id.delay_val)).setText("0.5"));
    }

    void menu(int item) {
        shadowOf(master).clickMenuItem(item);
        idle();
    }

    /** Types name into the project name dialog and presses OK. */
    void nameProject(String name) {
        Dialog dialog = dialogWith(R.id.new_filename);
        ((EditText) dialog.findViewById(R.id.new_filename)).setText(name);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Names the project in the dialog and waits for the save to finish. */
    void saveAs(String name) {
        // The message of an earlier save would still be up: the host's clock does not run.
        Crouton.cancelAllCroutons();
        nameProject(name);
        waitFor(() -> screen().contains(master.getString(R.string.save_success)) && saved(name).exists());
    }

    File saved(String name) {
        return new File(master.getExternalFilesDir(null), name + ".lmf");
    }

    String screen() {
        return Host.screenText(master.getWindow().getDecorView());
    }

    /** The showing dialog that holds the view id, or null. */
    static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(id) != null)
                return dialog;
        return null;
    }

    static int indexOf(Adapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String title = item instanceof ComponentManager ? ((ComponentManager) item).getTitle()
                    : item instanceof LogicManager ? ((LogicManager) item).getLogicTitle() : String.valueOf(item);
            if (title.equals(text))
                return i;
        }
        throw new AssertionError(text + " not offered");
    }

    static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the shown crouton time out so the next one in the queue appears. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Background work (AsyncTask, the compile) runs on real threads: sleep and idle until done. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            later();
        }
        assertTrue(done.getAsBoolean());
    }
}
