/*
 * Stand-in for the ads SDK's full-screen ad. It never fills: loadAd reports a failure with
 * ERROR_CODE_NO_FILL to the listener later on the main thread, after the moment a request takes,
 * so a listener set right after loadAd hears it, as ResultActivity expects.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    public static final int ERROR_CODE_NO_FILL = 3;
    static final long REQUEST_MILLIS = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        }, REQUEST_MILLIS);
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }
}
