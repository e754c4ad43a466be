/*
 * Runs a settings screen that signs the user in with a Google account, shows either the profile or
 * a sign-in button, and links to the library list, feedback, feature requests and the store page.
 * onCreate calls signIn, which builds the client and tries a silent sign-in. signInNew starts the
 * interactive flow, whose result arrives in onActivityResult. Both result paths copy the account
 * into the fields, then registerLogin saves them and refreshUI reads them, so the fields must be
 * set first. signInNew and signOut use the client that signIn builds, and signOut clears the saved
 * preferences.
 */
package com.fennorix.orange;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.fennorix.orange.managers.Analytics;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class SettingsActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private String accessToken;
    private String googleName;
    private Uri googlePhotoUrl;
    private String googleEmail;
    /**
     * Request code sent with the interactive sign-in intent; onActivityResult acts only on results
     * carrying this same value.
     */
    public static int RC_SIGN_IN = 2;
    GoogleSignInAccount googleAccount;
    GoogleApiClient mGoogleApiClient;
    GoogleSignInOptions gso;
    Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because a LayoutInflater accepts only one factory, and
        // AppCompat installs its own during super.onCreate; wrapping the delegate keeps AppCompat
        // view inflation while adding icon support.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(this.getDelegate()));
        super.onCreate(savedInstanceState);
        analytics = new Analytics(this);
        // Has to come before the findViewById calls here and in refreshUI, which look up views in
        // this layout.
        setContentView(R.layout.activity_settings);
        Toolbar myToolbar = findViewById(R.id.settings_menu_toolbar);
        setSupportActionBar(myToolbar);
        ((TextView)findViewById(R.id.brand_name)).setTypeface(Typeface.createFromAsset(getAssets(), "FredokaOne-Regular.ttf"));
        ((TextView)findViewById(R.id.login_footer_a)).setTypeface(Typeface.createFromAsset(getAssets(), "FredokaOne-Regular.ttf"));
        ((TextView)findViewById(R.id.login_footer_c)).setTypeface(Typeface.createFromAsset(getAssets(), "FredokaOne-Regular.ttf"));
        // Retrieve Google access token
        prefs = getSharedPreferences("ORANGE_LOGIN_PREFERENCE", MODE_PRIVATE);
        // Null when registerLogin has never saved a token or when signOut has cleared the
        // preferences.
        accessToken = prefs.getString("GG_LOGGED", null);
        if (accessToken != null) {
            signIn();
        } else {
            // Without a saved token the signed-out layout is shown at once; both branches then try
            // the silent sign-in.
            refreshUI(false);
            signIn();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Crouton.clearCroutonsForActivity(this);
    }

    public void signIn() {
        // Requesting an ID token with the web client id is what makes getIdToken return the value
        // kept in accessToken; requestEmail makes the email available.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.web_server_client_id))
                .requestEmail()
                .build();
        // enableAutoManage connects and disconnects the client along with this activity's
        // lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                // Failures without a message are dropped silently.
                                if (connectionResult.getErrorMessage() != null) {
                                    Crouton.makeText(SettingsActivity.this, connectionResult.getErrorMessage(), Style.ALERT).show();
                                }
                            }
                        })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        // The result is handled once it is there, at once or later; until then the screen keeps
        // the signed-out layout. A failed result, e.g. for a user who never signed in, shows the
        // signed-out state.
        opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
            @Override
            public void onResult(@NonNull GoogleSignInResult result) {
                if (result.isSuccess()) {
                    googleAccount = result.getSignInAccount();
                    // Success can still come with a null account, so each field is guarded and
                    // falls back to null.
                    accessToken = googleAccount != null ? googleAccount.getIdToken() : null;
                    googleName = googleAccount != null ? googleAccount.getDisplayName() : null;
                    googleEmail  = googleAccount != null ? googleAccount.getEmail() : null;
                    googlePhotoUrl = googleAccount != null ? googleAccount.getPhotoUrl() : null;
                    registerLogin();
                    refreshUI(true);
                } else {
                    refreshUI(false);
                }
            }
        });
    }



    public void whyShouldISignIn(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.why_should_i_sign_in_title));
        builder.setMessage(getString(R.string.why_should_i_sign_in_msg));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    public void signInNew(View v) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void registerLogin() {
        SharedPreferences.Editor editor = prefs.edit();
        // Only non-null values are written, so a null field keeps the older stored value; a new
        // login with no photo leaves a previous GG_PHOTOURL in place.
        if (accessToken != null) editor.putString("GG_LOGGED", accessToken);
        if (googleName != null) editor.putString("GG_NAME", googleName);
        if (googleEmail != null) editor.putString("GG_EMAIL", googleEmail);
        // The Uri is saved in its string form.
        if (googlePhotoUrl != null) editor.putString("GG_PHOTOURL", String.valueOf(googlePhotoUrl));
        // apply commits in the background without blocking the UI thread.
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are passed only to super.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acnt = result.getSignInAccount();
                accessToken = acnt != null ? acnt.getIdToken() : null;
                googleName =  acnt != null ? acnt.getDisplayName() : null;
                googleEmail = acnt != null ? acnt.getEmail() : null;
                googlePhotoUrl = acnt != null ? acnt.getPhotoUrl() : null;
                registerLogin();
                refreshUI(true);
            } else {
                // Every failure, including a user cancelling the chooser, shows the same
                // network-issue message.
                Crouton.makeText(this, R.string.network_issue, Style.ALERT).show();
                refreshUI(false);
            }
        }
    }

    public void signOut(View v) {
        // If the client is not connected, nothing happens: the preferences stay and the profile
        // stays visible.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (status.isSuccess()) {
                        // clear removes every key in this preferences file, so the next onCreate
                        // finds no token and starts signed out.
                        prefs.edit().clear().apply();
                        refreshUI(false);
                    } else if (status.isInterrupted()) {
                        Crouton.makeText(SettingsActivity.this, R.string.network_issue, Style.ALERT).show();
                    }
                }
            });
        }
    }

    public void launchAbout(View v) {
        // Opens the library's own screen listing the bundled libraries, in its light theme with a
        // dark toolbar.
        new LibsBuilder()
                .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                .start(this);
    }

    public void requestFeature(View v) {
        Intent requestfeatureIntent = new Intent(this, SubmitFeedbackActivity.class);
        // The same activity serves both buttons; the boolean extra is false for a feature request
        // and true for feedback.
        requestfeatureIntent.putExtra("isFeedback", false);
        startActivity(requestfeatureIntent);
    }

    public void submitFeedback(View v) {
        Intent submitfeedbackIntent = new Intent(this, SubmitFeedbackActivity.class);
        submitfeedbackIntent.putExtra("isFeedback", true);
        startActivity(submitfeedbackIntent);
    }

    public void rateOrangeSettings(View v) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
        // The flags are added only on API 21 and later; no-history keeps the store activity from
        // staying in the back stack once left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // No app-store app: the store page opens in the browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void refreshUI(boolean isLoggedIn) {
        // Views are looked up on each call, so refreshUI works only after setContentView has run.
        RelativeLayout googleSignIn = findViewById(R.id.google_signin_button);
        RelativeLayout googleSignOut = findViewById(R.id.profile_container);
        TextView pUsername = findViewById(R.id.profile_username);
        TextView pEmail = findViewById(R.id.profile_email);
        ImageView pPPic = findViewById(R.id.profile_image);
        if (isLoggedIn) {
            googleSignOut.setVisibility(View.VISIBLE);
            googleSignIn.setVisibility(View.GONE);
            // A 30dp corner radius with oval off gives a rounded rectangle rather than a circle.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(30)
                    .oval(false)
                    .build();
            // Picasso loads the photo asynchronously, so the image appears after the name and
            // email are set.
            Picasso.with(this).load(googlePhotoUrl).transform(transformation).into(pPPic);
            pUsername.setText(googleName);
            pEmail.setText(googleEmail);
        } else {
            // The signed-out branch only hides the profile; its name, email and image keep their
            // old contents.
            googleSignOut.setVisibility(View.GONE);
            googleSignIn.setVisibility(View.VISIBLE);
        }
    }
}
