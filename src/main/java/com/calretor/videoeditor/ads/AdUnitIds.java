/*
 * Static, mutable holders for the ad app id, the unit ids of each ad format, and two shared
 * counters.
 */
package com.calretor.videoeditor.ads;

public class AdUnitIds {
    public static String appId = "YOUR_ADMOB_APP_ID";

    public static String bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";

    /**
     * Per InterstitialAdManager, the primary id is tried first and the default id is used after a
     * no-fill error.
     */
    public static String interstitialDefaultUnitId = "YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID"; // use default
    public static String interstitialPrimaryUnitId = "YOUR_PRIMARY_INTERSTITIAL_AD_UNIT_ID"; // try 1st
    public static String interstitialHighUnitId = "YOUR_HIGH_INTERSTITIAL_AD_UNIT_ID";

    public static String rewardedUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    public static String placeholderId = "??????";

    /**
     * Both counters start at zero and are shared process-wide as static fields.
     */
    public static int adShowCount = 0;
    public static int adLoadCount = 0;
}
