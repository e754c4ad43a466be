package com.fennorix.orange;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen that collects a title and message and hands them, with device details, to an email app,
 * tagged as feedback or as a feature request.
 */
public class SubmitFeedbackActivity extends AppCompatActivity {
    private EditText title, message;
    private String channelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submit_feedback);

        //Initialize toolbar
        Toolbar myToolbar = findViewById(R.id.feedback_menu_toolbar);
        setSupportActionBar(myToolbar);

        //Check whether this screen is used for feedback or for a feature request
        boolean isFeedback = getIntent().getBooleanExtra("isFeedback", false);

        //UI inits
        title = findViewById(R.id.feature_request_title);
        message = findViewById(R.id.feature_request_message);

        TextView sectionInfo = findViewById(R.id.feature_request_info);
        if (!isFeedback) {
            sectionInfo.setText(getString(R.string.feature_request_info));
            // This prefix goes before the typed title in the email subject; the trailing space
            // separates the two.
            channelType = "[SUGGESTION] ";
            getSupportActionBar().setTitle(getString(R.string.feature_request));
        } else {
            sectionInfo.setText(getString(R.string.submit_suggestion_info));
            channelType = "[FEEDBACK] ";
            getSupportActionBar().setTitle(getString(R.string.feedback));
        }
    }

    /**
     * Method which handles user feedback and suggestions, and sends it by email together with device info
     *
     * @param view
     */
    public void submitSuggestion(View view) {
        String deviceInfo = "";

        //Get app version
        PackageInfo pInfo = null;
        // If the lookup fails, pInfo stays null and the version line ends in "null" instead of
        // stopping the submission.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appVersion = getResources().getText(R.string.version) + ((pInfo != null) ? pInfo.versionName : null);

        //Check if root is available
        RootUtil rootUtil = new RootUtil();
        boolean isRoot = rootUtil.isDeviceRooted();

        //Get the country code value
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Country comes from the current mobile network, so it can be empty when no network is
        // registered.
        String countryCodeValue = tm.getNetworkCountryIso();

        //Get timestamp of the submission
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
        String timeStamp = simpleDateFormat.format(new Date());

        deviceInfo += "[Brand]: ";
        deviceInfo += Build.BRAND + "\n";
        deviceInfo += "[Manufacturer]: ";
        deviceInfo += Build.MANUFACTURER + "\n";
        deviceInfo += "[Model]: ";
        deviceInfo += Build.MODEL + "\n";
        deviceInfo += "[AppVersion]: " + appVersion + "\n";
        deviceInfo += "[APIVersion]: ";
        deviceInfo += Build.VERSION.SDK_INT + "\n";
        deviceInfo += "[Root]: " + Boolean.toString(isRoot) + "\n";
        deviceInfo += "[Country]: " + countryCodeValue + "\n";
        deviceInfo += "[Timestamp]: " + timeStamp + "\n";

        deviceInfo += "\nRequest Info:\n";
        deviceInfo += "[Title]: " + title.getText() + "\n";
        deviceInfo += "[Message]: " + message.getText() + "\n";
        //Email
        final String myEmail = "feedback@app.example";
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + myEmail));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, channelType + title.getText().toString());
        emailIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo);

        startActivity(Intent.createChooser(emailIntent, "Send Email"));
        // The form closes as soon as the chooser starts, so coming back from the email app does
        // not return here.
        finish();
    }

    /**
     * Class which takes care of all root detection mechanisms
     */
    private class RootUtil {
        /**
         * Private method which runs multiple private methods to detect root
         *
         * @return root boolean result
         */
        private boolean isDeviceRooted() {
            // Short-circuits in cost order: the build tag first, then file probes, and a process
            // is started only if both find nothing.
            return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
        }

        /**
         * Tests if build tags is set to "test-keys".
         *
         * @return root boolean result
         */
        private boolean checkRootMethod1() {
            String buildTags = Build.TAGS;
            // Null-guarded; any tag string containing "test-keys" counts as rooted.
            return buildTags != null && buildTags.contains("test-keys");
        }


        /**
         * Try to determine if superuser.apk or an su binary exists
         *
         * @return root boolean result
         */
        private boolean checkRootMethod2() {
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
            // Returns on the first path that exists; one hit is enough.
            for (String path : paths) {
                if (new File(path).exists()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Checks whether "which su" finds an su binary
         *
         * @return root boolean result
         */
        private boolean checkRootMethod3() {
            Process process = null;
            try {
                // If this binary is absent, exec throws and the catch reports false. Any first
                // line of output means su was found.
                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                return in.readLine() != null;
            } catch (Throwable t) {
                return false;
            } finally {
                // Runs on every path, including the early return, so the child process is always
                // ended.
                if (process != null) process.destroy();
            }
        }
    }
}
