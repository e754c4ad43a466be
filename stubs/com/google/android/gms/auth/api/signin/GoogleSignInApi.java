// Stand-in for the Google sign-in service. Whoever runs the app (the host) answers the sign-in
// intent (action ACTION_SIGN_IN) with a result intent carrying the account in the EXTRA_* extras;
// the photo URL is a string. The account last signed in during this run answers silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.extra.ID_TOKEN";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.extra.DISPLAY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.extra.EMAIL";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.extra.PHOTO_URL";

    private static GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // The result holds an account when any of the account extras is there.
        if (data == null || !(data.hasExtra(EXTRA_ID_TOKEN) || data.hasExtra(EXTRA_DISPLAY_NAME)
                || data.hasExtra(EXTRA_EMAIL) || data.hasExtra(EXTRA_PHOTO_URL)))
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_FAILED));
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        signedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_EMAIL), photoUrl != null ? Uri.parse(photoUrl) : null);
        return new GoogleSignInResult(signedIn, new Status(Status.SUCCESS));
    }

    /**
     * Done at once with the account signed in last; stays pending when there is none.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<GoogleSignInResult>(signedIn != null ? new GoogleSignInResult(signedIn, new Status(Status.SUCCESS)) : null);
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new OptionalPendingResult<Status>(new Status(Status.SUCCESS));
    }
}
