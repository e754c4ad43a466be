/*
 * Drives MasterActivity through Robolectric to check serial upload, the terminal dialog and the
 * banner-ad failure count. Each test starts from workspace(), which resets two MasterActivity
 * statics, builds the activity, picks a board in the opening dialog and waits for the activity
 * that choice starts. plug() calls Physicaloid's attach or detach and broadcasts the matching USB
 * intent. openTerminal() picks the terminal menu item on the vantage_point fragment.
 * terminalLog(), queued() and permissionDialogs() read back the text, the main-thread queue and
 * the dialogs once the main looper has run.
 */
package com.fennorix.orange.managers;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.fennorix.orange.CodeBetterActivity;
import com.fennorix.orange.Host;
import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.physicaloid.lib.Physicaloid;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the upload, terminal and ad jobs: SerialManager, TerminalManager and the ad
 * failure count in MasterActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalRulesTest {

    @Test
    public void baudRateIsSetInTheTerminalSettings() throws Exception {
        MasterActivity master = workspace(true);
        plug(master, true);
        // A freshly plugged board is expected at 9600 baud.
        assertEquals(9600, Physicaloid.boardBaudrate());

        // The terminal as a recreated process gets it back from the saved state.
        Parcel state = Parcel.obtain();
        MasterActivity.termManager.writeToParcel(state, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written; without it the
        // read starts past the data.
        state.setDataPosition(0);
        MasterActivity.termManager = TerminalManager.CREATOR.createFromParcel(state);
        Dialog terminal = openTerminal(master);
        terminal.findViewById(R.id.terminal_settings).performClick();
        ((NumberPicker) terminal.findViewById(R.id.baud_rate_picker)).setValue(11);
        terminal.findViewById(R.id.terminal_settings_okay).performClick();

        // The status text puts board, baud rate and connection on separate lines.
        assertTrue(Host.dialogText().contains("Uno\n115200\nConnected"));
        assertEquals(115200, Physicaloid.boardBaudrate());
    }

    @Test
    public void statusFollowsTheConnectionWhileTheTerminalIsClosed() throws Exception {
        MasterActivity master = workspace(true);
        // A device that cannot be opened leaves the line closed.
        Physicaloid.detachBoard();
        // The attach broadcast arrives while the board is detached, so opening fails and the
        // status stays false.
        master.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
        assertFalse(MasterActivity.serialManager.getStatus());
        plug(master, true);
        // Taken after the plug's own messages have had a second to run, as the baseline for the
        // check after closing.
        int queued = queued();
        Dialog terminal = openTerminal(master);
        assertTrue(Host.dialogText().contains("Connected"));
        // While connected the green light shows and the red one is hidden; after the unplug below,
        // red shows.
        assertEquals(View.VISIBLE, terminal.findViewById(R.id.terminal_stats_status_light_green).getVisibility());
        assertEquals(View.GONE, terminal.findViewById(R.id.terminal_stats_status_light_red).getVisibility());
        terminal.findViewById(R.id.terminal_close).performClick();
        // The closed terminal leaves no refresh behind.
        assertEquals(queued, queued());

        plug(master, false);
        assertFalse(MasterActivity.serialManager.getStatus());
        // A second detach finds nothing open.
        assertFalse(MasterActivity.serialManager.closeDevice(false));
        terminal = openTerminal(master);
        assertTrue(Host.dialogText().contains("Disconnected"));
        assertEquals(View.VISIBLE, terminal.findViewById(R.id.terminal_stats_status_light_red).getVisibility());
    }

    @Test
    public void logIsCopiedAndSharedWholeAndSendOpensCodeBetter() throws Exception {
        MasterActivity master = workspace(true);
        MasterActivity.termManager.updateTerminal("line one\n", false, null);
        MasterActivity.termManager.updateTerminal("line two\n", false, null);
        // The code view puts the sketch up for copying; the terminal takes the log back.
        master.getFragmentManager().findFragmentById(R.id.vantage_point).onOptionsItemSelected(new RoboMenuItem(R.id.show_code));
        Dialog terminal = openTerminal(master);

        terminal.findViewById(R.id.terminal_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) master.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the two logged lines, nothing of the sketch.
        assertEquals("line one\nline two\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        terminal.findViewById(R.id.terminal_share).performClick();
        // The started activity's intent carries the share intent in EXTRA_INTENT, as a chooser
        // does, so the text is read from the inner one.
        Intent share = shadowOf(master).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("line one\nline two\n", share.getStringExtra(Intent.EXTRA_TEXT));

        terminal.findViewById(R.id.terminal_send).performClick();
        // Only the class of the started activity is checked, not its extras.
        assertEquals(CodeBetterActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadErrorsNameTheirCauseAndEveryUploadStartsWithTheLabel() throws Exception {
        MasterActivity master = workspace(true);
        File hex = new File(master.getCacheDir(), "three-pages.hex");
        FileWriter writer = new FileWriter(hex);
        // 24 data records of 16 zero bytes each, at addresses 0x0000 to 0x0170, give 384 bytes.
        for (int address = 0; address < 384; address += 16)
            writer.write(String.format(":10%04X00%s00\n", address, "00000000000000000000000000000000"));
        // The Intel HEX end-of-file record closes the file.
        writer.write(":00000001FF\n");
        writer.close();
        // Opened first so its dialog is the latest one terminalLog reads.
        openTerminal(master);

        // none.hex never exists and the board is still attached, so the message names the missing
        // file.
        MasterActivity.serialManager.upload(new File(master.getCacheDir(), "none.hex").getPath(), null);
        plug(master, false);
        // A real file but no board, so the second message names the board.
        MasterActivity.serialManager.upload(hex.getPath(), null);
        assertTrue(terminalLog().contains("UploadfailedNocompiledfilefound.Compiletheprojectfirst."
                + "UploadfailedNoboardfound.Connectaboardandtryagain."));

        plug(master, true);
        MasterActivity.serialManager.upload(hex.getPath(), null);
        // Uploaded twice, so the log must end with the whole sequence twice, each run starting
        // with its label.
        MasterActivity.serialManager.upload(hex.getPath(), null);
        String twice = "Startingupload…Uploading..Uploadcomplete";
        assertTrue(terminalLog().endsWith(twice + twice));
    }

    @Test
    public void adFailuresAreCountedAndTheThirdNetworkErrorAsksForStorage() throws Exception {
        MasterActivity master = workspace(false);
        // Setup leaves the count at 1; each load below is answered with a network error once the
        // main looper runs, raising it to 2 and then 3.
        assertEquals(1, MasterActivity.adFailureCount);
        int asked = permissionDialogs();
        AdView banner = master.findViewById(R.id.adView);

        banner.loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals(2, MasterActivity.adFailureCount);
        // The second failure shows no permission dialog.
        assertEquals(asked, permissionDialogs());

        banner.loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals(3, MasterActivity.adFailureCount);
        // The third failure shows exactly one more, as storage was not granted in this workspace.
        assertEquals(asked + 1, permissionDialogs());
    }

    private static MasterActivity workspace(boolean storageGranted) throws Exception {
        // The app's statics as a fresh process has them.
        MasterActivity.boardSelected = false;
        MasterActivity.title = null;
        if (storageGranted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // The latest dialog is the board picker that setup showed.
        ShadowDialog.getLatestDialog().findViewById(R.id.board_picker_btn).performClick();
        // Waits up to 600 × 100 ms = 60 s for the started activity, running the main looper after
        // each sleep so posted work can finish.
        for (int i = 0; i < 600 && shadowOf(master).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        // Takes that start off the list, so later getNextStartedActivity calls in a test see only
        // their own starts.
        shadowOf(master).getNextStartedActivity();
        return master;
    }

    private static void plug(MasterActivity master, boolean in) {
        if (in)
            Physicaloid.attachBoard();
        else
            Physicaloid.detachBoard();
        master.sendBroadcast(new Intent(in ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED));
        // Lets receivers run before the caller checks the status.
        idle();
    }

    private static Dialog openTerminal(MasterActivity master) {
        master.getFragmentManager().findFragmentById(R.id.vantage_point).onOptionsItemSelected(new RoboMenuItem(R.id.show_terminal));
        // Lets the dialog show before it is fetched as the latest one.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * What the terminal shows, without white space: the messages' line breaks are not the rule.
     */
    private static String terminalLog() {
        // Work posted with a delay of up to a second runs first, so late messages are included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Host.dialogText().replaceAll("\\s", "");
    }

    /**
     * The messages waiting on the main thread once what falls due within a second has run.
     */
    private static int queued() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reads the paused queue's size directly; messages due more than a second out stay
        // counted.
        return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    private static int permissionDialogs() {
        int count = 0;
        // Counts every dialog shown so far, not only open ones, so callers compare against a count
        // taken earlier.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (Host.screenText(dialog.getWindow().getDecorView()).startsWith("Permission needed"))
                count++;
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
