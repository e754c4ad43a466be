/*
 * Robolectric tests that run the settings screen and the feedback forms the way a user taps
 * through them. Every test starts signed out, because the sign-in service keeps its last account
 * for the whole run. A test reaches settings either from a workspace's drawer or by building the
 * activity directly, then taps views found by id or by their position in the layout. The click
 * helper idles the main looper and returns the next intent started, and the forms chain settings,
 * then the form, then the email chooser. signIn feeds a sign-in result back into the activity, and
 * profile reads what the screen shows afterwards.
 */
package com.fennorix.orange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.mikepenz.aboutlibraries.ui.LibsActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, and feedback and feature requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The application context, used to make folders in its files dir and to read the shared
     * preferences that sign-in writes and sign-out clears.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        // The sign-in service remembers the last account for the whole run.
        Auth.GoogleSignInApi.signOut(null);
    }

    /** Settings as the drawer opens it on a fresh workspace. */
    private SettingsActivity settings() {
        // The arduino folder is created before the workspace opens, so the workspace starts as it
        // would after an earlier run.
        new File(app.getFilesDir(), "arduino").mkdirs();
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class, new Intent()).setup().get();
        // The drawer handler is called directly with the settings item, so the workspace itself
        // starts SettingsActivity and its shadow records the intent.
        master.onNavigationItemSelected(((NavigationView) master.findViewById(R.id.nav_view)).getMenu().findItem(R.id.drawer_settings));
        // Settings is built from the recorded intent, so it gets exactly the extras the drawer
        // passed.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(master).getNextStartedActivity()).setup().get();
    }

    /** The settings buttons in screen order: 3 why sign in, 4 feature, 5 feedback, 6 rate, 7 about. */
    private static View button(SettingsActivity settings, int index) {
        // Indexes count the children of the layout that holds brand_name, so a view added above
        // the buttons shifts every index listed in the javadoc.
        return ((ViewGroup) settings.findViewById(R.id.brand_name).getParent()).getChildAt(index);
    }

    private static Intent click(Activity activity, View view) {
        view.performClick();
        // Idling runs work the click posted to the main thread before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void signIn(SettingsActivity settings) {
        // The sign-in button must start the sign-in intent; the assert fails fast if it starts
        // something else.
        Intent signIn = click(settings, settings.findViewById(R.id.google_signin_button));
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        // Returns RESULT_OK with a token, name and email as the sign-in screen would, which sends
        // the result through the activity's result handler.
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ada")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "ada@example.org"));
    }

    private static String profile(SettingsActivity settings) {
        // Gives "" while the profile container is hidden; otherwise the name and the email joined
        // by one space, as the tests compare.
        return settings.findViewById(R.id.profile_container).getVisibility() == View.VISIBLE
                ? ((TextView) settings.findViewById(R.id.profile_username)).getText() + " "
                + ((TextView) settings.findViewById(R.id.profile_email)).getText() : "";
    }

    @Test
    public void settingsFromDrawerSignsInAndShowsProfile() {
        // Croutons of earlier screens would still hold the queue: the host's clock does not run.
        Crouton.cancelAllCroutons();
        SettingsActivity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.google_signin_button).getVisibility());
        // Signed out by the Before method, so no profile shows.
        assertEquals("", profile(settings));
        // With no account the silent sign-in stays pending, which is no network failure.
        shadowOf(Looper.getMainLooper()).idle();
        // A silent sign-in that is still pending must not be reported as a network problem.
        assertFalse(Host.screenText(settings.getWindow().getDecorView()).contains(settings.getString(R.string.network_issue)));
        signIn(settings);
        assertEquals("Ada ada@example.org", profile(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.google_signin_button).getVisibility());
        // The id token is kept under GG_LOGGED, so later screens find it.
        assertEquals("token", app.getSharedPreferences("ORANGE_LOGIN_PREFERENCE", 0).getString("GG_LOGGED", null));
    }

    @Test
    public void silentSignInShowsProfileAndSignOutForgetsIt() {
        // The first activity signs in; the second, built fresh, must show the profile through
        // silent sign-in alone.
        signIn(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Ada ada@example.org", profile(settings));

        ((ViewGroup) settings.findViewById(R.id.profile_container)).getChildAt(3).performClick();
        // Sign-out finishes through main-thread work, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", profile(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.google_signin_button).getVisibility());
        // Sign-out removes the stored token, not only the visible profile.
        assertNull(app.getSharedPreferences("ORANGE_LOGIN_PREFERENCE", 0).getString("GG_LOGGED", null));
        // A new activity after sign-out stays signed out.
        assertEquals("", profile(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
    }

    @Test
    public void whySignInAboutLibrariesAndRate() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, button(settings, 3));
        assertTrue(Host.dialogText().contains(settings.getString(R.string.why_should_i_sign_in_msg)));

        assertEquals(LibsActivity.class.getName(), click(settings, button(settings, 7)).getComponent().getClassName());

        Intent rate = click(settings, button(settings, 6));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.fennorix.orange"), rate.getData());
        // NO_HISTORY keeps the store page out of the back stack.
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    /** Sends the form as the user fills it and returns the email intent inside the chooser. */
    private static Intent send(SubmitFeedbackActivity form, String title, String message) {
        ((EditText) form.findViewById(R.id.feature_request_title)).setText(title);
        ((EditText) form.findViewById(R.id.feature_request_message)).setText(message);
        // The send button is the last child of the layout that holds the title field.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.feature_request_title).getParent();
        Intent chooser = click(form, fields.getChildAt(fields.getChildCount() - 1));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The form closes as soon as it hands off to the chooser.
        assertTrue(form.isFinishing());
        // The chooser wraps the real email intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackSendsTaggedEmailWithDeviceInfo() {
        SettingsActivity settings = settings();
        SubmitFeedbackActivity form = Robolectric.buildActivity(SubmitFeedbackActivity.class,
                click(settings, button(settings, 5))).setup().get();
        String screen = Host.screenText(form.getWindow().getDecorView());
        assertTrue(screen.contains("Feedback") && screen.contains(form.getString(R.string.submit_suggestion_info)));

        Intent email = send(form, "Crash", "It stops on save");
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@app.example", email.getDataString());
        // The subject is a tag and the title: "Crash" becomes "[FEEDBACK] Crash", while a feature
        // request gets "[SUGGESTION]".
        assertEquals("[FEEDBACK] Crash", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The version line and the API line come in this order with nothing between them.
        assertTrue(body, body.contains("[AppVersion]: Version: 3.1.0\n[APIVersion]: 35\n"));
        assertTrue(body, body.contains("[Model]: ") && body.contains("[Root]: ") && body.contains("[Timestamp]: "));
        // The title and the message close the body, after the device lines.
        assertTrue(body, body.endsWith("[Title]: Crash\n[Message]: It stops on save\n"));
    }

    @Test
    public void featureRequestIsTaggedAsSuggestion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SubmitFeedbackActivity form = Robolectric.buildActivity(SubmitFeedbackActivity.class,
                click(settings, button(settings, 4))).setup().get();
        String screen = Host.screenText(form.getWindow().getDecorView());
        assertTrue(screen.contains("Request a feature") && screen.contains(form.getString(R.string.feature_request_info)));
        assertEquals("[SUGGESTION] Dark theme", send(form, "Dark theme", "Please").getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
