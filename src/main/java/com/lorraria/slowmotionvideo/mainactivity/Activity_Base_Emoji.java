/*
 * Lets the user place an emoji sticker over a looping preview of a video, then burns the sticker
 * layer into the video with FFmpeg. onCreate reads the incoming path and resolution, starts the
 * preview, and loads the FFmpeg binary. On prepare, the preview is fitted into demoLayout, and the
 * public static StickerView is set up and given its first emoji. The done button renders the
 * sticker view to a PNG as wide as the displayed video and runs an overlay command.
 * FfmpegResponseHandler reports progress and, on success, hands the output to
 * Activity_Base_Video_Editor.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdSize;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.adapter.EmojiAdapter;
import com.lorraria.slowmotionvideo.util.AdManager;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Activity_Base_Emoji extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate, so other code can reach the running instance.
     */
    public static Activity_Base_Emoji current;
    RelativeLayout videoLayout;
    LinearLayout demoLayout;
    VideoView videoView;

    public static ImageView backButton;
    public static TextView doneButton;

    public static GridView emojiGrid;
    ArrayList<String> emojiNames;

    private String videoPath;
    String outputPath;
    private long videoDuration;
    /**
     * videoHeight and videoWidth come from the file's metadata in onCreate. previewHeight and
     * previewWidth come from the fitted VideoView size in onPrepared. Being static, each keeps its
     * last value when a later metadata read fails.
     */
    public static float videoHeight, videoWidth, previewHeight, previewWidth;
    /**
     * Raw rotation metadata string; onClick compares it with "90" and "270". It stays null if the
     * metadata read throws before it is assigned.
     */
    String rotation;

    /**
     * Index into emojiNames used for the first sticker added in onPrepared; it is public static
     * and is not assigned in this class.
     */
    public static int emojiIndex;
    FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    private TextSticker textSticker;
    public static StickerView stickerView;
    private TextView titleView;
    LinearLayout adsLayout;

    /**
     * Decodes the file and scales it to targetWidth, keeping the aspect ratio. For example, a
     * 540x960 image with targetWidth 1080 becomes 1080x(1080*960/540) = 1080x1920. It returns null
     * when the file cannot be decoded.
     */
    private Bitmap loadScaledBitmap(String path, float targetWidth) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) targetWidth,
                    (int) (((targetWidth * bitmap.getHeight()) / bitmap.getWidth())),
                    true);
        }
        return bitmap;
    }

    /**
     * If another command is already running, FFmpegCommandAlreadyRunningException is caught and
     * ignored, so this command is not executed and no handler callback fires.
     */
    private void runFfmpeg(String cmd[]) {
        try {
            ffmpeg.execute(cmd, new FfmpegResponseHandler(cmd));
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_activity);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdManager.loadBannerAd(this, adsLayout, AdSize.LARGE_BANNER);
        AdManager.showInterstitialAd(this);

        current = this;
        createFolderPath(getStoragePath("SlowMotion"), "video");
        // Asset file names under "emoji"; both EmojiAdapter and addEmojiSticker index into this
        // same list.
        emojiNames = new ArrayList<>(listAssetFiles("emoji"));

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            Log.e("Activity_Base_Emoji", "Incoming Input File: " + videoPath);
        }
        // videoDuration is the denominator of the percentage shown in
        // FfmpegResponseHandler.onProgress.
        videoDuration = MediaTimeUtils.getVideoDuration(this, Uri.parse(videoPath));

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        demoLayout = (LinearLayout) findViewById(R.id.demoLinearLayout);
        videoView = (VideoView) findViewById(R.id.demovideoview);

        titleView = (TextView) findViewById(R.id.toolbarTitle);

        videoView.setVideoPath(videoPath);

        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        applyFontToTextViews(rootView);
        titleView.setTypeface(getSemiboldTypeface());

        // Any failure here, including Float.parseFloat on a missing (null) value, is caught and
        // only printed. The sizes then keep their earlier static values, which are 0 on first use.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Video", "Resolution:  Width: " + width + " Height: " + height + " :Rotation: " + rotation);
            videoHeight = Float.parseFloat(height);
            videoWidth = Float.parseFloat(width);

        } catch (Exception e) {
            e.printStackTrace();
        }

        emojiGrid = (GridView) findViewById(R.id.gridEmoji);
        emojiGrid.setAdapter(new EmojiAdapter(this, emojiNames));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fits the video inside demoLayout without distortion. For example, a 1920x1080
                // video has proportion 1.78 and a 1080x1500 layout has 0.72. The video is wider,
                // so it gets width 1080 and height 1080/1.78 ≈ 607. Otherwise the height fills the
                // layout and the width is scaled instead.
                float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                float screenProportion = demoLayout.getWidth() / (float) demoLayout.getHeight();
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    layoutParams.width = demoLayout.getWidth();
                    layoutParams.height = (int) ((float) demoLayout.getWidth() / videoProportion);
                } else {
                    layoutParams.width = (int) (videoProportion * (float) demoLayout.getHeight());
                    layoutParams.height = demoLayout.getHeight();
                }
                Log.e("Aspect Video", "Resolution: W: " + layoutParams.width + " H: " + layoutParams.height);

                previewHeight = layoutParams.height;
                previewWidth = layoutParams.width;

                videoView.setLayoutParams(layoutParams);

                // Everything from here runs on every prepare, so each call resets the icons and
                // listener; the first sticker is added through addEmojiSticker only while there
                // is none.
                stickerView = (StickerView) findViewById(R.id.sticker_view);

                BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Activity_Base_Emoji.this, R.drawable.sticker_ic_close_white_18dp), 1);
                deleteIcon.setIconEvent(new DeleteIconEvent());
                BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Activity_Base_Emoji.this, R.drawable.sticker_ic_scale_white_18dp), 3);
                zoomIcon.setIconEvent(new ZoomIconEvent());
                BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Activity_Base_Emoji.this, R.drawable.sticker_ic_flip_white_18dp), 0);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());

                BitmapStickerIcon copyIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Activity_Base_Emoji.this, R.drawable.sticker_ic_close_white_18dp), 2);
                copyIcon.setIconEvent(new f());

                // Installs only the zoom, flip and delete handles on the sticker view.
                stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon, deleteIcon));
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                // Unlocked stickers can be moved and reordered, which onStickerClicked depends on;
                // setConstrained(true) is set alongside.
                stickerView.setLocked(false);
                stickerView.setConstrained(true);
                textSticker = new TextSticker(Activity_Base_Emoji.this);
                textSticker.setText(" ");
                textSticker.setTextColor(Color.TRANSPARENT);
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                textSticker.resizeText();

                stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(Sticker sticker) {
                        Log.d("Activity_Base_Emoji", "onStickerAdded");
                    }

                    @Override
                    public void onStickerClicked(Sticker sticker) {
                        Log.d("Activity_Base_Emoji", "onStickerClicked");
                        // While StickerView.locked is false, a clicked sticker is moved to the end of
                        // StickerView.stickers, so the most recently clicked sticker is last.
                        if (!StickerView.locked) {
                            StickerView.stickers.remove(sticker);
                            StickerView.stickers.add(sticker);
                        }
                    }

                    @Override
                    public void onStickerDeleted(Sticker sticker) {
                        Log.d("Activity_Base_Emoji", "onStickerDeleted");
                    }

                    @Override
                    public void onStickerDragFinished(Sticker sticker) {
                        Log.d("Activity_Base_Emoji", "onStickerDragFinished");
                    }

                    @Override
                    public void onStickerZoomFinished(Sticker sticker) {
                        Log.d("Activity_Base_Emoji", "onStickerZoomFinished");
                    }

                    @Override
                    public void onStickerFlipped(Sticker sticker) {
                        Log.d("Activity_Base_Emoji", "onStickerFlipped");
                    }

                    @Override
                    public void onStickerDoubleTapped(Sticker sticker) {
                        Log.d("Activity_Base_Emoji", "onDoubleTapped: double tap will be with two click");
                    }
                });
                if (StickerView.stickers.isEmpty())
                    addEmojiSticker(emojiIndex);
            }
        });
        // Playback starts here and restarts in onResume; the completion listener below restarts
        // the player so the preview loops.
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Activity_Base_Emoji", " mVideoView setOnErrorListener(: " + what);
                // returning true keeps onCompletion() from being called
                return true;
            }
        });
        initProgressDialog();

        // FFmpeg.getInstance is called with this activity; loadBinary must succeed before
        // runFfmpeg can execute commands.
        ffmpeg = FFmpeg.getInstance(this);
        initFfmpeg();

        backButton = (ImageView) findViewById(R.id.btnback_text);
        backButton.setOnClickListener(this);

        doneButton = (TextView) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

    }

    /**
     * The dialog cannot be cancelled, so it stays up until the FFmpeg handler or the null-file
     * branch in onClick dismisses it.
     */
    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please wait. ");
        this.progressDialog.setCancelable(false);
    }

