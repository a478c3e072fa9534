/*
 * Takes a video URI from the launching intent, lets the user pick a range in the trimmer view, and
 * passes the trimmed clip to the speed screen. The trimmer reports through TrimListener:
 * onTrimStarted opens a progress dialog, and onTrimPositionChanged either sends the original URI
 * straight on for a small, full-length video or builds an FFmpeg command for runFFmpeg. runFFmpeg
 * updates the dialog from FFmpeg's "time=" output, and on success it calls
 * deleteVideoFromMediaStore and deleteFile on the source, then hands the output's URI to
 * loadVideo, which opens Activity_Base_Speed once the player is prepared. The FFmpeg binary is
 * loaded in onCreate, and sourcePath comes from the MediaStore DATA column of the URI.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdSize;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.trimmervideo.interfaces.TrimListener;
import com.lorraria.slowmotionvideo.trimmervideo.videotrimview.K4LVideoTrimmerNew;
import com.lorraria.slowmotionvideo.utility.MediaTimeUtils;
import com.lorraria.slowmotionvideo.utility.ShareUtils;
import com.lorraria.slowmotionvideo.utility.VideoPlayerUtils;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;


public class Activity_Base_Video_TrimmerK4L extends BaseActivity implements TrimListener {

    /**
     * Static handles set in onCreate, so they point at the most recently created trimmer screen
     * and its view.
     */
    public static Activity_Base_Video_TrimmerK4L instance;
    public static K4LVideoTrimmerNew trimmerView;

    LinearLayout adsLayout;

    private ProgressDialog progressDialog;
    private Uri videoUri;
    private String sourcePath;
    private String outputPath;
    /**
     * Selected length in milliseconds, whole seconds only; it is the denominator of the progress
     * percentage.
     */
    private long duration;
    private FFmpeg ffmpeg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimmer_activity);
        // The rate dialog appears at most once: only when online, with the priority key set to 1,
        // not yet rated and not yet shown, and showRateDialogKey is then set to 1.
        if (AdManager.isNetworkConnected(Activity_Base_Video_TrimmerK4L.this)) {
            if (preferences.getInt(AppConfig.checkNativePriorityKey, 0) == 1) {
                if (preferences.getInt(ShareUtils.IS_RATED_KEY, 0) == 0 && preferences.getInt(AppConfig.showRateDialogKey, 0) == 0) {
                    showRateDialog();
                    preferences.putInt(AppConfig.showRateDialogKey, 1);
                }
            }
        }
        adsLayout=findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdManager.loadBannerAd(Activity_Base_Video_TrimmerK4L.this, adsLayout, AdSize.LARGE_BANNER);
        AdManager.showInterstitialAd(Activity_Base_Video_TrimmerK4L.this);

        instance = Activity_Base_Video_TrimmerK4L.this;
        // The URI arrives as the intent's data and is both shown by the trimmer and resolved to a
        // file path below.
        videoUri = getIntent().getData();
        trimmerView = (K4LVideoTrimmerNew) findViewById(R.id.videotrimmer);
        if (trimmerView != null) {
            trimmerView.setMaxDuration(10000 * 1000);
            trimmerView.setOnTrimVideoListener(Activity_Base_Video_TrimmerK4L.this);
            trimmerView.setVideoUri(videoUri, getApplicationContext());
            trimmerView.setVideoInformationVisibility(true);
        }
        // Loading starts here so the binary can be ready by the time a trim is confirmed.
        loadFFmpeg();
        // sourcePath stays null when the URI cannot be resolved, and that skips the resolution
        // check in onTrimPositionChanged.
        if (getPathFromUri(videoUri) != null) {
            sourcePath = getPathFromUri(videoUri);
        }
    }

    /**
     * Gets the FFmpeg instance only if none is held, then loads its binary asynchronously; a load
     * failure or an unsupported device only shows a toast, and later commands go to the same
     * instance.
     */
    private void loadFFmpeg() {
        try {
            if (ffmpeg == null) {
                Log.d("Activity_Base_Video_Tri", "_ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(Activity_Base_Video_TrimmerK4L.this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(Activity_Base_Video_TrimmerK4L.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Log.d("Activity_Base_Video_Tri", "_ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException ex) {
            Toast.makeText(Activity_Base_Video_TrimmerK4L.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("Activity_Base_Video_Tri", "EXception not supported :" + e);
        }
    }

    /**
     * Runs the command asynchronously; if another command is already running, this one is dropped
     * with only a log entry. The callbacks dismiss progressDialog, so showProgressDialog must have
     * run first.
     */
    private void runFFmpeg(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.e("Activity_Base_Video_Tri", "onStart: ");
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("Activity_Base_Video_Tri", "onSuccess: " + s);
                    // Once the trim succeeds, the source is removed from MediaStore and passed to
                    // deleteFile before the output is loaded.
                    deleteVideoFromMediaStore(getApplicationContext(), new File(sourcePath));
                    deleteFile(sourcePath);
                    progressDialog.dismiss();
                    loadVideo(getVideoUriForFile(getApplicationContext(), new File(outputPath)));
                }

                @Override
                public void onFinish() {
                    Log.e("Activity_Base_Video_Tri", "onFinish: ");

                }

                @Override
                public void onProgress(String s) {
                    // Progress is the elapsed "time=" value of the ffmpeg output against the trimmed duration
                    if (s.contains("time=")) {
                        // The 11 characters after the last "time=" (a timestamp such as
                        // 00:00:05.00) are parsed and divided by duration; a parsed 5000 against a
                        // duration of 10000 shows 50%, and 100 or more is shown as 100%.
                        if ((int) (MediaTimeUtils.parseTimestamp(s.substring(s.lastIndexOf("time=") + "time=".length(), s.lastIndexOf("time=") + "time=".length() + 11)) / (double) duration * 100) >= 100) {
                            progressDialog.setMessage("Please wait...100%");
                        } else {
                            progressDialog.setMessage("Please wait..." + (int) (MediaTimeUtils.parseTimestamp(s.substring(s.lastIndexOf("time=") + "time=".length(), s.lastIndexOf("time=") + "time=".length() + 11)) / (double) duration * 100) + "%             ");
                        }
                    }
                    Log.e("Activity_Base_Video_Tri", "onProgress: " + s);
                }

                @Override
                public void onFailure(String message) {
                    Log.e("Activity_Base_Video_Tri", "onFailure: " + message);
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ex) {
            Log.e("Activity_Base_Video_Tri", "execFFmpegBinary: ");
        }
    }

    /**
     * A null URI returns true without doing anything; for a content URI a stream is opened and
     * closed to check it can be read, and any failure returns false. True only means loading has
     * started, because the speed screen opens later in onPrepared.
     */
    private boolean loadVideo(Uri uri) {
        if (uri != null) {
            loadVideo(null);
            try {
                if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    InputStream in = getContentResolver().openInputStream(uri);
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            VideoPlayerUtils.loadPlayer(Activity_Base_Video_TrimmerK4L.this, uri, new VideoPlayerUtils.PlayerCallback() {
                @Override
                public void onError(Exception e) {
                    Log.e("Activity_Base_Video_Tri", "Error loading video", e);
                }

                @Override
                public void onPrepared(net.protyposis.android.mediaplayer.MediaSource source) {
                    videoUri = uri;
                    Intent intent;
                    intent = new Intent(Activity_Base_Video_TrimmerK4L.this, Activity_Base_Speed.class);
                    intent.setData(videoUri);
                    startActivity(intent);
                }
            });
        }
        return true;
    }

    /**
     * Runs on the UI thread so it works from any caller; each call creates a new dialog that
     * cannot be cancelled by the user.
     */
    private void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(Activity_Base_Video_TrimmerK4L.this);
                progressDialog.setMessage("Please wait. ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query; any exception, such as a
     * null cursor or a missing column, leaves the result null.
     */
    protected String getPathFromUri(Uri uri) {
        String path = null;
        try {
            Cursor cursor;
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return path;
    }

    @Override
    public void onTrimPositionChanged(float startTime, float endTime, boolean isStartPin) {
        Log.e("Activity_Base_Video_Tri", "getPosition: " );

        // Start and end are converted to seconds and the difference truncated: a start of 2500 and
        // an end of 12800 give 10.3, cast to 10, so duration is 10000.
        duration = TimeUnit.SECONDS.toMillis((long) ((endTime / 1000) - (startTime / 1000)));
        String[] cmd;
        // A trim of the whole of a video narrower than 721 or shorter than 1080 px skips FFmpeg
        // and sends the original URI to the speed screen.
        if (startTime / 1000 == 0.0 && sourcePath != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // parseInt and parseLong require the width, height and duration metadata to be
            // present.
            retriever.setDataSource(sourcePath);
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            long length = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            // Example: a 720x1280 video trimmed from 0 to its full length skips FFmpeg, while a
            // 1080x1920 video is always re-encoded because both of its dimensions pass the limits.
            if ((width <= 720 || height <= 1079) && endTime >= length) {
                // The dialog shown by onTrimStarted has to be closed here because runFFmpeg, which
                // would otherwise dismiss it, is not reached.
                progressDialog.dismiss();
                Intent intent = new Intent(Activity_Base_Video_TrimmerK4L.this, Activity_Base_Speed.class);
                intent.setData(videoUri);
                startActivity(intent);
                return;
            }

            // The output goes to the app's external files directory, with the current time in the
            // name so each trim writes a new file.
            outputPath = this.getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";
            // Example: start 2500 and end 12800 give "-ss 2.5" and "-t 10.3"; "-ss" placed before
            // "-i" seeks the input, "scale=480:-2" makes the width 480 and picks an even height
            // that keeps the ratio, and "-y" overwrites any existing output.
            cmd = new String[]{"-ss", "" + startTime / 1000, "-y", "-i", sourcePath, "-t", "" + (endTime - startTime) / 1000, "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", outputPath};
        } else {
            outputPath = this.getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";
            cmd = new String[]{"-ss", "" + startTime / 1000, "-y", "-i", sourcePath, "-t", "" + (endTime - startTime) / 1000, "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", outputPath};

        }
        runFFmpeg(cmd);
    }

    @Override
    public void onTrimStarted() {
        Log.e("Activity_Base_Video_Tri", "onTrimStarted: " );
        showProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // The source path is passed to deleteFile before the default back handling closes the
        // screen.
        this.deleteFile(sourcePath);
        super.onBackPressed();
    }

    /**
     * Cancelling the trim takes the same path as pressing back, including the deleteFile call on
     * the source.
     */
    @Override
    public void onTrimCancelled() {
        Log.e("Activity_Base_Video_Tri", "cancelAction: " );
        onBackPressed();
    }
}
