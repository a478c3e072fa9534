/*
 * Takes a video from the trimmer, resolves it to a file path and plays it in a loop. On save it
 * reads the checked speed, builds an ffmpeg command that re-times picture and sound, and runs it
 * on the FFmpeg binary loaded in onCreate. Progress lines from ffmpeg become a percentage of the
 * expected output length, and success opens the editor with the new file's path. The FFmpeg
 * instance, the paths and the durations are fields shared by onCreate, applySpeed and the
 * callbacks, and onCreate sets all of them before save can run.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdSize;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.utility.MediaTimeUtils;

/**
 * The slow-motion step: previews the trimmed video in a loop and, on save, re-times its picture
 * and sound with ffmpeg at the chosen speed, then opens the editor on the result.
 */
public class Activity_Base_Speed extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; the editor and the share screen finish this screen through it.
     */
    public static Activity_Base_Speed activeInstance;

    /**
     * Holds the banner ad loaded in onCreate.
     */
    LinearLayout adsLayout;

    private VideoView videoView;
    private RadioGroup speedGroup;
    private ProgressDialog progressDialog;
    private FFmpeg ffmpeg;
    /**
     * File path taken from the intent; both the preview and the ffmpeg input use it.
     */
    private String inputPath;
    private String outputPath;
    /**
     * Input length in milliseconds; applySpeed divides it by the speed to get outputDuration,
     * which is the denominator of the progress percentage.
     */
    private long videoDuration;
    private long outputDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before the content view is made.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdManager.loadBannerAd(this, adsLayout, AdSize.BANNER);

        activeInstance = this;

        // The trimmer sends a media store content URI, or the file's own URI.
        Uri videoUri = getIntent().getData();
        inputPath = getPathFromUri(videoUri);
        // getPathFromUri gives null when the media store query fails or yields no row, and the
        // URI's own path is used then.
        if (inputPath == null) {
            inputPath = videoUri.getPath();
        }
        videoDuration = MediaTimeUtils.getVideoDuration(this, Uri.parse(inputPath));

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        ImageView backButton = (ImageView) findViewById(R.id.btn_back);
        TextView saveButton = (TextView) findViewById(R.id.btn_save);
        speedGroup = (RadioGroup) findViewById(R.id.speed_group);
        videoView = (VideoView) findViewById(R.id.videoview);
        applyFontToTextViews((ViewGroup) findViewById(android.R.id.content));
        toolbarTitle.setTypeface(getSemiboldTypeface());
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        videoView.setVideoPath(inputPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // loop the preview
                mediaPlayer.setLooping(true);
                videoView.start();
            }
        });

        // One dialog serves every export. It can't be cancelled, so it stays up until a callback,
        // or the already-running case, dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);

        // The binary starts loading now, ahead of any save; a failure only shows a toast.
        loadFFmpeg();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                applySpeed();
                break;
        }
    }

    /**
     * Maps the checked button to a speed: speed_025 gives 0.25, speed_075 gives 0.75, and any
     * other button, or none, gives 0.5. For 0.75 the loop is skipped, so the sound filter is
     * atempo=0.75 and the picture filter is setpts=1.3333334*PTS.
     */
    private void applySpeed() {
        float speed;
        switch (speedGroup.getCheckedRadioButtonId()) {
            case R.id.speed_025:
                speed = 0.25f;
                break;
            case R.id.speed_075:
                speed = 0.75f;
                break;
            default:
                speed = 0.5f;
                break;
        }
        // One atempo step takes 0.5 to 2.0, so slower speeds chain halvings: 0.25 gives
        // atempo=0.5,atempo=0.5.
        String atempo = "";
        float tempo = speed;
        while (tempo < 0.5f) {
            atempo += "atempo=0.5,";
            tempo /= 0.5f;
        }
        atempo += "atempo=" + tempo;
        // The output lasts the input's length divided by the speed; progress is measured on it.
        outputDuration = (long) (videoDuration / speed);

        progressDialog.show();
        // The preview pauses during the export; onFailure restarts it.
        videoView.pause();
        // The millisecond timestamp gives each export its own file name.
        outputPath = createFolderPath(getStoragePath("SlowMotion"), "Video") + "/Vid_" + System.currentTimeMillis() + ".mp4";
        // Built as an array because each filter chain is one argument. setpts=(1/speed)*PTS
        // stretches the picture and atempo the sound, where there is one, by the same factor.
        String[] command = {"-y", "-i", inputPath, "-filter:v",
                "setpts=" + (1 / speed) + "*PTS", "-filter:a", atempo,
                "-b:v", "2097k", "-vcodec", "mpeg4", outputPath};
        // -y overwrites an existing output without asking; the video is re-encoded as MPEG-4 at
        // 2097k.
        runCommand(command);
    }

    /**
     * Runs the command asynchronously, and the handler's callbacks drive the dialog and the next
     * screen. If another command is already running, execute throws: the dialog is dismissed, the
     * preview stays paused and no output is made.
     */
    private void runCommand(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("Activity_Base_Speed", "Started command : _ffmpeg " + command);
                }

                @Override
                public void onProgress(String message) {
                    Log.d("Activity_Base_Speed", "progress : " + message);
                    // The 11 characters after the last time= are read as HH:MM:SS.xx. For example,
                    // time=00:00:05.00 against an outputDuration of 20000 ms shows 25%.
                    if (message.contains("time=")) {
                        progressDialog.setMessage("Please wait. " + (int) ((MediaTimeUtils.parseTimestamp(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / (double) outputDuration) * 100) + "%             ");
                    }
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("Activity_Base_Speed", "SUCCESS with output : " + message);
                    // The dialog closes before the editor starts on top of this screen.
                    progressDialog.dismiss();
                    // The editor finishes this screen through activeInstance.
                    Intent intent = new Intent(Activity_Base_Speed.this, Activity_Base_Video_Editor.class);
                    intent.putExtra("VideoPath", outputPath);
                    startActivity(intent);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("Activity_Base_Speed", "FAILED with output : " + message);
                    progressDialog.dismiss();
                    Toast.makeText(Activity_Base_Speed.this, "Fail", Toast.LENGTH_SHORT).show();
                    videoView.start();
                }

                @Override
                public void onFinish() {
                    Log.d("Activity_Base_Speed", "Finished command : _ffmpeg " + command);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("Activity_Base_Speed", "execFFmpegBinary: " + e);
            // No callback follows this exception, so the dialog is dismissed here.
            progressDialog.dismiss();
        }
    }

    /**
     * FFmpeg.getInstance is taken once and reused; loadBinary reports its result asynchronously
     * through the handler.
     */
    private void loadFFmpeg() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(Activity_Base_Speed.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Log.d("Activity_Base_Speed", "_ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file path of a media store URI; null when the query fails or yields no row.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        try {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            // moveToFirst is false on an empty result, and getString then throws. That case, a
            // null cursor and a missing column all end in the catch, so the result is null.
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
