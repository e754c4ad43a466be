/*
 * Runs the logic screen as a user does: toLogicScreenWithLedOnD12() goes from the launcher through
 * direct login and the board chooser, adds an LED on pin D12 and opens the logic screen with the
 * FAB. The tests then add cards from the shelves through the bottom sheet held in
 * MasterActivity.bsDialog, reorder and remove them in the drag-sort drop zone, and show, copy and
 * share the generated sketch. Screen contents are compared as text read through Host.screenText
 * with the icon glyphs stripped. MasterActivity's statics are shared by all tests in the JVM, so
 * tearDown resets the licence flag and the spinner property after each test.
 */
package com.fennorix.orange;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logic cards and showing the code, run as a user does: launcher, direct login, board chooser,
 * an LED on the setup screen, the FAB to the logic screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicJobsTest {

    /**
     * Kept so a test can pause and resume the workspace activity.
     */
    private ActivityController<MasterActivity> workspace;
    private MasterActivity master;

    @Test
    public void logicCardsAreAddedConfiguredReorderedAndRemoved() throws Exception {
        toLogicScreenWithLedOnD12();
        // Back on the screen after leaving it, the panel has one listener, not one for each visit.
        workspace.pause().resume();
        sorted();
        View panel = master.getFragmentManager().findFragmentById(R.id.vantage_point).getView();
        // The sliding panel's private listener list is read by reflection; one entry means resume
        // did not register another.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(panel, "mPanelSlideListeners")).size());
        // Unbalanced cards are reported by the balance engines of the licensed edition.
        MasterActivity.isLicensed = true;
        tapCard(R.id.timers_linearLayout, 0);                      // Delay, left empty
        // Adding the empty Delay is refused with a toast, and nothing reaches globalComponents.
        MasterActivity.bsDialog.findViewById(R.id.logic_add_btn).performClick();
        assertEquals("Houston, we have a problem: the card is not complete yet.", ShadowToast.getTextOfLatestToast());
        assertTrue(MasterActivity.globalComponents.isEmpty());
        ((EditText) MasterActivity.bsDialog.findViewById(R.id.delay_val)).setText("0.5");
        // Once it has a value, the Delay is added.
        add();
        tapCard(R.id.dropped_components_linearLayout, 0);          // the LED
        MasterActivity.bsDialog.findViewById(R.id.led_on).performClick();
        add();
        tapCard(R.id.control_structure_linearLayout, 3);           // End
        add();
        // The drop zone lists the cards in the order added, each with its title and detail lines.
        assertTrue(screen().contains("Delay\nWait 0.5s\nLED\nTurn on\n[D12]\nEnd\nEnd\n"));

        DragSortListView zone = master.findViewById(R.id.logic_drop_zone);
        // Tapping the item at index 2, the End, opens a dialog saying it closes no open block.
        zone.performItemClick(null, 2, 2);
        idle();
        assertTrue(Host.dialogText().contains("This End has no open block to close"));
        ShadowDialog.getLatestDialog().dismiss();

        // Moving item 0 to 1 puts the LED above the Delay, and the screen text follows the list's
        // new order.
        zone.moveItem(0, 1);
        idle();
        assertTrue(screen().contains("LED\nTurn on\n[D12]\nDelay\nWait 0.5s\nEnd\n"));
        // Removing the item at index 2 takes the End off the screen and leaves two cards in
        // globalComponents.
        zone.removeItem(2);
        idle();
        assertFalse(screen().contains("End\nEnd\n"));
        assertEquals(2, MasterActivity.globalComponents.size());
    }

    @Test
    public void showCodeShowsCopiesAndSharesTheSketch() throws Exception {
        toLogicScreenWithLedOnD12();
        tapCard(R.id.dropped_components_linearLayout, 0);
        MasterActivity.bsDialog.findViewById(R.id.led_on).performClick();
        add();
        tapCard(R.id.timers_linearLayout, 0);
        ((EditText) MasterActivity.bsDialog.findViewById(R.id.delay_val)).setText("1");
        add();
        // Declared before the loop, then a second Int whose box is left unticked.
        intCard("laps", R.id.num_btn_three, true);
        intCard("step", R.id.num_btn_two, false);

        // clickMenuItem returns true only when the activity handled the Show code item.
        assertTrue(shadowOf(master).clickMenuItem(R.id.show_code));
        idle();
        // Pin variables are named by the component's id: led0 for the first of a run.
        Matcher id = Pattern.compile("int (led\\d+) = ").matcher(Host.dialogText());
        assertTrue(id.find());
        // The generated id is captured from the dialog, so the expected sketch does not fix it.
        String led = id.group(1);
        // The sketch under its one-line header comment.
        String sketch = "\n\nint " + led + " = 12;\nint laps = 3;\n\n"
                + "void setup(){\n\tpinMode(" + led + ",OUTPUT);\n}\n\n"
                + "void loop(){\n\tdigitalWrite(" + led + ", HIGH);\n\tdelay(1000);\n\tint step = 2;\n}\n";
        // Expected: laps, ticked, is declared with the pin before setup; step, unticked, is
        // declared inside loop after the LED write and the Delay, whose 1 second becomes
        // delay(1000).
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(Host.dialogText().contains(sketch));
        code.findViewById(R.id.terminal_copy).performClick();
        ClipboardManager clip = (ClipboardManager) master.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // Copy puts the whole text, header comment included, on the clipboard and confirms with a
        // toast.
        assertTrue(copied.startsWith("//Generated with ") && copied.endsWith(sketch));
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        code.findViewById(R.id.terminal_share).performClick();
        // Share starts a chooser wrapping an ACTION_SEND intent whose text equals the copied
        // sketch.
        Intent chooser = shadowOf(master).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void toLogicScreenWithLedOnD12() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The toolchain counts as unpacked, so no first run comes between.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "arduino").mkdirs();
        MasterActivity.boardSelected = false;
        // The login is launched as the launcher does; its started intent is then used to build
        // MasterActivity, so the workspace gets the same extras.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        login.findViewById(R.id.direct_login_button).performClick();
        workspace = Robolectric.buildActivity(MasterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        master = workspace.get();
        idle();
        // Since boardSelected was reset, the latest dialog is the board chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.board_picker_btn).performClick();
        ((AdapterView<?>) master.findViewById(R.id.component_chooser_gridView)).performItemClick(null, 0, 0);
        // The pin spinner is found by searching the bottom sheet's view tree for the first
        // Spinner.
        Spinner pin = spinner(MasterActivity.bsDialog.getWindow().getDecorView());
        // A spinner reports a choice once, as on a phone (not at once as well).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // D12's position is found by its entry text instead of a fixed index.
        int i = 0;
        while (!pin.getItemAtPosition(i).equals("D12"))
            i++;
        pin.setSelection(i);
        idle();
        MasterActivity.bsDialog.findViewById(R.id.component_add_btn).performClick();
        // The FAB moves to the logic screen, which then sorts its cards behind the cover dialog.
        master.findViewById(R.id.fab).performClick();
        idle();
        sorted();
        assertTrue(screen().contains("No logic cards yet"));
    }

    /** The logic screen sorts its cards behind a cover dialog on a background task. */
    private static void sorted() throws InterruptedException {
        // Polls up to 600 times at 20 ms, about 12 seconds, while the latest dialog shows; unlike
        // waitFor it does not fail if the dialog stays.
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @After
    public void tearDown() {
        // Both are process-wide and would otherwise carry into later tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        MasterActivity.isLicensed = false;
    }

    /**
     * Taps the card at position on the given shelf's adapter view, which opens its bottom sheet.
     */
    private void tapCard(int shelf, int position) {
        ((AdapterView<?>) master.findViewById(shelf)).performItemClick(null, position, position);
        idle();
    }

    /** An Int card from the data types shelf: its box, its name, a one-digit value. */
    private void intCard(String name, int digit, boolean beforeLoop) {
        // The first card of the data types shelf is the Int; the checkbox decides whether its
        // declaration goes before the loop, and the digit button sets its value.
        tapCard(R.id.data_types_linearLayout, 0);
        ((CheckBox) MasterActivity.bsDialog.findViewById(R.id.include_in_init)).setChecked(beforeLoop);
        ((EditText) MasterActivity.bsDialog.findViewById(R.id.new_variable_name)).setText(name);
        MasterActivity.bsDialog.findViewById(digit).performClick();
        add();
    }

    private void add() {
        // Idling after the add lets the drop zone show the new card.
        MasterActivity.bsDialog.findViewById(R.id.logic_add_btn).performClick();
        idle();
    }

    /** The drop zone's texts, one a line, without the icon glyphs. */
    private String screen() {
        // Every character outside printable ASCII and newline is removed, then blank lines are
        // folded in one pass, so three newlines in a row become two.
        return Host.screenText(master.findViewById(R.id.vantage_point)).replaceAll("[^\\x20-\\x7e\n]", "").replace("\n\n", "\n");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first Spinner found, or null when there is none.
     */
    private static Spinner spinner(View view) {
        if (view instanceof Spinner)
            return (Spinner) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = spinner(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
