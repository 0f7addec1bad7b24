package com.facebook.ads;

/**
 * Stand-in for the second ad network's banner sizes.
 */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