/*----------------------------------------------------------------------ffmpeg---------------------------------------------------*/

    private void initFfmpeg() {
        // Unsupported devices reach showUnsupportedDialog in two ways: through this catch, or
        // through UnsupportedHandler.onFailure.
        try {
            ffmpeg.loadBinary(new UnsupportedHandler());
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    private void showUnsupportedDialog() {
        // The dialog cannot be cancelled, and its only button finishes the activity through
        // FinishOnClickListener.
        new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.app_icon_notification)).setTitle("devise not supported").setMessage("devise not supported").setCancelable(false).setPositiveButton("Cancel", new FinishOnClickListener()).create().show();
    }

    /**
     * Adds emoji i as a blank, transparent TextSticker whose drawable is the asset image, so only
     * the image shows. stickerView must already be set in onPrepared. An out-of-range index or a
     * null stickerView is caught by the outer catch and only logged.
     */
    public void addEmojiSticker(int i) {
        try {
            TextSticker emojiSticker = new TextSticker(this);
            emojiSticker.setText(" ");
            emojiSticker.setTextColor(Color.TRANSPARENT);
            emojiSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            emojiSticker.resizeText();
            try {
                InputStream ims = getAssets().open("emoji/" + emojiNames.get(i));
                emojiSticker.setDrawable(Drawable.createFromStream(ims, null));
                stickerView.addSticker(emojiSticker);
                ims.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("Activity_Base_Emoji", "addTextSticker: " + e);
            e.printStackTrace();
        }

    }


/* .........................................................................nested class...........................................................*/

    class FfmpegResponseHandler extends com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler {
        /**
         * Kept only so that onStart and onFinish can log the command.
         */
        final String[] commandArgs;

        FfmpegResponseHandler(String[] cmd) {
            this.commandArgs = cmd;
        }

        @Override
        public void onStart() {
            Log.d("Activity_Base_Emoji", "Started ffmpegCommand : _ffmpeg " + commandArgs);
        }

        /**
         * Runs in order: clear the Sticker folder, call deleteFile on the input video, dismiss the
         * dialog, finish Activity_Base_Video_Editor.instance, and then open a new editor with
         * outputPath. The editor's static instance must be non-null here.
         */
        @Override
        public void onSuccess(String message) {
            Log.e("Activity_Base_Emoji", "Succes " + message);

            // delete previously saved sticker folder and image
            deleteTempFiles(createFolderPath(getStoragePath("SlowMotion"), "Sticker"));

            deleteFile(videoPath);

            progressDialog.dismiss();

            Activity_Base_Video_Editor.instance.finish();
            Intent editVideo = new Intent(Activity_Base_Emoji.this, Activity_Base_Video_Editor.class);
            editVideo.putExtra("VideoPath", outputPath);
            editVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(editVideo);
        }

        @Override
        public void onFinish() {
            Log.d("Activity_Base_Emoji", "Finished ffmpegCommand : _ffmpeg " + commandArgs);
        }

        @Override
        public void onProgress(String message) {
            Log.e("Activity_Base_Emoji", "Progress ffmpegCommand : _ffmpeg " + message);
            // Takes the 11 characters after the last "time=" in the FFmpeg log line, such as
            // "00:00:05.00". For example, if parseTimestamp returns 5 and videoDuration is 20, the
            // dialog shows 25%. The substring throws if fewer than 11 characters follow.
            if (message.contains("time=")) {
                int position = message.lastIndexOf("time=") + 5;
                String time_string = message.substring(position, position + 11);
                double time = MediaTimeUtils.parseTimestamp(time_string);
                progressDialog.setMessage("Please wait. " + (int) ((time / videoDuration) * 100) + "%             ");
            }
        }

        /**
         * The dialog is closed and a toast is shown; the input video is not deleted and no editor
         * is opened.
         */
        @Override
        public void onFailure(String message) {
            Log.e("Activity_Base_Emoji", "Failure ffmpegCommand : _ffmpeg " + message);
            progressDialog.dismiss();
            Toast.makeText(Activity_Base_Emoji.this, "Failed to save Video", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Shows the same dialog as the catch in initFfmpeg when its onFailure() callback fires.
     */
    class UnsupportedHandler extends com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler {
        public UnsupportedHandler() {
        }

        @Override
        public void onFailure() {
            showUnsupportedDialog();
        }
    }

    /**
     * Used as the positive button of the unsupported-device dialog, closing this activity.
     */
    class FinishOnClickListener implements DialogInterface.OnClickListener {
        FinishOnClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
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
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /*---------------------------------------------------------------------Apply button---------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        // The done button renders stickers, writes a scaled PNG and starts FFmpeg. The back button
        // goes through onBackPressed.
        int id = v.getId();
        if (id == R.id.btn_done) {
            progressDialog.show();
            Bitmap stickerBitmap = null;

            // imageName is a second PNG in the Sticker folder. file holds the raw StickerView
            // render, and imageName holds the scaled copy given to FFmpeg as the overlay input.
            String sticker_path = createFolderPath(getStoragePath("SlowMotion"), "Sticker");
            String imageName = sticker_path + "/EM" + System.currentTimeMillis() + ".png";

            File file = ImageFileUtils.createImageFile(this, "Sticker");

            if (file != null) {
                // With rotation 90 or 270, the stored height is the displayed width. For example,
                // a 1920x1080 video with rotation 90 gets a 1080-wide overlay, matching what the
                // preview shows.
                if ("90".equals(rotation) || "270".equals(rotation)) {
                    StickerView.save(file, Activity_Base_Emoji.stickerView, videoHeight);
                    Log.e("Activity_Base_Emoji", "onClick: Video Width: " + videoWidth + " Video Height: " + videoHeight);
                    stickerBitmap = loadScaledBitmap(file.getPath(), videoHeight);
                } else {
                    StickerView.save(file, Activity_Base_Emoji.stickerView, videoWidth);
                    Log.e("Activity_Base_Emoji", "onClick: Video Width: " + videoWidth + " Video Height: " + videoHeight);
                    stickerBitmap = loadScaledBitmap(file.getPath(), videoWidth);
                }

                FileOutputStream fout;
                try {
                    // The scaled bitmap is written as lossless PNG (quality 100); an IOException
                    // is only printed, and the command is still built and run.
                    fout = new FileOutputStream(imageName);
                    stickerBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e("Activity_Base_Emoji", "onClick:Apply saved in " + file.getAbsolutePath());

            } else {
                // Without a render file there is nothing to overlay, so the dialog is closed and
                // the method returns before any FFmpeg call.
                progressDialog.dismiss();
                Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                Log.e("Activity_Base_Emoji", "onClick: the file is null");
                return;
            }

            // A millisecond timestamp in the name keeps each output file distinct; onSuccess
            // passes this path to the editor.
            outputPath = createFolderPath(getStoragePath("SlowMotion"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";

            // videoPath, imageName and outputPath are single arguments, spaces and all. The later
            // -c:v libx264 overrides -vcodec mpeg4, and -r 25 fixes the output at 25 fps.
            String[] cmd = {"-i", videoPath, "-i", imageName, "-filter_complex", "overlay=0:0", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "ultrafast", outputPath};
            if (cmd.length != 0) {
                runFfmpeg(cmd);
            } else {
                Toast.makeText(this, "null ffmpegCommand", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btnback_text) {
            onBackPressed();
        }
    }

}
