/*
 * Stand-in for Google Mobile Ads' interstitial. It never serves an ad: a load is logged and
 * answered with onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        Log.i("InterstitialAd", "loadAd " + adUnitId + ": no ad served");
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * Displays nothing, unlike the library, where show() puts a loaded interstitial on screen.
     */
    public void show() {
        Log.i("InterstitialAd", "show: no ad loaded");
    }
}
