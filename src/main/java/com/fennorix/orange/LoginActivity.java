/*
 * Entry screen that records a file path from a VIEW intent, offers Google sign-in or direct entry,
 * and always ends by starting MasterActivity with openFile and uri extras and finishing itself. A
 * stored sign-in token skips the buttons and moves on at once. Otherwise the sign-in result is
 * stored in the ORANGE_LOGIN_PREFERENCE shared preferences before moving on, and on Android M and
 * later a storage permission prompt appears if that permission is missing.
 */
package com.fennorix.orange;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.fennorix.orange.managers.Analytics;
import com.fennorix.orange.managers.FileUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class LoginActivity extends AppCompatActivity {

    /**
     * openFile and uri are only forwarded to MasterActivity as intent extras; isGodMode controls
     * whether the debug button is visible.
     */
    boolean openFile, isGodMode;
    Analytics analytics;
    String uri;

    //Google sign-in
    public static int RC_SIGN_IN = 2;
    /**
     * Built only on the path with no stored token; signIn uses it, and the sign-in button's
     * listener is attached only on that path.
     */
    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        analytics = new Analytics(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Only a VIEW intent that carries data sets uri and openFile.
            if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction()) && intent.getData() != null) {
                if ("content".equalsIgnoreCase(intent.getData().getScheme())) {
                    uri = FileUtil.getPath(this, intent.getData());
                    uri = "file://" + uri;
                } else
                    uri = "file://" + intent.getData().getPath();
                openFile = uri.length() > 5;
            }
        }

        isGodMode = false;

        //set typefaces
        ((TextView) this.findViewById(R.id.brand_name)).setTypeface(Typeface.createFromAsset(this.getAssets(), "FredokaOne-Regular.ttf"));
        ((TextView) this.findViewById(R.id.login_footer_a)).setTypeface(Typeface.createFromAsset(this.getAssets(), "FredokaOne-Regular.ttf"));
        ((TextView) this.findViewById(R.id.login_footer_c)).setTypeface(Typeface.createFromAsset(this.getAssets(), "FredokaOne-Regular.ttf"));
        ((TextView) this.findViewById(R.id.google_signin_text)).setTypeface(Typeface.createFromAsset(this.getAssets(), "FredokaOne-Regular.ttf"));
        ((TextView) this.findViewById(R.id.direct_login_button)).setTypeface(Typeface.createFromAsset(this.getAssets(), "FredokaOne-Regular.ttf"));
        ((TextView) this.findViewById(R.id.debug_mode_button)).setTypeface(Typeface.createFromAsset(this.getAssets(), "FredokaOne-Regular.ttf"));

        // The debug entry button is shown only when isGodMode is true.
        if (isGodMode)
            findViewById(R.id.debug_mode_button).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.debug_mode_button).setVisibility(View.GONE);

        //load previous logins if they exist
        SharedPreferences sharedpreferences = getSharedPreferences("ORANGE_LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // A stored token skips the sign-in buttons and moves straight on; onCreate stops there, as
        // this screen is finishing.
        if (sharedpreferences.getString("GG_LOGGED", null) != null) {
            findViewById(R.id.google_signin_button).setVisibility(View.GONE);
            findViewById(R.id.direct_login_button).setVisibility(View.GONE);
            findViewById(R.id.login_processing).setVisibility(View.VISIBLE);
            ProgressBar pb = findViewById(R.id.login_progress_bar);
            pb.setIndeterminate(true);
            checkLicense();
            return;
        }

        //google sign-in
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.web_server_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // On a failed connection, an alert shows only when the result has an error message.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        if (connectionResult.getErrorMessage() != null)
                            Crouton.makeText(LoginActivity.this, connectionResult.getErrorMessage(), Style.ALERT).show();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        findViewById(R.id.google_signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        findViewById(R.id.direct_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLicense();
            }
        });

        findViewById(R.id.debug_mode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterGodMode();
            }
        });

        // The permission prompt is reached only on the no-token path, since the token path
        // returned earlier.
        checkPermissions(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Crouton.clearCroutonsForActivity(this);

    }

    /**
     * Starts Google's sign-in UI; its result comes back through onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes pass only to the superclass.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // Each account field falls back to null when no account is present. On failure the user
        // stays here with a network alert and can try again.
        if (result.isSuccess()) {
            GoogleSignInAccount acnt = result.getSignInAccount();
            String ggToken = acnt != null ? acnt.getIdToken() : null;
            String ggName = acnt != null ? acnt.getDisplayName() : null;
            String ggEmail = acnt != null ? acnt.getEmail() : null;
            Uri ggPhotoUrl = acnt != null ? acnt.getPhotoUrl() : null;

            // The login is stored before leaving, so the next launch can skip the sign-in buttons.
            registerLogin(ggToken, ggName, ggEmail, ggPhotoUrl);

            checkLicense();
        } else {
            Crouton.makeText(LoginActivity.this, R.string.network_issue, Style.ALERT).show();
        }
    }

    /**
     * GG_LOGGED holds the ID token that onCreate checks. Putting a null string removes the key, so
     * a null token means sign-in is offered again next launch. String.valueOf turns a null photo
     * URL into the text "null".
     */
    private void registerLogin(String ggToken, String ggName, String ggEmail, Uri ggPhotoUrl) {
        SharedPreferences sharedpreferences = getSharedPreferences("ORANGE_LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("GG_LOGGED", ggToken);
        editor.putString("GG_NAME", ggName);
        editor.putString("GG_EMAIL", ggEmail);
        editor.putString("GG_PHOTOURL", String.valueOf(ggPhotoUrl));
        editor.apply();
    }

    /**
     * Runs only on Android M and later with a non-null context. At the first missing permission it
     * shows one dialog and returns: OK goes to fixPermissions and deny just closes the dialog.
     */
    public void checkPermissions(final Context context) {
        final String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    new android.support.v7.app.AlertDialog.Builder(context)
                            .setTitle(R.string.permissions_needed)
                            .setMessage(R.string.permissions_needed_msg)
                            .setPositiveButton(R.string.permissions_needed_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fixPermissions(context, permissions);
                                }
                            })
                            .setNegativeButton(R.string.permissions_needed_deny, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.drawable.ic_error_black_24dp)
                            .create().show();
                    return;
                }
            }
        }
    }

    /**
     * Requests the whole permission array with request code 1 for each entry that is not yet
     * granted.
     */
    private void fixPermissions(final Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
    }

    /**
     * Starts MasterActivity with the file extras and finishes this screen, so back does not return
     * to it.
     */
    private void checkLicense() {
        // loads master activity
        Intent intent = new Intent(LoginActivity.this, MasterActivity.class);
        intent.putExtra("openFile", openFile);
        intent.putExtra("uri", uri);
        startActivity(intent);
        finish();
    }

    /**
     * Passes the same openFile and uri extras to MasterActivity and finishes this screen, like
     * checkLicense.
     */
    private void enterGodMode() {
        // loads master activity
        Intent intent = new Intent(LoginActivity.this, MasterActivity.class);
        intent.putExtra("openFile", openFile);
        intent.putExtra("uri", uri);
        startActivity(intent);
        finish();
    }
}
