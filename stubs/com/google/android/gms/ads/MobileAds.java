// Stand-in for the ad service's MobileAds, which is not served here: initialize contacts no
// server and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
