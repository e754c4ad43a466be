// Stand-in for the Google Mobile Ads SDK full-screen ad. There is no network here, so no ad ever
// loads and there is never one to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.w(TAG, "Failed to load ad " + adUnitId + ": error " + AdRequest.ERROR_CODE_NETWORK_ERROR + " (no network)");
    }

    public boolean isLoaded() {
        // No load ever succeeds.
        return false;
    }

    public void show() {
        Log.w(TAG, "Ad " + adUnitId + " not loaded, nothing to show");
    }
}
