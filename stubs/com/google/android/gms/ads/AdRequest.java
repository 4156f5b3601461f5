package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (the ads SDK can't be had): carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
