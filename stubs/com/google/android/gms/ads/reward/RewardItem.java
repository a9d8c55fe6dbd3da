/*
 * Stand-in for the ads SDK's reward; the app only receives it, and the stand-in never grants one.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
