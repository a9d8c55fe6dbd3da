package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ads SDK's reward; the app only receives it, and the stand-in never grants one.
 */
public interface RewardItem {
}
