package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request; it carries no targeting.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
