package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: it carries nothing, since nothing is ever loaded.
 */
public final class AdRequest {
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
