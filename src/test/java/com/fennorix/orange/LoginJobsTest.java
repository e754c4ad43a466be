/*
 * Covers the way from launch to the workspace: the storage prompt, the direct Get started path, a
 * stored Google login that skips the screen, a fresh Google sign-in and its failure, project files
 * opened with ACTION_VIEW as file or content URIs, and the licence check's refusal. Each test
 * builds LoginActivity with login(), reads what is shown through Host, and follows the chain by
 * taking the next started intent and building the following activity from it. project() zips a
 * one-LED project folder into a .lmf in the downloads folder with ZipManager, and the nested Files
 * provider answers a content URI with that file's path.
 */
package com.fennorix.orange;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.view.View;

import com.fennorix.orange.managers.ComponentManager;
import com.fennorix.orange.managers.LicenseManager;
import com.fennorix.orange.managers.ZipManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.Gson;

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
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, Google sign-in, opening a project file from another app, and the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setClass keeps the given intent's action, data and extras while pointing it at
     * LoginActivity.
     */
    private LoginActivity login(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent.setClass(app, LoginActivity.class)).setup().get();
    }

    private LoginActivity launch() {
        return login(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Idles first, so posted UI work such as a Crouton is on screen before the text is read.
     */
    private static String screen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return Host.screenText(activity.getWindow().getDecorView());
    }

    /**
     * Login data lives in this preferences file under GG_ keys.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("ORANGE_LOGIN_PREFERENCE", Context.MODE_PRIVATE);
    }

    @Test
    public void launchShowsLoginAsksForStorageAndGetStartedOpensWorkspace() {
        LoginActivity login = launch();
        assertTrue(screen(login).contains("Get started"));
        // Without storage granted, the screen opens with an explanation dialog; its positive
        // button requests WRITE_EXTERNAL_STORAGE.
        assertTrue(Host.dialogText().contains("Orange needs access to storage"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        login.findViewById(R.id.direct_login_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        // The default true makes a missing openFile extra fail the check, so a plain launch must
        // pass false.
        assertFalse(next.getBooleanExtra("openFile", true));
        assertTrue(login.isFinishing());

        // Started by name, with no action.
        assertTrue(screen(login(new Intent())).contains("Get started"));
    }

    @Test
    public void storedLoginGoesStraightOnAndGrantedStorageAsksNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted and a token stored, login goes on at once, with no button and no
        // dialog.
        prefs().edit().putString("GG_LOGGED", "token").commit();
        LoginActivity login = launch();
        assertEquals(MasterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.direct_login_button).getVisibility());
        assertEquals("", Host.dialogText());
    }

    @Test
    public void googleSignInStoresAccountAndOpensWorkspace() {
        LoginActivity login = launch();
        login.findViewById(R.id.google_signin_button).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        // The sign-in result carries the id token, name, email and photo URL, each of which is
        // stored under its own key.
        Intent account = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ada").putExtra(GoogleSignInApi.EXTRA_EMAIL, "ada@example.org")
                .putExtra(GoogleSignInApi.EXTRA_PHOTO_URL, "file:///ada.png");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, account);

        assertEquals("token", prefs().getString("GG_LOGGED", null));
        assertEquals("Ada", prefs().getString("GG_NAME", null));
        assertEquals("ada@example.org", prefs().getString("GG_EMAIL", null));
        assertEquals("file:///ada.png", prefs().getString("GG_PHOTOURL", null));
        assertEquals(MasterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSignInShowsNetworkIssueAndStays() {
        // Croutons of earlier screens would still hold the queue: the host's clock does not run.
        Crouton.cancelAllCroutons();
        LoginActivity login = launch();
        login.findViewById(R.id.google_signin_button).performClick();
        // A cancelled result with no data counts as a failed sign-in.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(screen(login).contains(login.getString(R.string.network_issue)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Nothing is stored, so the next launch shows the login again.
        assertNull(prefs().getString("GG_LOGGED", null));
    }

    /**
     * A package as the app saves it: the project folder (board file, one JSON per component)
     * zipped by ZipManager, here in the downloads folder of another app.
     */
    private File project(String name) throws Exception {
        // The folder holds cfg.lmcfg with the board number and the _1 folder with the component
        // JSON.
        File folder = new File(app.getCacheDir(), name);
        new File(folder, "_1").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "cfg.lmcfg"));
        out.write("5".getBytes());
        out.close();
        // An LED output on port 13, serialised with Gson to match a component file.
        ComponentManager led = new ComponentManager("LED", "Output", "1", Integer.toString(R.string.fa_lightBulb));
        led.setPorts(new String[]{"13"});
        out = new FileOutputStream(new File(folder, "_1/LED_0.json"));
        out.write(new Gson().toJson(led).getBytes());
        out.close();
        File lmf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name + ".lmf");
        lmf.getParentFile().mkdirs();
        // The zip must succeed, or the tests would run on a missing package.
        assertTrue(ZipManager.zipFileAtPath(folder.getPath(), lmf.getPath()));
        return lmf;
    }

    /** A file name with a space, opened from the browser: the package's board is named. */
    @Test
    public void viewIntentOpensWorkspaceThenBrowserWithTheProject() throws Exception {
        // The space in the name checks that it survives the file URI.
        File lmf = project("Night Light");
        MasterActivity.boardSelected = false;
        LoginActivity login = login(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lmf)));
        login.findViewById(R.id.direct_login_button).performClick();
        Intent toMaster = shadowOf(login).getNextStartedActivity();
        // ACTION_VIEW with data makes login pass openFile true.
        assertTrue(toMaster.getBooleanExtra("openFile", false));

        // The arduino folder makes the toolchain count as unpacked, so the workspace goes straight
        // to the file.
        new File(app.getFilesDir(), "arduino").mkdirs();
        ActivityController<MasterActivity> workspace = Robolectric.buildActivity(MasterActivity.class, toMaster).setup();
        MasterActivity master = workspace.get();
        // Opened with openFile, the workspace starts BrowserActivity at once.
        Intent toBrowser = shadowOf(master).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), toBrowser.getComponent().getClassName());
        // The workspace is stopped as it would be behind the browser, and restarted once the
        // browser finishes.
        workspace.pause().stop();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, toBrowser).setup().get();
        String cards = screen(browser);
        assertTrue(cards, cards.contains("Night Light"));
        assertTrue(cards, cards.contains("01"));

        ((RecyclerView) browser.findViewById(R.id.browser_swipeView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        WorkspaceSteps.waitFor(browser::isFinishing);
        workspace.restart().resume();
        screen(master);
        // Back in the workspace, the package's board is announced in a toast and shown as the
        // drawer's chosen-board title.
        assertEquals(master.getString(R.string.board_type) + "Mega2560", ShadowToast.getTextOfLatestToast());
        assertEquals(master.getString(R.string.board, "Mega2560"),
                ((NavigationView) master.findViewById(R.id.nav_view)).getMenu().findItem(R.id.chosen_board).getTitle());
    }

    /** Answers a content URI with the file's path in its _data column, as the media store does. */
    public static class Files extends ContentProvider {
        /**
         * Static, so the test sets the answer before Robolectric creates the provider.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns a single row holding the path, whatever the URI, columns or
         * selection.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contentUriIsHandedOnAsTheFileBehindIt() throws Exception {
        Files.path = project("Robot").getPath();
        // Registers the provider under the authority the content URI below uses.
        Robolectric.setupContentProvider(Files.class, "files.example");
        LoginActivity login = login(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files.example/7")));
        login.findViewById(R.id.direct_login_button).performClick();
        Intent toMaster = shadowOf(login).getNextStartedActivity();
        assertTrue(toMaster.getBooleanExtra("openFile", false));
        // The content URI is resolved to the path behind it and handed on as a file URI in the uri
        // extra.
        assertEquals("file://" + Files.path, toMaster.getStringExtra("uri"));
    }

    @Test
    public void licenceServerRefusesSoWorkspaceStartsUnlicensed() {
        LoginActivity login = launch();
        // Set first, so the check is seen to clear it.
        MasterActivity.isLicensed = true;
        // With the licence refused, login starts the workspace with isLicensed false and finishes.
        new LicenseManager(login).getLicenseState(login);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isLicensed", true));
        assertTrue(login.isFinishing());

        new File(app.getFilesDir(), "arduino").mkdirs();
        Robolectric.buildActivity(MasterActivity.class, next).setup();
        // Building the workspace from that intent leaves the static flag false.
        assertFalse(MasterActivity.isLicensed);
    }
}
