/*
 * Holds one shared banner AdView and forwards pause and destroy calls to it, doing nothing while
 * no view is set.
 */
package com.calretor.videoeditor.ads;

import com.google.android.gms.ads.AdView;

// normal banner ad slot
public class BannerAdManager {
    private static BannerAdManager instance = null;
    private AdView bannerView;
    private boolean visible = true;
    private boolean destroyed = false;

    /**
     * Created on the first call and the same object returned afterwards.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    /**
     * The null check makes pause and destroy no-ops when called before a banner view exists.
     */
    public void pauseBanner() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
