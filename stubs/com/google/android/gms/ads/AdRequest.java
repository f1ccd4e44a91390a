// Stand-in for the Google Mobile Ads AdRequest: ads are a service that is not rebuilt here,
// so a request carries nothing and is never sent.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
