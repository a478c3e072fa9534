/*
 * Places one editable text sticker over a looping video preview and burns it into a new video with
 * FFmpeg. onCreate reads the incoming path and caption, reads the video's size and rotation with
 * MediaMetadataRetriever, wires the caps and alignment buttons and loads the FFmpeg binary. The
 * sticker view, the font list and the colour list are set up only after the player reports it is
 * prepared and the preview has been fitted to its container. Every edit made here (caption, case,
 * alignment) ends in addTextSticker, which discards the current sticker and builds a new one from
 * the shared fields. Saving renders the sticker view to a PNG as wide as the video frame and
 * overlays it on the source with FFmpeg. On success it hands the output path to a fresh
 * Activity_Base_Video_Editor.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.NativeAdLayout;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdSize;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.adapter.ColorAdapter;
import com.lorraria.slowmotionvideo.adapter.FontAdapter;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.model.Settings;
import com.lorraria.slowmotionvideo.utility.ImageFileUtils;
import com.lorraria.slowmotionvideo.utility.MediaTimeUtils;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.f;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Much of the state is held in public static fields: caption, colour, typeface, video sizes,
 * colour list and several views. Those values are shared by every instance, outlive the activity
 * and can be reached from other classes. activeInstance points at the most recently created
 * instance.
 */
public class Activity_Base_Text extends BaseActivity implements OnClickListener  {

    /**
     * Colour passed to every addTextSticker call; each onCreate resets it to white.
     */
    public static int textColor;
    public static ImageView backButton;
    public static TextView saveButton;
    public static Activity_Base_Text activeInstance;
    private TextView toolbarTitle;
    /**
     * Raw rotation string from the metadata. On save it is compared with "90" and "270" to pick
     * which stored dimension is the displayed frame width. It stays null if the metadata read
     * fails.
     */
    String rotation;
    private StickerView mStickerView;
    private TextSticker textSticker;
    private FFmpeg ffmpeg;
    LinearLayout adsLayout;
    private String ffmpegCommand = "null";
    LinearLayout demoLayout;
    String outputPath;
    /**
     * Current caption. It is set from the intent, replaced by the input dialog and rewritten by
     * the caps button, and every sticker rebuild reads it.
     */
    public static String stickerText;
    private String videoPath;
    /**
     * Typeface applied to each rebuilt sticker and to the input dialog's text field.
     */
    public static Typeface typeface;
    VideoView videoView;
    ArrayList<String> fontNames;
    ArrayList<Integer> fontIds;
    RecyclerView.Adapter fontAdapter;
    private ProgressDialog progressDialog;
    public static RecyclerView fontRecyclerView, colorRecyclerView;
    public static EditText inputEditText;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Alignment applied to each rebuilt sticker; the three alignment buttons set it, and it starts
     * centred.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private ImageView alignLeftButton, alignCenterButton, alignRightButton,
            capsButton;
    /**
     * Holds 0 or 1; the caps button flips it and uses it to choose both the icon and the case
     * conversion.
     */
    private int capsState;
    private ColorAdapter colorAdapter;
    private LinearLayout textEffectLayout;
    /**
     * stage and panelState decide what the save button, the back button and touches on the video
     * do; both start at 0.
     */
    private int stage = 0;
    private int panelState = 0;
    RelativeLayout videoLayout;
    /**
     * One entry per value in R.array.colorNumberList, each created disabled, and handed to
     * ColorAdapter once the player is prepared.
     */
    public static ArrayList<Settings> colorList;
    /**
     * videoWidth and videoHeight are the stored pixel size read from metadata; viewWidth and
     * viewHeight are the on-screen size the preview is fitted to in onPrepared.
     */
    public static float videoWidth, videoHeight,viewWidth, viewHeight;
    /**
     * Duration of the source from MediaTimeUtils, used as the denominator of the export progress
     * percentage.
     */
    private long videoDuration;

