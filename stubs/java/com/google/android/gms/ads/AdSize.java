// Stand-in for the AdMob SDK's AdSize, which is not served here: only what the app calls.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the AdMob banner size of 320x50.
     */
    public static final AdSize BANNER = new AdSize();
}
