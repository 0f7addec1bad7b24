package com.facebook.ads;

/**
 * Stand-in for the second ad network's native ad; the app only declares a field of this type.
 */
public class NativeAd {
}