    /**
     * Shown when the FFmpeg binary cannot be loaded or is not supported. The dialog cannot be
     * cancelled, so the only way out is OK, which finishes the activity.
     */
    private void showUnsupportedDeviceDialog() {
        new android.support.v7.app.AlertDialog.Builder(Activity_Base_Text.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Activity_Base_Text.this.finish();
                    }
                }).create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videotext);
        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdManager.loadBannerAd(this, adsLayout, AdSize.BANNER);
        AdManager.showInterstitialAd(this);
        activeInstance = this;
        textColor = Color.WHITE;
        typeface = getSeguiSemiboldTypeface();

        createFolderPath(getStoragePath("SlowMotion"), "Video");

        // getting incoming file
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            stickerText = intent.getStringExtra("defaulttext");
            // Read here so that the FFmpeg progress callback can turn elapsed time into a
            // percentage.
            videoDuration = MediaTimeUtils.getVideoDuration(this, Uri.parse(videoPath));
            Log.e("Activity_Base_Text", "Incoming Input File: " + videoPath);
        }

        videoLayout = (RelativeLayout) this.findViewById(R.id.videoLayout);
        demoLayout = (LinearLayout) this
                .findViewById(R.id.demoLinearLayout);
        textEffectLayout = (LinearLayout) this
                .findViewById(R.id.text_effect_layout);
        videoView = (VideoView) this.findViewById(R.id.demovideoview);
        alignCenterButton = (ImageView) this
                .findViewById(R.id.btn_center_text);
        alignLeftButton = (ImageView) this.findViewById(R.id.btn_left_text);
        alignRightButton = (ImageView) this
                .findViewById(R.id.btn_right_text);
        capsButton = (ImageView) this.findViewById(R.id.btn_cap);
        fontRecyclerView = (RecyclerView) this
                .findViewById(R.id.font_recycler_view);
        colorRecyclerView = (RecyclerView) this
                .findViewById(R.id.color_recycler_view);

        // Save and back both route to this class's onClick, which switches on the view id.
        saveButton = (TextView) this.findViewById(R.id.btn_save);
        backButton = (ImageView) this.findViewById(R.id.btn_back);
        toolbarTitle = (TextView) this.findViewById(R.id.toolbarTitle);

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);


        applyFontToTextViews(((ViewGroup) findViewById(android.R.id.content)));
        toolbarTitle.setTypeface(getSemiboldTypeface());
        //Set video path to videoView
        videoView.setVideoPath(videoPath);

        MediaMetadataRetriever metaDataSource = new MediaMetadataRetriever();
        //Reading resolution and rotation of the input video
        try {

            // If the path cannot be opened or a dimension key is missing, Float.parseFloat or
            // setDataSource throws into the catch below. videoWidth and videoHeight then keep
            // their previous static values, which are 0 unless an earlier instance set them.
            metaDataSource.setDataSource(videoPath);
            String height = metaDataSource
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaDataSource
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            rotation = metaDataSource
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            Log.e("Video", "Resolution:  Width: " + width + " Height: " + height + " :Rotation: " + rotation);

            videoHeight = Float.parseFloat(height);
            videoWidth = Float.parseFloat(width);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fitting and the whole sticker setup wait for this callback because the decoded frame
        // size is only known once the player is prepared. The callback arrives on the main thread
        // after onCreate has returned, so fontNames and colorList, which are filled further down
        // in onCreate, are ready by then.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                float videoProportion = (float) mp.getVideoWidth()
                        / (float) mp.getVideoHeight();
                int screenWidth = videoLayout.getWidth();
                int screenHeight = videoLayout.getHeight();
                float screenProportion = (float) screenWidth
                        / (float) screenHeight;
                LayoutParams lp = videoView.getLayoutParams();

                // Letterbox fit: the side that is relatively longer fills the container and the
                // other side is derived from the aspect ratio. For example, a 1920x1080 video
                // (ratio about 1.78) in a 1080x1500 container (ratio 0.72) takes the first branch
                // and becomes 1080 wide and 1080/1.78 = 607 high.
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                Log.e("Aspect Video", "Resolution: W: " + lp.width + " H: " + lp.height);
                viewHeight = lp.height;
                viewWidth = lp.width;
                // The sticker view is looked up only here, so mStickerView stays null until the
                // player is prepared. A caps or alignment click before then cannot add a sticker;
                // addTextSticker just logs the exception.
                mStickerView = (StickerView) findViewById(R.id.sticker_view);

                BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Activity_Base_Text.this, R.drawable.sticker_ic_close_white_18dp), 1);
                deleteIcon.setIconEvent(new DeleteIconEvent());

                BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Activity_Base_Text.this, R.drawable.sticker_ic_scale_white_18dp), 3);
                zoomIcon.setIconEvent(new ZoomIconEvent());

                BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Activity_Base_Text.this, R.drawable.sticker_ic_flip_white_18dp), 0);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());

                BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Activity_Base_Text.this, R.drawable.sticker_ic_close_white_18dp), 2);
                editIcon.setIconEvent(new f());

                // Only the zoom, flip and delete icons are installed as sticker icons.
                mStickerView.setIcons(Arrays.asList(zoomIcon, flipIcon, deleteIcon));
                mStickerView.setBackgroundColor(Color.TRANSPARENT);
                mStickerView.setLocked(false);
                mStickerView.setConstrained(true);

                textSticker = new TextSticker(Activity_Base_Text.this);
                textSticker.setText(stickerText);
                textSticker.setTextColor(Color.WHITE);

                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                textSticker.resizeText();


                // Only the click and double-tap callbacks act; the others just log.
                mStickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(Sticker sticker) {
                        Log.d("Activity_Base_Text", "onStickerAdded");

                    }

                    @Override
                    public void onStickerClicked(Sticker sticker) {
                        Log.d("Activity_Base_Text", "onStickerClicked");
                        // Removing and re-adding moves the clicked sticker to the end of the
                        // shared static sticker list, and this happens only while stickers are
                        // unlocked.
                        if (!StickerView.locked) {
                            StickerView.stickers.remove(sticker);
                            StickerView.stickers.add(sticker);
                        }
                    }

                    @Override
                    public void onStickerDeleted(Sticker sticker) {
                        Log.d("Activity_Base_Text", "onStickerDeleted");
                    }

                    @Override
                    public void onStickerDragFinished(Sticker sticker) {
                        Log.d("Activity_Base_Text", "onStickerDragFinished");

                    }

                    @Override
                    public void onStickerZoomFinished(Sticker sticker) {
                        Log.d("Activity_Base_Text", "onStickerZoomFinished");

                    }

                    @Override
                    public void onStickerFlipped(Sticker sticker) {
                        Log.d("Activity_Base_Text", "onStickerFlipped");
                    }

                    @Override
                    public void onStickerDoubleTapped(Sticker sticker) {
                        Log.d("Activity_Base_Text", "onDoubleTapped: double tap will be with two click");

                        // Posted through runOnUiThread so the dialog is always built on the main
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInputTextDialog();
                            }
                        });

                    }
                });

                // The first sticker is built here from the intent caption, the current textColor,
                // the centred alignment and the default typeface.
                addTextSticker(textColor, (Activity_Base_Text.this),
                        mStickerView);
                // fontNames holds what listAssetFiles returned for the inputfont asset folder;
                // fontIds is created empty in onCreate.
                fontAdapter = new FontAdapter(Activity_Base_Text.this,
                        fontNames, fontIds, mStickerView);
                fontRecyclerView.setAdapter(fontAdapter);
                colorAdapter = null;
                if (colorAdapter == null) {
                    colorAdapter = new ColorAdapter(Activity_Base_Text.this,
                            colorList, mStickerView);
                    colorRecyclerView.setAdapter(colorAdapter);
                } else {
                    colorAdapter.notifyDataSetChanged();
                }
            }
        });
        // Called before the player is prepared; VideoView records the request and starts playback
        // once preparation finishes.
        videoView.start();
        videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting from the completion callback makes the preview loop.
                        mp.start();
                    }
                });

        videoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Activity_Base_Text", " mVideoView setOnErrorListener(: " + what);
                // Returning true marks the error as handled, so the player does not call the
                // completion listener and VideoView shows no error dialog of its own; the failure
                // is only logged.
                return true;
            }
        });
        initProgressDialog();
        // Filled after the prepared listener is registered but before its callback can run; see
        // onPrepared.
        fontNames = new ArrayList<String>(listAssetFiles("inputfont"));
        fontIds = new ArrayList<Integer>();

        fontRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        fontRecyclerView.setLayoutManager(layoutManager);

        colorRecyclerView.setHasFixedSize(true);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        int[] colorNumberList = getResources().getIntArray(R.array.colorNumberList);
        colorList = new ArrayList<Settings>();
        for (int i = 0; i < colorNumberList.length; i++) {
            Settings settings = new Settings();
            settings.setIndex(colorNumberList[i]);
            settings.setEnabled(false);
            colorList.add(settings);
        }

        capsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the caption between upper and lower case and rebuilds the sticker. The
                // conversion rewrites stickerText itself, so the original mixed case is lost:
                // "Hello" becomes "HELLO", then "hello".
                if (capsState == 0) {
                    capsButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_capital1));
                    capsState = 1;
                    stickerText = stickerText.toUpperCase();
                } else {
                    capsButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_capital_normal));
                    capsState = 0;
                    stickerText = stickerText.toLowerCase();
                    stickerText = stickerText.toLowerCase();
                }
                addTextSticker(textColor, Activity_Base_Text.this, mStickerView);
            }
        });
        // Each alignment button highlights its own icon, resets the other two, stores the
        // alignment and rebuilds the sticker. In left-to-right text, ALIGN_NORMAL means left and
        // ALIGN_OPPOSITE means right.
        alignLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alignLeftButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_center1_normal));
                alignRightButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_right1_normal));
                alignment = Layout.Alignment.ALIGN_NORMAL;
                addTextSticker(textColor, Activity_Base_Text.this, mStickerView);
            }
        });
        alignCenterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alignLeftButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_left1_normal));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_center));
                alignRightButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_right1_normal));
                alignment = Layout.Alignment.ALIGN_CENTER;
                addTextSticker(textColor, Activity_Base_Text.this, mStickerView);
            }
        });
        alignRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alignLeftButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_left1_normal));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_center1_normal));
                alignRightButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_right));
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                addTextSticker(textColor, Activity_Base_Text.this, mStickerView);
            }
        });

        // Loaded during onCreate so the binary is ready before the user saves; a failure ends in
        // the unsupported-device dialog.
        loadFfmpegBinary();

        videoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch while panelState is 1 resets both states and shows the text effect panel
                // again. Returning false leaves the touch unconsumed.
                if (panelState == 1) {
                    panelState = 0;
                    stage = 0;
                    textEffectLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    /**
     * Obtains the FFmpeg instance once and installs its binary asynchronously. A failure callback
     * or an FFmpegNotSupportedException shows the dialog that finishes the activity. Any other
     * exception is only logged and leaves the activity open.
     */
    private void loadFfmpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d("Activity_Base_Text", "_ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedDeviceDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("Activity_Base_Text", "_ffmpeg : correct Loaded");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            showUnsupportedDeviceDialog();
        } catch (Exception e) {
            Log.d("Activity_Base_Text", "EXception no controlada : " + e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every call builds a new sticker from the current text, colour, alignment and typeface, so
     * any edit must end with a call here. If stickerView is null, removeAllStickers() is skipped
     * but addSticker() throws, and the catch only logs it.
     */
    public void addTextSticker(int textColor, Activity activity,
                               StickerView stickerView) {
        try {
            if (stickerView != null) {
                stickerView.removeAllStickers();
            }
            textSticker = new TextSticker(activity);
            textSticker.setText(stickerText);
            textSticker.setTextColor(textColor);
            textSticker.setTextAlign(alignment);
            textSticker.resizeText();
            textSticker.setTypeface(typeface);
            stickerView.addSticker(textSticker);
        } catch (Exception e) {
            Log.e("Activity_Base_Text", "addTextSticker: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Any view id other than save or back falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_save:
                // Stage 0 runs the export. Stage 1 only resets the stage and shows the text effect
                // panel, and any other stage returns without acting.
                if (stage == 0) {
                    if (videoView != null) {
                        // Pausing holds the preview still while the overlay is rendered and FFmpeg
                        // runs; onFailure restarts it.
                        videoView.pause();
                    }

                    // Render the sticker to an image and overlay it on the video with ffmpeg
                    String overlayImagePath = new File(getExternalFilesDir(null).getPath()).getPath() +
                            "/" + System.currentTimeMillis() + ".png";
                    // Two image files are involved. The sticker view is first saved into the file
                    // from ImageFileUtils. That file is then decoded, scaled and written as the
                    // timestamped PNG at overlayImagePath in the app's external files folder,
                    // which is the image FFmpeg reads.
                    File file = ImageFileUtils.createImageFile(Activity_Base_Text.this, "Sticker");

                    if (file != null) {
                        // The sticker view is rendered into the file at the video's displayed pixel
                        // width (the stored height when rotated 90 or 270). It is then rescaled to
                        // exactly that width so the overlay matches the frame width.
                        float frameWidth = "90".equals(rotation) || "270".equals(rotation) ? videoHeight : videoWidth;
                        StickerView.save(file, mStickerView, frameWidth);
                        Log.e("Activity_Base_Text", "onClick: Video Width: " + videoWidth + " Video Height: " + videoHeight);

                        // For example, a 1920x1080 source whose rotation is "90" gives a
                        // frameWidth of 1080, so the overlay is written 1080 pixels wide.
                        Bitmap bitmap = loadScaledBitmap(file.getPath(), frameWidth);
                        FileOutputStream fos;
                        try {
                            // PNG keeps the transparent area around the text, so only the sticker
                            // covers the video; the quality argument of 100 is ignored because PNG
                            // is lossless.
                            fos = new FileOutputStream(overlayImagePath);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                    }


                    // The output goes to a timestamped video_ file inside the folder path returned
                    // by createFolderPath, so successive saves get different names.
                    outputPath = createFolderPath(getStoragePath("SlowMotion"), "Video")
                            + "/video_" + System.currentTimeMillis() + ".mp4";

                    ffmpegCommand = "-i " + videoPath + " -i " + overlayImagePath + " -filter_complex overlay=0:0 " + outputPath;

                    // -y lets FFmpeg overwrite an existing output file. The overlay filter places
                    // the image at x 0 and y equal to the main width minus the overlay width,
                    // which is 0 when the overlay is exactly as wide as the video. -preset
                    // ultrafast favours encoding speed over file size.
                    String[] command = new String[]{"-y", "-i", videoPath, "-i", overlayImagePath, "-filter_complex",
                            " overlay=0:main_w-overlay_w ", "-preset", "ultrafast", outputPath};
                    if (command.length != 0) {
                        // The dialog is shown here, shown again with a new message in the
                        // command's onStart, and dismissed in onFinish.
                        progressDialog.show();
                        runFFmpegCommand(command);
                    } else {
                        Toast.makeText(this, "null _cmd", Toast.LENGTH_LONG).show();
                    }

                    return;

                } else if (stage != 1) {
                    return;
                }
                stage = 0;
                textEffectLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.btn_back:
                // Stage 0 leaves through onBackPressed. Otherwise a panelState of 1 is cleared and
                // the text effect panel is shown again, and any other state does nothing.
                if (stage == 0) {
                    onBackPressed();
                    return;
                } else if (panelState == 1) {
                    panelState = 0;
                } else {
                    return;
                }
                stage = 0;
                textEffectLayout.setVisibility(View.VISIBLE);
                return;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview when the activity returns to the foreground. onPause pauses it, and
        // onDestroy releases the player through stopPlayback.
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Runs the argument array asynchronously through the binary loaded by loadFfmpegBinary, so
     * ffmpeg must already be set. If another command is still running, the library throws
     * FFmpegCommandAlreadyRunningException, which is only logged.
     */
    private void runFFmpegCommand(final String[] cmd) {

        try {
            ffmpeg.execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String s) {

                    Log.d("Activity_Base_Text", "SUCCESS with output : " + s);

                    // On success the source is passed to deleteFile and deleteVideoFromMediaStore.
                    // The running editor instance is finished, and a new editor is started on
                    // outputPath in a new task, so the edited video replaces the source in the
                    // editing flow.
                    deleteFile(videoPath);
                    deleteVideoFromMediaStore(getApplicationContext(), new File(videoPath));

                    Activity_Base_Video_Editor.instance.finish();

                    Intent intent = new Intent(Activity_Base_Text.this, Activity_Base_Video_Editor.class);
                    intent.putExtra("VideoPath", outputPath);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }

                @Override
                public void onProgress(String s) {
                    Log.d("Activity_Base_Text", "progress : " + s);
                    // Progress lines containing "time=" are turned into a percentage. The 11
                    // characters after that marker are parsed by MediaTimeUtils and divided by
                    // videoDuration, so both values must be in the same unit. For example, a
                    // parsed value of 2500 against a duration of 10000 shows 25%.
                    if (s.contains("time=")) {
                        progressDialog.setMessage("Please wait. "+(int)((MediaTimeUtils.parseTimestamp(s.substring(
                                s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / (double)videoDuration) * 100)+"%             ");
                    }
                }


                @Override
                public void onFailure(String s) {
                    Log.d("Activity_Base_Text", "FAILED with output : " + s);

                    Toast.makeText(Activity_Base_Text.this, "Fail", Toast.LENGTH_SHORT).show();

                    // Restarts the preview that the save click paused, so the user can try again.
                    if (videoView != null) {
                        videoView.start();
                    }

                }

                @Override
                public void onStart() {
                    Log.d("Activity_Base_Text", "Started _cmd : _ffmpeg " + cmd);
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d("Activity_Base_Text", "Finished _cmd : _ffmpeg " + cmd);
                    progressDialog.dismiss();
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            Log.e("Activity_Base_Text", "execFFmpegBinary: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Caption editor opened by a double tap on the sticker. Back and outside touches cannot close
     * it, so it closes only through Add or Cancel.
     */
    private void showInputTextDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //getting custom dialog view from xml

        dialog.setContentView(R.layout.input_text_dialog);
        dialog.setCancelable(false);

        TextView toolbarTitle = dialog.findViewById(R.id.txt_toolbar_title_dialog);
        toolbarTitle.setText("Input Text");
        toolbarTitle.setTypeface(getSeguiSemiboldTypeface());

        final InputMethodManager mgr = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open; both buttons hide it again using the field's window token
        // before dismissing the dialog.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        inputEditText = (EditText) dialog.findViewById(R.id.et_save);
        inputEditText.setTypeface(typeface);
        inputEditText.setText(stickerText);

        // Places the cursor after the existing caption.
        inputEditText.setSelection(inputEditText.getText().length());

        Button add = (Button) dialog.findViewById(R.id.btnAdd);
        add.setTypeface(getSeguiSemiboldTypeface());

        //loading Native Ad
        NativeAdLayout adview = dialog.findViewById(R.id.native_ad_container);
        AdManager.loadNativeAd(this, adview);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input is rejected with a toast and the dialog stays
                // open. Accepted text is stored untrimmed and the sticker is rebuilt from it.
                if (inputEditText.getText().toString().trim().length() >= 1) {
                    mgr.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    stickerText = inputEditText.getText().toString();
                    dialog.dismiss();
                    mStickerView.removeAllStickers();
                    addTextSticker(textColor, Activity_Base_Text.this, mStickerView);

                } else {
                    Toast.makeText(Activity_Base_Text.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }

        });

        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        cancel.setTypeface(getSeguiSemiboldTypeface());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the previous caption and sticker unchanged.
                mgr.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Created once in onCreate and reused by each export. It is not cancelable, so the user cannot
     * dismiss it while FFmpeg runs.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }


    /**
     * Scales the decoded image to targetWidth and keeps its aspect ratio, truncating the height
     * to an int. For example, 540x960 scaled to 1080 gives 960*1080/540 = 1920. Returns null when
     * the file cannot be decoded.
     */
    private Bitmap loadScaledBitmap(String imagePath, float targetWidth) {

        Bitmap bitmapOriginal = BitmapFactory.decodeFile(imagePath);
        Bitmap scaled = bitmapOriginal;

        if (bitmapOriginal != null) {
            // Multiplies before dividing, in float, so the ratio is not lost to integer division;
            // both sizes are cast to int only at the end.
            int scaledHeight = (int) (bitmapOriginal.getHeight() * targetWidth / bitmapOriginal.getWidth());
            scaled = Bitmap.createScaledBitmap(bitmapOriginal, (int) targetWidth, scaledHeight, true);
        }

        return scaled;
    }

}
