/*
 * Shows a full-screen list of promoted apps under a banner ad. An anonymous adapter reads
 * AppConfig.trendingApps for the count and for each row, and each row's holder opens the tapped
 * app's store page through AppConfig. Back, from the button or from the system, goes through
 * onBackPressed, which shows the exit dialog instead of finishing.
 */
package com.lorraria.slowmotionvideo.trandingapp;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.mainactivity.BaseActivity;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.util.AppConfig;

/**
 * Lists AppConfig.trendingApps; a tap opens the app's store page, and back offers the exit
 * dialog, whose close button also finishes Home_Activity.
 */
public class TradingAppActivity extends BaseActivity {

    LinearLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before the content view is made.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdManager.loadBannerAd(this, adsLayout, AdSize.BANNER);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        // This applies the fonts to the views present now; rows are inflated later, so
        // onCreateViewHolder applies them to each new row.
        applyFontToTextViews((ViewGroup) findViewById(android.R.id.content));
        toolbarTitle.setTypeface(getSemiboldTypeface());
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.trending_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps no copy of the list. It reads the static list on every count and bind,
        // so it shows whatever the list holds when the rows are laid out.
        recyclerView.setAdapter(new RecyclerView.Adapter<AppHolder>() {
            @Override
            public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trending, parent, false);
                applyFontToTextViews((ViewGroup) view);
                return new AppHolder(view);
            }

            @Override
            public void onBindViewHolder(AppHolder holder, int position) {
                TrendingApp app = AppConfig.trendingApps.get(position);
                // The image URL is AppConfig.thumbnailBaseUrl followed by the app's thumbnail
                // name; Glide loads it asynchronously, tied to this activity.
                Glide.with(TradingAppActivity.this).load(AppConfig.thumbnailBaseUrl + app.getThumbnail()).into(holder.thumbnail);
                holder.title.setText(app.getTitle());
                holder.message.setText(app.getMessage());
            }

            @Override
            public int getItemCount() {
                return AppConfig.trendingApps.size();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back alone never finishes this screen.
        showExitDialog();
    }

    /**
     * An inner class, so that its click handler can reach TradingAppActivity.this.
     */
    class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        TextView title, message;

        AppHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.trending_thumbnail);
            title = (TextView) view.findViewById(R.id.trending_title);
            message = (TextView) view.findViewById(R.id.trending_message);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it matches the row's current place in the
            // list.
            AppConfig.openAppInPlayStore(AppConfig.trendingApps.get(getAdapterPosition()).getPackageName(), TradingAppActivity.this);
        }
    }
}
