// Stand-in for the Prm ad SDK, which is not served here: no ad is ever cached or shown.
package com.uqnc.vrld184264;

import android.app.Activity;

public class Prm {

    public Prm(Activity activity, AdListener listener, boolean caching) {
    }

    public void runSmartWallAd() {
    }

    public void runCachedAd(Activity activity, AdListener.AdType type) {
    }
}
