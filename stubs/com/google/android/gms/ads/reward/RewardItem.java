package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' reward of a rewarded video (the ads SDK can't be had); the
 * stand-in never rewards.
 */
public interface RewardItem {
}
