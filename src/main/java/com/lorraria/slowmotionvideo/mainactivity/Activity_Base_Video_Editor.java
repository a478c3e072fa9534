/*
 * Hosts the central editing screen: it plays the video whose path arrives in the "VideoPath"
 * extra, loops it and scales it to fit its layout, and sends taps to the music, text, filter,
 * sticker and share screens, each given that same path. On creation it finishes any sub-editor
 * still reachable through its static reference and stores itself in the static instance field.
 * Playback pauses in onPause and restarts in onResume, which also registers a receiver for the
 * package's ".USER_ACTION" broadcast that restarts playback. Sticker access follows a purchase
 * check, and the locked sticker button opens a dialog offering a rewarded ad when a connection is
 * available.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdSize;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.b.AdsManager;
import com.lorraria.slowmotionvideo.b.ConnectionUtil;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;

import java.io.File;

public class Activity_Base_Video_Editor extends BaseActivity implements  View.OnClickListener{
    /**
     * Set to the current activity in onCreate so other screens can reach the running editor;
     * nothing in the shown code clears it.
     */
    public  static  Activity_Base_Video_Editor instance;

    LinearLayout adsLayout;

    private VideoView videoView;
    private ImageView musicButton,textButton,filterButton;
    /**
     * Static, so these hold the views of whichever editor ran initViews most recently.
     */
    public static ImageView stickerButton,lockedStickerButton;
    private ImageView backButton;
    private TextView saveButton,titleView;
    private RelativeLayout videoLayout;
    /**
     * Starts empty and becomes null if the intent has extras but no "VideoPath" key; onCreate and
     * the music button treat null and empty alike as having no video.
     */
    private String videoPath="";

    /**
     * Static; filled in milliseconds from MediaPlayer.getDuration once the video is prepared, and
     * stays 0 until then.
     */
    public static int videoDuration;

    private PrefsHelper preferences3;

    private int pendingOffset=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is applied before super.onCreate and setContentView, so the window
        // is laid out without the status bar from the start.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etitor_activity);

        adsLayout=findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdManager.loadBannerAd(Activity_Base_Video_Editor.this, adsLayout, AdSize.BANNER);
        AdManager.showInterstitialAd(Activity_Base_Video_Editor.this);

        // Each sub-editor that is still alive is finished here, so none of them stays open behind
        // a newly created editor.
        if(Activity_Base_Speed.activeInstance != null)
        {
            Activity_Base_Speed.activeInstance.finish();
        }

        if(Activity_Base_Music.instance != null)
        {
            Activity_Base_Music.instance.finish();
        }
        if(Activity_Base_Text.activeInstance != null)
        {
            Activity_Base_Text.activeInstance.finish();
        }
        if(Activity_Base_Filter.instance != null)
        {
            Activity_Base_Filter.instance.finish();
        }
        if(Activity_Base_Emoji.current != null)
        {
            Activity_Base_Emoji.current.finish();
        }


        // Must be created before initViews, which reads the UnlockEmoji value from it.
        preferences3 = new PrefsHelper(getApplicationContext());

        instance = Activity_Base_Video_Editor.this;

        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
        }


        initViews();

        try {
            // Playback is set up only for a non-empty path whose file exists; every other case,
            // and any exception during setup, is logged and leaves the screen without video.
            if (videoPath != null && !videoPath.equals("")) {
                if(new File(videoPath).exists()) {

                    videoView.setVideoPath(videoPath);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            int videoWidth = mp.getVideoWidth();
                            int videoHeight = mp.getVideoHeight();
                            float videoProportion = (float) videoWidth / (float) videoHeight;

                            int screenWidth = videoLayout.getWidth();
                            int screenHeight = videoLayout.getHeight();
                            float screenProportion = (float) screenWidth / (float) screenHeight;

                            // Example: a 1920x1080 video (ratio 1.78) in a 1080x1500 layout (ratio
                            // 0.72) is wider than the layout, so it becomes 1080 wide and 1080 /
                            // 1.78 ≈ 607 high; otherwise the height is filled and the width
                            // follows from the ratio.
                            android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                            // Fit the video inside the layout while keeping its aspect ratio
                            if (videoProportion > screenProportion) {
                                lp.width = screenWidth;
                                lp.height = (int) ((float) screenWidth / videoProportion);
                            } else {
                                lp.width = (int) (videoProportion * (float) screenHeight);
                                lp.height = screenHeight;
                            }
                            videoView.setLayoutParams(lp);

                            videoDuration = mp.getDuration();
                            // Playback starts only after the size has been applied, so the first
                            // frame already appears at the fitted size.
                            mp.start();
                        }
                    });
                    // Restarting the same MediaPlayer when it completes makes the video loop for
                    // as long as the screen is shown.
                    videoView.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                }
                else {
                    Log.e("Activity_Base_Video_Edi", "onCreate: ");
                }
            }
            else{
                Log.e("Activity_Base_Video_Edi", "onCreate: null path");
            }
        }catch (Exception e){
            Log.e("Activity_Base_Video_Edi", "onCreate: "+e);
        }

    }

    /**
     * Along with the path, the text editor receives a default caption for the overlay it will add.
     */
    private void openTextEditor(){
        Intent intent;
        intent = new Intent(Activity_Base_Video_Editor.this, Activity_Base_Text.class);
        intent.putExtra("VideoPath",videoPath);
        intent.putExtra("defaulttext","Double Tap To Edit");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openFilterEditor(){
        Intent intent;
        intent = new Intent(Activity_Base_Video_Editor.this, Activity_Base_Filter.class);
        intent.putExtra("VideoPath",videoPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openEmojiEditor(){
        Intent intent;
        intent = new Intent(Activity_Base_Video_Editor.this, Activity_Base_Emoji.class);
        intent.putExtra("VideoPath",videoPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openShare(){
        Intent intent=new Intent(Activity_Base_Video_Editor.this, Activity_Base_Share.class);
        intent.putExtra("VideoPath",videoPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Looks up every view and wires clicks to onClick; preferences3 must already exist because the
     * sticker buttons depend on its values.
     */
    private void initViews(){
        videoLayout = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.videoview);
        musicButton = findViewById(R.id.btnAddMusic);
        textButton = findViewById(R.id.btnAddText);
        filterButton = findViewById(R.id.btnAddFilter);
        stickerButton = findViewById(R.id.btnAddSticker);
        lockedStickerButton = findViewById(R.id.btnAddStickerLocked);
        backButton=findViewById(R.id.btnBack);
        saveButton=findViewById(R.id.btnSave);
        titleView=findViewById(R.id.toolbarTitle);

        titleView.setText("Editor");
        saveButton.setVisibility(View.VISIBLE);

        if(preferences3.getInt("UnlockEmoji",0)==0){
            lockedStickerButton.setVisibility(View.VISIBLE);
        }
        else {
            lockedStickerButton.setVisibility(View.GONE);
            stickerButton.setVisibility(View.VISIBLE);
        }
        // This branch sets both sticker buttons in each case, so isPurchased alone decides their
        // final visibility.
        if (isPurchased()){
            lockedStickerButton.setVisibility(View.GONE);
            stickerButton.setVisibility(View.VISIBLE);
        } else {
            lockedStickerButton.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        lockedStickerButton.setOnClickListener(this);
        // The font is applied to every text view under the content root first, then the title is
        // switched to the semibold face so that it keeps a different weight.
        applyFontToTextViews((ViewGroup)findViewById(android.R.id.content));
        titleView.setTypeface(getSemiboldTypeface());
    }

    private void openMusicScreen()
    {

        Intent intent=new Intent(Activity_Base_Video_Editor.this, Activity_Base_Music.class);
        intent.putExtra("VideoPath",videoPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }




    @Override
    public void onBackPressed() {
        // The file named by videoPath is passed to Context.deleteFile before the default back
        // handling; the slide animation then runs as the activity closes.
        this.deleteFile(videoPath);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the music entry checks the path first, the others launch
        // their screen whatever videoPath holds.
        switch (v.getId()){
            case R.id.btnSave:
                openShare();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnAddMusic:
                if (videoPath != null && !videoPath.equals("")) {
                    openMusicScreen();
                }else{
                    Log.e("Activity_Base_Video_Edi", "null path: ");
                }
                break;
            case R.id.btnAddText:
                openTextEditor();
                break;
            case R.id.btnAddFilter:
                openFilterEditor();
                break;
            case R.id.btnAddSticker:
                openEmojiEditor();
                break;
            case R.id.btnAddStickerLocked:
                // If a purchase is now present, the locked button is swapped for the working one
                // without showing the dialog.
                if (isPurchased()) {
                    lockedStickerButton.setVisibility(View.GONE);
                    stickerButton.setVisibility(View.VISIBLE);
                } else {
                    showUnlockEmojiDialog();
                }
                break;
        }
    }

    /**
     * Restarts playback whenever the USER_ACTION broadcast arrives while this screen is
     * registered.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (videoView != null) {
                videoView.start();
            }
        }
    };

    @Override
    public void onDestroy() {

        // Releases the receiver that onResume registers.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered on each resume, under an action made of the package name
        // followed by ".USER_ACTION".
        registerReceiver(receiver, new IntentFilter(this.getPackageName() + ".USER_ACTION"));
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Playback is paused while the dialog shows; only cancelling it through back or an outside tap
     * restarts the video, because dismiss() from the unlock button does not run the cancel
     * listener.
     */
    public void showUnlockEmojiDialog() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unlock_emoji_dialog);

        TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        txtDialogTitle.setText("Unlock Emojis");
        txtDialogTitle.setTypeface(getSeguiSemiboldTypeface());

        // A native ad is loaded into the dialog's container while the dialog is being built.
        NativeAdLayout adLayout = dialog.findViewById(R.id.native_ad_container);
        AdManager.loadNativeAd(this, adLayout);

        Button btnUnlockNow = dialog.findViewById(R.id.btnUnlockNow);
        btnUnlockNow.setTypeface(getSeguiSemiboldTypeface());
        btnUnlockNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With a connection, ONE_TIME_START is stored as 2 before the rewarded ad is
                // requested; without one, only a toast is shown.
                if (ConnectionUtil.isConnected()) {
                    preferences3.putInt("ONE_TIME_START", 2);
                    AdsManager.showRewardedAd(Activity_Base_Video_Editor.this);
                } else {
                    Toast.makeText(Activity_Base_Video_Editor.this, "No Internet Connected.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                if (videoView != null) {
                    videoView.start();
                }
            }
        });

        dialog.show();
    }

}
