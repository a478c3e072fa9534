/*
 * Records video with MediaRecorder and, in a "moment" mode, turns a three-second clip into a
 * forward-then-backward loop using FFmpeg. The camera and recorder sit in fields shared by the
 * click listeners and lifecycle methods. onResume opens a camera into the CameraPreview,
 * prepareRecorder unlocks it for recording, and releaseRecorder and releaseCamera hand it back and
 * free it. A normal recording is returned to the caller as the activity result. A moment recording
 * instead feeds a chain of FFmpeg commands, each started from the previous command's success
 * callback and tracked by stage flags, ending by opening Activity_Base_Video_TrimmerK4L on the
 * result.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.customview.CameraPreview;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Activity_Base_Camera extends BaseActivity {

    private static final String TAG = Activity_Base_Camera.class.getSimpleName();
    private Camera camera;
    private CameraPreview preview;
    private ImageView captureButton, flashButton, momentButton, recordingImage, backButton, switchCameraButton;
    private MediaRecorder recorder;
    private Chronometer chronometer;
    /**
     * Whole seconds since showRecordingUi started the timer, recomputed on every chronometer tick.
     */
    private long elapsedSeconds;
    private ProgressDialog progressDialog;
    /**
     * Set true once a recorder has been started and false once it is stopped; it gates the flash
     * toggle, camera switching and what the capture button does.
     */
    boolean isRecording = false;
    /**
     * Static, so the torch state and the chosen facing carry over to the next instance of this
     * screen in the same process; onResume reads isFrontCamera to reopen the same facing.
     */
    private static boolean isTorchOn, isFrontCamera;
    /**
     * Passed to CamcorderProfile.get in prepareRecorder, which picks that quality's profile for
     * the first back-facing camera.
     */
    private int profileQuality = CamcorderProfile.QUALITY_720P;
    private Animation blinkAnimation;
    private LinearLayout previewLayout, animationLayout;
    /**
     * All paths lie in the app's external files dir: recordPath is the raw TMP_ clip, then
     * scale.mp4, revrse.mp4, merge.mp4 and moment.mp4 for the pipeline stages.
     */
    private String recordPath, scaledPath, reversedPath, mergedPath, momentPath;
    private FFmpeg ffmpeg;
    /**
     * Stage flags for the moment pipeline; before each command one flag is set to 1, and
     * CommandCallback.onSuccess tests them in order to know which command just finished.
     * finalStage becomes 3 once the trimmer is launched.
     */
    private int finalStage = 0, mergeStage = 0, scaleStage = 0, reverseStage = 0;
    /**
     * Kept in a field so onDestroy can cancel a moment that is still counting down.
     */
    private CountDownTimer momentTimer;

    View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only acts while idle on the back camera; the static flag and the icon flip first,
            // then setFlashMode hands "off" or "torch" to the preview.
            if (!isRecording && !isFrontCamera) {

                if (isTorchOn) {
                    isTorchOn = false;
                    flashButton.setImageResource(R.drawable.ic_flash_off);
                    setFlashMode("off");
                } else {
                    isTorchOn = true;
                    flashButton.setImageResource(R.drawable.ic_flash_on);
                    setFlashMode("torch");
                }
            }
        }
    };
    View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignored while recording, because the recorder holds the unlocked camera.
            if (!isRecording) {
                if (Camera.getNumberOfCameras() > 1) {
                    // The open camera is released before switchCamera opens the other one, since a
                    // device camera can be held by one client at a time.
                    releaseCamera();
                    switchCamera();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.only_have_one_camera, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isRecording) {
                try {
                    // MediaRecorder.stop throws RuntimeException when no valid data was captured,
                    // such as a stop right after start; the error is only logged and the screen
                    // still closes.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                stopRecordingTimer();
                captureButton.setImageResource(R.drawable.btn_start_record);
                // Replaces the orientation pinned when recording began with portrait.
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                releaseRecorder();
                isRecording = false;
                releaseCamera();
                releaseRecorder();

                Intent intent = new Intent();
                // The caller reads the recorded file from the result's data, a media-store uri.
                intent.setData(getVideoUriForFile(Activity_Base_Camera.this, new File(recordPath)));
                setResult(RESULT_OK, intent);

                finish();
            } else {
                // prepareRecorder makes a new recorder and a new time-stamped output path on each
                // start.
                if (!prepareRecorder()) {
                    Toast.makeText(Activity_Base_Camera.this, getString(R.string.camera_init_fail),
                            android.widget.Toast.LENGTH_SHORT).show();
                    releaseCamera();
                    releaseRecorder();
                    finish();
                }
                // This listener already runs on the UI thread, so runOnUiThread executes the block
                // at once and start has been called before isRecording is set below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recorder.start();
                            showRecordingUi();
                            // Pins the screen to the orientation it had when recording began,
                            // which matches the orientation hint prepareRecorder chose from the
                            // same configuration.
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }

                            captureButton.setImageResource(R.drawable.btn_stop_record);
                        } catch (Exception e) {
                            Log.i("---", "Exception in thread");
                            releaseCamera();
                            releaseRecorder();
                            finish();
                        }
                    }
                });
                isRecording = true;

            }
        }
    };
    View.OnClickListener momentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A blinking overlay shows for the three seconds of the moment and is removed in
            // onFinish.
            blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_animation);
            animationLayout.setVisibility(View.VISIBLE);
            animationLayout.setAnimation(blinkAnimation);
            // Runs 3000 ms with a tick every 100 ms; the ticks do nothing and only onFinish
            // matters, so each moment clip is about three seconds long.
            momentTimer = new CountDownTimer(3000, 100) {

                @SuppressLint("LongLogTag")
                public void onTick(long millisUntilFinished) {
                }

                // Same stop sequence as the capture button, but instead of returning a result it
                // hands recordPath to startScaling.
                public void onFinish() {
                    try {
                        recorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    stopRecordingTimer();
                    captureButton.setImageResource(R.drawable.btn_start_record);
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    releaseRecorder();
                    isRecording = false;
                    releaseCamera();
                    releaseRecorder();
                    animationLayout.setAnimation(null);
                    animationLayout.setVisibility(View.GONE);
                    startScaling();
                }
            }.start();

            // When a recording is already running no new recorder is made; the timer started above
            // still stops it after three seconds.
            if (!isRecording) {
                if (!prepareRecorder()) {
                    Toast.makeText(Activity_Base_Camera.this, getString(R.string.camera_init_fail),
                            android.widget.Toast.LENGTH_SHORT).show();
                    releaseCamera();
                    releaseRecorder();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recorder.start();
                            showRecordingUi();
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                            captureButton.setImageResource(R.drawable.btn_stop_record);
                        } catch (Exception e) {
                            Log.i("---", "Exception in thread");
                            releaseCamera();
                            releaseRecorder();
                            finish();
                        }
                    }
                });
                isRecording = true;

            }
        }
    };

    /**
     * Prepares the FFmpeg binary for this device; the unsupported exception here and the handler's
     * onFailure both lead to the same dialog.
     */
    private void loadFfmpeg() {
        try {
            ffmpeg.loadBinary(new LoadFailureHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
            Log.e(TAG, "loadFFMpegBinary: FFmpegNotSupportedException" + e);
        }
    }

    /**
     * Not cancelable, so the user can only press its button, and ExitDialogListener then finishes
     * the activity.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.drawable.app_icon))
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("Cancel", new ExitDialogListener())
                .create()
                .show();

    }


    /**
     * Returns the index of the first front-facing camera, or -1 if there is none, and sets
     * isFrontCamera true when one is found; with back at 0 and front at 1 it returns 1.
     */
    private int findFrontCameraId() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                isFrontCamera = true;
                break;
            }
        }
        return cameraId;
    }

    /**
     * The same scan for a back-facing camera; it sets isFrontCamera false on success and leaves
     * the flag unchanged when it returns -1.
     */
    private int findBackCameraId() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                isFrontCamera = false;
                break;
            }
        }
        return cameraId;
    }

    /**
     * First step of the moment pipeline. Outputs of an earlier run are deleted, then recordPath is
     * scaled to 480 pixels wide; scale=480:-2 picks a height that keeps the aspect ratio and is
     * divisible by 2.
     */
    private void startScaling() {
        try {
            new File(getApplicationContext().getExternalFilesDir(null) + "/revrse.mp4").delete();
            new File(getApplicationContext().getExternalFilesDir(null) + "/merge.mp4").delete();
            new File(getApplicationContext().getExternalFilesDir(null) + "/scale.mp4").delete();
            new File(getApplicationContext().getExternalFilesDir(null) + "/moment.mp4").delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        scaledPath = getApplicationContext().getExternalFilesDir(null) + "/scale.mp4";
        try {
            // The string is split on single spaces, so each path must contain no spaces to stay
            // one argument; -y lets FFmpeg overwrite the output.
            String[] command = ("-y -i " + recordPath + " -strict experimental -filter:v scale=480:-2 -c:v libx264 -preset ultrafast " + scaledPath).split(" ");
            if (command.length != 0) {
                // The dialog stays up across all stages until the last step or a failure dismisses
                // it. scaleStage is set before the command runs because its success callback reads
                // it.
                progressDialog.show();
                scaleStage = 1;
                runFfmpegCommand(command);
            } else {
                Toast.makeText(Activity_Base_Camera.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback instance per command; it keeps the argument array only for the log lines in
     * onStart and onFinish.
     */
    class CommandCallback extends ExecuteBinaryResponseHandler {

        final String[] command;

        CommandCallback(String[] command) {
            this.command = command;
        }


        // Each finished step starts the next one: scale, reverse, concat, speed up, then open the trimmer.
        @Override
        public void onSuccess(String log) {
            Log.e(TAG, "Succes " + log);
            // Only the first matching flag runs, and each branch clears its own flag and sets the
            // next before launching, so every success advances exactly one step.
            if (scaleStage == 1) {
                reversedPath = getApplicationContext().getExternalFilesDir(null) + "/revrse.mp4";
                try {
                    // Reverses the scaled clip; this command has no -y, which is one reason
                    // startScaling deletes revrse.mp4 first.
                    String[] nextCommand = ("-i " + scaledPath + " -vf reverse -c:v libx264 -preset ultrafast " + reversedPath).split(" ");
                    if (nextCommand.length != 0) {
                        scaleStage = 0;
                        reverseStage = 1;
                        runFfmpegCommand(nextCommand);
                    } else {
                        Toast.makeText(Activity_Base_Camera.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (reverseStage == 1) {
                // Joins the forward clip and its reversal end to end with the concat demuxer;
                // -safe 0 allows absolute paths in the list, and -c copy joins without
                // re-encoding.
                try {
                    mergedPath = getApplicationContext().getExternalFilesDir(null) + "/merge.mp4";
                    String concatFile = writeConcatListFile(new String[]{getExternalFilesDir(null) + "/scale.mp4", getExternalFilesDir(null) + "/revrse.mp4"});
                    String merge_command = "-f concat -safe 0 -i " + concatFile + " -c copy " + mergedPath;
                    Log.e(TAG, "video only");
                    String[] nextCommand = merge_command.split(" ");
                    if (nextCommand.length != 0) {
                        reverseStage = 0;
                        mergeStage = 1;
                        runFfmpegCommand(nextCommand);
                    } else {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mergeStage == 1) {
                // The last encode doubles the speed: setpts=0.5*PTS halves every frame timestamp
                // and atempo=2.0 plays audio twice as fast, so a 6 s loop of 3 s forward plus 3 s
                // reversed comes out at about 3 s.
                momentPath = getApplicationContext().getExternalFilesDir(null) + "/moment.mp4";
                try {
                    // Built as an array, so no splitting is needed; output is mpeg4 at 2097 kb/s
                    // and 60 fps.
                    String[] nextCommand = {"-y", "-i", mergedPath, "-filter_complex",
                            "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k",
                            "-r", "60", "-vcodec", "mpeg4", momentPath};
                    if (nextCommand.length != 0) {
                        finalStage = 1;
                        mergeStage = 0;
                        runFfmpegCommand(nextCommand);
                    } else {
                        Toast.makeText(Activity_Base_Camera.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (finalStage == 1) {
                // Removes the intermediates but keeps moment.mp4, which the trimmer opens through
                // the uri.
                try {
                    new File(getApplicationContext().getExternalFilesDir(null) + "/merge.mp4").delete();
                    new File(getApplicationContext().getExternalFilesDir(null) + "/revrse.mp4").delete();
                    new File(getApplicationContext().getExternalFilesDir(null) + "/scale.mp4").delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Setting 3 means no flag matches, so a stray later success does nothing.
                finalStage = 3;
                progressDialog.dismiss();
                Intent intent = new Intent(Activity_Base_Camera.this, Activity_Base_Video_TrimmerK4L.class);
                intent.setData(getVideoUriForFile(Activity_Base_Camera.this, new File(getExternalFilesDir(null) + "/moment.mp4")));
                startActivity(intent);
                finish();


            }

        }

        @Override
        public void onFailure(String log) {
            progressDialog.dismiss();
            Log.e(TAG, "Failure command : _ffmpeg " + log);
            // The camera was released for the pipeline, so the screen closes as on other failures.
            finish();

        }

        @Override
        public void onProgress(String log) {
            Log.e(TAG, "Progress command : _ffmpeg " + log);
            // FFmpeg progress lines carry "time="; each one resets the dialog text to the loader
            // message.
            if (log.contains("time=")) {
                progressDialog.setMessage(getResources().getString(R.string.apply_loader));
            }

        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : _ffmpeg " + command);
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : _ffmpeg " + command);
        }
    }

    /**
     * Writes a concat demuxer list with one "file '<path>'" line per input, in play order, to a
     * temp file in the default temp directory. It returns the file's absolute path, or "/" if
     * writing fails; for scale.mp4 and revrse.mp4 it writes two lines in that order.
     */
    private static String writeConcatListFile(String[] videos) {
        Writer writer = null;
        File listFile = null;
        try {
            listFile = File.createTempFile("_ffmpeg-list", ".txt");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));
            for (String video : videos) {
                writer.write("file '" + video + "'\n");
                Log.d(TAG, "Writing to list file: file '" + video + "'");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "Wrote list file to " + listFile.getAbsolutePath());
        return listFile.getAbsolutePath();
    }

    /**
     * Frees the recorder and calls camera.lock, which gives the camera back to this process after
     * prepareRecorder unlocked it. Exceptions are logged and swallowed, so it is called freely on
     * every exit path and does nothing once recorder is null.
     */
    private void releaseRecorder() {
        try {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
                camera.lock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean prepareRecorder() {

        // A fresh file per recording, such as TMP_ followed by the current time in milliseconds.
        recordPath = getExternalFilesDir(null) + "/TMP_" + System.currentTimeMillis() + ".mp4";
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs the camera unlocked before setCamera can hand it over.
            camera.unlock();
            recorder.setCamera(camera);
            // The sources must be set before setProfile, which applies the output format, codecs,
            // frame size and bit rates from the profile.
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
            // In portrait the clip is tagged to play rotated, 270 degrees for the front camera and
            // 90 for the back; in landscape no hint is set and frames are stored as captured.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (isFrontCamera) {
                    recorder.setOrientationHint(270);
                } else {
                    recorder.setOrientationHint(90);
                }
            }
            recorder.setProfile(CamcorderProfile.get(profileQuality));
            recorder.setOutputFile(recordPath);
            recorder.prepare();

            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on either exception; the partly built recorder is released and the caller sees
        // false.
        releaseRecorder();
        return false;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Hides the controls that must not be used while recording and formats the timer text itself
     * from its own start time, not from the chronometer's base.
     */
    private void showRecordingUi() {
        backButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        momentButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        chronometer.setVisibility(View.VISIBLE);

        final long startTime = SystemClock.elapsedRealtime();

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {

                elapsedSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                // The red dot shows on even seconds and hides on odd ones, so it blinks once every
                // two seconds.
                if (elapsedSeconds % 2 == 0) {
                    recordingImage.setVisibility(View.VISIBLE);
                } else {
                    recordingImage.setVisibility(View.INVISIBLE);
                }

                // For 75 s this gives "01:15"; minutes are not capped, so 3600 s shows "60:00".
                String text = String.format("%02d", elapsedSeconds / 60) + ":" + String.format("%02d", elapsedSeconds % 60);
                chronometer.setText(text);
            }
        });
        chronometer.start();
    }

    /**
     * Stops ticking and hides the timer and dot; the buttons hidden by showRecordingUi are not
     * shown again here.
     */
    private void stopRecordingTimer() {
        chronometer.stop();
        recordingImage.setVisibility(View.INVISIBLE);
        chronometer.setVisibility(View.INVISIBLE);
    }

    // Keeps a focus square of the given size inside the camera's -1000..1000 area.
    private int clampToFocusRange(int origin, int focusSize) {

        // With size 500, origin 0 returns -250, so the square spans -250..250 around the tap;
        // origin 900 fails the check (900+250 > 1000) and returns 500, so the square spans
        // 500..1000 at the edge.
        if (Math.abs(origin) + focusSize / 2 > 1000) {
            if (origin > 0)
                return 1000 - focusSize;
            else
                return -1000 + focusSize / 2;
        } else
            return origin - focusSize / 2;
    }

    /**
     * Maps a touch in preview pixels to the camera's focus space, where -1000..1000 spans the
     * preview on each axis, and returns a 500 by 500 square. A tap at (540, 960) on a 1080 by 1920
     * preview maps to centre (0, 0) and gives Rect(-250, -250, 250, 250).
     */
    private android.graphics.Rect calculateTapArea(float x, float y) {

        int focusSize = 500;
        int centerX = Float.valueOf((x / preview.getWidth()) * 2000 - 1000).intValue();
        int centerY = Float.valueOf((y / preview.getHeight()) * 2000 - 1000).intValue();

        centerX = clampToFocusRange(centerX, focusSize);
        centerY = clampToFocusRange(centerY, focusSize);

        return new android.graphics.Rect(centerX,
                centerY,
                centerX + focusSize,
                centerY + focusSize);
    }

    /**
     * A focus area is set only when the camera supports focus areas, but autoFocus runs in either
     * case; the result is only logged.
     */
    private void focusOnEvent(MotionEvent event) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                android.graphics.Rect rect = calculateTapArea(event.getX(), event.getY());
                parameters.setFocusMode("auto");
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                // Weight 800 out of the Camera.Area range 1..1000.
                meteringAreas.add(new Camera.Area(rect, 800));
                parameters.setFocusAreas(meteringAreas);
                camera.setParameters(parameters);
                camera.setParameters(parameters);
            }
            camera.autoFocus(autoFocusCallback);
        }
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.i("tap_to_focus", success ? "success!" : "fail!");
        }
    };


    /**
     * True only when the device reports a camera feature.
     */
    private boolean hasCameraFeature(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    private void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    /**
     * Starts the command asynchronously; CommandCallback then starts the next step. If another
     * command is still running the exception is only logged and no callback follows for this
     * command.
     */
    private void runFfmpegCommand(String[] command) {
        try {
            ffmpeg.execute(command, new CommandCallback(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Log.e(TAG, "execFFmpegBinary: FFmpegCommandAlreadyRunningException" + e);
        }
    }

    public void setFlashMode(String mode) {
        try {

            // Requires a device flash, an open camera and the back camera; the mode is handed to
            // the preview and the camera is then set on it again.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (camera != null) {
                    if (!isFrontCamera) {
                        preview.setFlashMode(mode);
                        preview.setCamera(camera);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.changing_flashLight_mode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Released after super, which finishes the screen by default.
        super.onBackPressed();
        releaseCamera();
    }

    class LoadFailureHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedDialog();
        }
    }

    /**
     * Views are found and wired here while camera is still null; the camera itself is opened in
     * onResume. The progress dialog and FFmpeg binary are also prepared once here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        captureButton = (ImageView) findViewById(R.id.button_capture);
        momentButton = (ImageView) findViewById(R.id.btn_momentCamera);
        previewLayout = (LinearLayout) findViewById(R.id.camera_preview);
        flashButton = (ImageView) findViewById(R.id.buttonFlash);
        switchCameraButton = (ImageView) findViewById(R.id.button_ChangeCamera);
        recordingImage = (ImageView) findViewById(R.id.chronoRecordingImage);
        chronometer = (Chronometer) findViewById(R.id.textChrono);
        animationLayout = (LinearLayout) findViewById(R.id.animationLayout);
        backButton = (ImageView) findViewById(R.id.btnBack);
        initViews();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);
        // Before Lollipop the dialog spinner is tinted with the accent colour; mutate keeps the
        // tint from reaching other ProgressBars that share the drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent),
                    PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(progressDrawable);
        }
        ffmpeg = FFmpeg.getInstance(this);
        loadFfmpeg();

    }

    /**
     * Any key press, not only back, ends the screen; a recording in progress is stopped and its
     * partial file deleted, so nothing is returned to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isRecording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (chronometer != null)
                chronometer.stop();
            releaseRecorder();
            isRecording = false;
            File file = new File(recordPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }

        }
        releaseCamera();
        releaseRecorder();
        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A moment still counting down ends with the screen, and so does its recorder.
        if (momentTimer != null)
            momentTimer.cancel();
        releaseRecorder();
        super.onDestroy();
    }

    /**
     * The camera is released whenever the screen leaves the foreground, and onResume opens it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without camera hardware nothing is opened and the screen stays without a preview.
        if (!hasCameraFeature(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.dont_have_camera_error, android.widget.Toast.LENGTH_SHORT).show();
            releaseCamera();
            releaseRecorder();
            return;
        }
        // Opens a camera only when none is held, so a resume while one is open changes nothing.
        if (camera == null) {
            releaseCamera();
            int cameraId;
            // Saved before the scan, because findFrontCameraId sets isFrontCamera true whenever a
            // front camera exists. If the last choice was back, findBackCameraId below clears it
            // again: with back at 0 and front at 1, the scans return 1 and then 0.
            boolean wasFrontCamera = isFrontCamera;
            cameraId = findFrontCameraId();
            if (cameraId < 0) {
                // With no front camera the switch button gets a listener that only shows a toast.
                switchCameraListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(Activity_Base_Camera.this, R.string.dont_have_front_camera, android.widget.Toast.LENGTH_SHORT).show();
                    }
                };
                switchCameraButton.setOnClickListener(switchCameraListener);
                cameraId = findBackCameraId();
                // The torch is restored only on the back camera, matching the check in
                // setFlashMode.
                if (isTorchOn) {
                    preview.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashButton.setImageResource(R.drawable.ic_flash_on);
                }
            } else {
                if (!wasFrontCamera) {
                    cameraId = findBackCameraId();
                    if (isTorchOn) {
                        preview.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashButton.setImageResource(R.drawable.ic_flash_on);
                    }
                }
            }
            try {
                // If opening fails, for instance because the camera is in use, the error is logged
                // and camera stays null.
                camera = Camera.open(cameraId);
                preview.setCamera(camera);

            } catch (Exception e) {
                Log.e(TAG, "onResume: " + e);
                e.printStackTrace();
            }

        }
    }

    class ExitDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the screen from the unsupported-device dialog.
            Activity_Base_Camera.this.finish();
        }
    }

    public void initViews() {
        // The preview is built with the current camera, which is null when called from onCreate;
        // onResume supplies the camera later.
        preview = new CameraPreview(this, camera);
        previewLayout.addView(preview);
        captureButton.setOnClickListener(captureClickListener);
        momentButton.setOnClickListener(momentClickListener);
        switchCameraButton.setOnClickListener(switchCameraListener);
        flashButton.setOnClickListener(flashClickListener);
        previewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch of a gesture triggers tap to focus, and returning true
                // consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        focusOnEvent(event);
                    } catch (Exception e) {
                        Log.i(TAG, getString(R.string.fail_when_camera_try_autofocus, e.toString()));
                    }
                }
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Opens the other facing camera; the caller must already have released the current one. If no
     * camera of that facing exists it returns early with camera still null.
     */
    public void switchCamera() {
        int cameraId;
        if (isFrontCamera) {
            cameraId = findBackCameraId();
            if (cameraId < 0) {
                return;
            }
            camera = Camera.open(cameraId);
        } else {
            cameraId = findFrontCameraId();
            if (cameraId < 0) {
                return;
            }
            camera = Camera.open(cameraId);
            // Moving to the front camera turns the torch off, since flash changes are refused
            // while isFrontCamera is true.
            if (isTorchOn) {
                isTorchOn = false;
                flashButton.setImageResource(R.drawable.ic_flash_off);
                preview.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
        // The preview is given the newly opened camera on both paths.
        preview.setCamera(camera);
    }
}
