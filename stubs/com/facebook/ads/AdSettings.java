package com.facebook.ads;

/**
 * Stand-in for the second ad network's settings: test devices mean nothing without the network.
 */
public final class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceHash) {
    }
}
