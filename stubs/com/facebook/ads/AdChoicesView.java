// Stand-in for Facebook Audience Network's AdChoicesView: a plain empty view where a native ad's
// AdChoices icon would show.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    /**
     * nativeAd and expandable go unused here.
     */
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
