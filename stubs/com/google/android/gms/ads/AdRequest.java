// Stand-in for the ad service's AdRequest, which is not served here: it carries no targeting and
// is only handed to AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
