// Stand-in for Google Mobile Ads' AdSize: the banner sizes the app names.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }
}
