/*
 * Starts analytics and crash reporting for the app from the Android context given to the
 * constructor.
 */
package com.fennorix.orange.managers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class Analytics {

    FirebaseAnalytics mFirebaseAnalytics;

    public Analytics(Context context){

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Fabric.with registers the Crashlytics kit so crashes get reported from this point on.
        Fabric.with(context, new Crashlytics());


    }


}
