/*
 * Gallery screen that waits a fixed two seconds behind a non-cancelable spinner, then queries all
 * videos through VideoQuery and shows them in a three-column grid. The result list is kept in a
 * static field and the activity in the static current, so other screens can reach them. Before
 * loading, it may show the rate dialog once per launch if the device is online and the inherited
 * preferences allow it.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.adapter.VideoListAdapter;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.model.VideoItem;
import com.lorraria.slowmotionvideo.utility.ShareUtils;
import com.lorraria.slowmotionvideo.utility.VideoQuery;

import java.util.ArrayList;

public class Activity_Base_Video extends BaseActivity{

    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Static, so it holds the last loaded list across instances. Each loadVideos call replaces it
     * with an empty list and then with the query result.
     */
    public static ArrayList<VideoItem> videos;
    private VideoQuery videoLoader;
    ProgressDialog progressDialog;
    public static Activity_Base_Video current;

    private TextView toolbarTitle;
    private ImageView closeButton;
    LinearLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        if(AdManager.isNetworkConnected(this)){
            if(preferences.getInt(AppConfig.checkNativePriorityKey,0)==1){
                // Shown only if the user has not rated and the flag, which the splash screen
                // resets to 0, is still 0. Setting it to 1 afterwards stops a second showing in
                // the same launch.
                if(preferences.getInt(ShareUtils.IS_RATED_KEY, 0)==0 && preferences.getInt(AppConfig.showRateDialogKey,0)==0){
                    showRateDialog();
                    preferences.putInt(AppConfig.showRateDialogKey,1);
                }
            }
        }

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);

        AdManager.loadNativeBannerAd(this, adsLayout);
        AdManager.showInterstitialAd(this);

        current = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        closeButton = (ImageView)findViewById(R.id.close_btn_images);


        toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        applyFontToTextViews(rootView);
        toolbarTitle.setTypeface(getSemiboldTypeface());

        loadVideos();
    }

    private void loadVideos() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        videos = new ArrayList<VideoItem>();

        final Handler handler = new Handler();
        // The query runs on the main thread after a 2000 ms delay, and the spinner is dismissed
        // only after the grid is set up, so the screen stays blocked until then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoLoader = new VideoQuery(Activity_Base_Video.this);
                videos = videoLoader.getAllVideos();

                setupGrid();

                progressDialog.dismiss();
            }
        }, 2000);
    }





    private void setupGrid() {
        adapter = new VideoListAdapter(videos, Activity_Base_Video.this, "Gallery", false, false);

        GridLayoutManager layoutManager = new GridLayoutManager(Activity_Base_Video.this, 3);
        // Padding of 5 pixels with clipping turned off lets grid items draw into the padding at
        // the edges.
        recyclerView.setPadding(5, 5, 5, 5);

        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
