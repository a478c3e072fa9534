// Stand-in for Google Mobile Ads' AdView: an empty view of its ad size, as the real one measures
// while no banner has loaded; no banner ever loads into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : (int) (adSize.width * density),
                adSize == null ? 0 : (int) (adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here, where Google's loadAd requests a banner for the view.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
