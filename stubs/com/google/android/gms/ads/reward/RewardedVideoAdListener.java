/*
 * Stand-in for the ads SDK's rewarded-video listener: the eight callbacks ResultActivity
 * implements.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void x_();

    void y_();

    void z_();

    void A_();

    void B_();
}
