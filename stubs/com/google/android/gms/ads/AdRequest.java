/*
 * Stand-in for Google Mobile Ads' AdRequest. It carries nothing: the stand-in serves no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
