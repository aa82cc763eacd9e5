// Stand-in for the Prm ad SDK's listener, which is not served here: only the ad types the app
// names.
package com.uqnc.vrld184264;

public interface AdListener {

    enum AdType {
        smartwall, appwall, overlay
    }
}
