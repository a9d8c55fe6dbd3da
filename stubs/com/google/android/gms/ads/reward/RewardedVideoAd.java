/*
 * Stand-in for the ads SDK's rewarded video. Nothing loads it, so it is never loaded, shows
 * nothing and never calls its listener.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

public class RewardedVideoAd {

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy(Context context) {
    }
}
