/*
 * Runs a Google Play licensing check and then moves on to MasterActivity on every callback path,
 * passing the outcome as the boolean extra "isLicensed" and finishing the calling activity.
 * Construct it with a Context, call getLicenseState with the activity to replace, and call killApp
 * when done so the LicenseChecker releases its service connection.
 */
package com.fennorix.orange.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.R;

public class LicenseManager {

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private int retryCount = 0;
    private Context context;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private boolean isLicensed;
    private Activity activity;

    public LicenseManager(Context context) {
        this.context = context;
        // Together with SALT and the package name, the ANDROID_ID ties the ServerManagedPolicy's
        // stored responses to this device and app.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(SALT, context.getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
    }

    public void getLicenseState(Activity activity) {
        this.activity = activity;
        // The result arrives later on MyLicenseCheckerCallback, so activity must be stored first
        // for launchMainActivity to use it.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    public void killApp() {
        mChecker.onDestroy();
    }

    private void launchMainActivity() {
        Intent myIntent = new Intent(activity, MasterActivity.class);
        myIntent.putExtra("isLicensed", isLicensed);
        activity.startActivity(myIntent);
        activity.finish();
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int reason) {
            isLicensed = true;

            launchMainActivity();
        }

        @Override
        public void dontAllow(int reason) {
            // retryCount allows one extra check after a RETRY answer; in that branch isLicensed
            // keeps whatever value it already had.
            if (reason == Policy.RETRY) {
                if (retryCount == 0) {
                    getLicenseState(activity);
                    retryCount++;
                }
            } else {
                isLicensed = false;
            }
            launchMainActivity();
        }

        @Override
        public void applicationError(int errorCode) {
            String errorMessage = String.format(context.getString(R.string.application_error), errorCode);
            isLicensed = false;
            launchMainActivity();
        }
    }
}
