/*
 * Lets the user pick a song from the device, choose where it starts with a range seekbar, and
 * replace the soundtrack of the video named by the "VideoPath" extra. Selecting a list item copies
 * the song to a fixed audio.mp3 on a background task, then playSong prepares a looping MediaPlayer
 * and ties the range seekbar to it, while ProgressUpdateHandler polls the player every 50 ms to
 * keep playback inside the chosen range. Saving runs two FFmpeg commands in sequence: the first
 * cuts the song from startTime into default.mp3, and its success callback starts the second, which
 * puts the original video track and that audio into a new file. After the second succeeds,
 * deleteFile is called on the temporary audio and the video editor is relaunched on the new file.
 * onCreate loads the FFmpeg binary so that commands can run later.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.adapter.MusicAdapter;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.listener.ItemSelectListener;
import com.lorraria.slowmotionvideo.model.MediaInfo;
import com.lorraria.slowmotionvideo.utility.VideoRangeSeekbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Activity_Base_Music extends BaseActivity implements View.OnClickListener {

    private ListView audioListView;
    private MusicAdapter audioAdapter;
    private ArrayList<MediaInfo> songs;
    private TextView startTimeText, endTimeText, songNameText;

    private TextView toolbarTitle;
    /**
     * Left edge of the range in milliseconds that the progress handler jumps back to when playback
     * reaches the right edge; updated only when the left thumb moves while the player is playing.
     */
    int lastLeftProgress;
    private String startTime = "00:00:00";
    private String endTime = "00:00:00";
    /**
     * Stays 0 until the first range change, so the handler keeps polling without checking the
     * right bound; the range listener sets it to 1.
     */
    private int seekingFlag;

    private VideoRangeSeekbar rangeSeekbar = null;
    /**
     * songChosen becomes 1 when a list item is selected and is reset to 0 if copying the song
     * fails; exportWithAudio refuses to save while it is 0.
     */
    private int songChosen, songSelectedState;
    private String outputPath;
    private FFmpeg ffmpeg;
    private MediaPlayer mediaPlayer = null;
    private ProgressDialog progressDialog;
    private ProgressUpdateHandler progressHandler = new ProgressUpdateHandler();
    private String audioPath, songPath, videoPath;
    private ImageView playButton;
    private TextView playStatusText;

    private TextView saveButton;

    private LinearLayout musicControlLayout;
    private ImageView backButton;

    /**
     * Set in onCreate to the activity that was created most recently.
     */
    public static Activity_Base_Music instance;

    /**
     * Video length in milliseconds, read from the file's metadata in onCreate.
     */
    public long videoDurationMs;
    //  Exporting video with audio
    private String ffmpegCommand="";
    /**
     * 1 while the audio-cutting command runs; runFfmpegCommand's success callback uses it to
     * decide whether to start the muxing command (1) or finish the export (0).
     */
    private int exportMode=0;

    LinearLayout adsLayout;

    /**
     * Reads the video duration first, because playSong later uses it as the minimum width of the
     * range, then builds the song list, finds the views, and loads FFmpeg last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //      Apply full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.music_activity);

        adsLayout =(LinearLayout) findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);

        AdManager.loadNativeBannerAd(this,adsLayout);
        AdManager.showInterstitialAd(this);

        instance = this;

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
        }

        MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        // The duration metadata is a string of milliseconds, so "12500" becomes 12500.
        videoDurationMs=Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));



        //        Load songs
        songs = new ArrayList<MediaInfo>();
        // The list built here is the one the adapter displays and hands back in the selection
        // callback.
        songs = getAudioFiles(getApplicationContext());
        audioListView = (ListView) findViewById(R.id.audioListView);


        if (audioAdapter == null) {
            audioAdapter = new MusicAdapter(this, songs);
            audioListView.setAdapter(audioAdapter);
        } else {
            audioAdapter.notifyDataSetChanged();
        }

        startTimeText = (TextView) findViewById(R.id.total_time);
        endTimeText = (TextView) findViewById(R.id.current_time);
        songNameText = (TextView)findViewById(R.id.song_name);
        rangeSeekbar = (VideoRangeSeekbar) findViewById(R.id.seek_bar);
        playButton = (ImageView) findViewById(R.id.play_music);
        playStatusText = (TextView) findViewById(R.id.play_stop);
        toolbarTitle= (TextView) findViewById(R.id.toolbarTitle);
        musicControlLayout = (LinearLayout) findViewById(R.id.music_control_layout);
        backButton = (ImageView)findViewById(R.id.btn_back);
        saveButton = (TextView)findViewById(R.id.btn_save);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        applyFontToTextViews((ViewGroup) findViewById(android.R.id.content));
        toolbarTitle.setTypeface(getSemiboldTypeface());


        // On each selection any playing song is stopped before the new one is copied, so two
        // players never sound at once; the copy task then replaces mediaPlayer through playSong.
        audioAdapter.setSelectionListener(new ItemSelectListener<Boolean, MediaInfo, Integer>() {
            @Override
            public void onItemSelected(Boolean selected, MediaInfo mediaInfo, Integer position) {

                if (mediaInfo != null) {
                    audioAdapter.notifyDataSetChanged();
                    songChosen = 1;
                    songSelectedState = 0;
                    musicControlLayout.setVisibility(View.VISIBLE);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    startAudioCopy(mediaInfo.getPath(), mediaInfo.getName(), mediaInfo.getTimestamp());
                }

            }
        });

        // Default dialog used by exportWithAudio; startAudioCopy replaces this field with a
        // spinner dialog each time a song is chosen.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

        loadFfmpeg();

    }

    /**
     * Drives the playback position display by polling: each handled message schedules updateTask,
     * which requests the next message, giving a loop that lasts while the player is inside the
     * range.
     */
    private class ProgressUpdateHandler extends Handler {
        /**
         * Guards against queueing more than one message: repeated requestUpdate calls from the
         * click, seek and play paths collapse into a single pending update.
         */
        private boolean pending = false;

        private void requestUpdate() {
            if (!pending) {
                pending = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so that requestUpdate calls made during this handling can queue the
            // next message.
            pending = false;

            rangeSeekbar.setCurrentPosition(mediaPlayer.getCurrentPosition());
            // Keeps polling while the range is untouched or the position is still left of the
            // right bound; for a range of 10000 to 20000 ms, a position of 19950 keeps polling and
            // 20010 takes the else branch.
            if ((seekingFlag == 0) || (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < rangeSeekbar.getRightProgress())) {
                postDelayed(updateTask, 50); // prevent draw fps to be more than 20
            } else {
                // Reaching the right bound while playing loops back to the left edge and restarts
                // polling; when paused, the loop ends here until play is pressed again.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                    mediaPlayer.seekTo(lastLeftProgress);
                    rangeSeekbar.setCurrentPosition(rangeSeekbar.getLeftProgress());

                    mediaPlayer.start();
                    progressHandler.requestUpdate();
                }
                rangeSeekbar.setSliceBlocked(false);
                rangeSeekbar.updateSlices();
            }
        }

        /**
         * Runs 50 ms after a handled message and only re-requests an update, keeping the polling
         * loop alive.
         */
        private Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                int time = mediaPlayer.getCurrentPosition() / 1000;

                int seconds = time % 60;
                int minutes = time % 3600 / 60;
                int hours = time / 3600;

                requestUpdate();
            }
        };
    }

    /**
     * A new dialog is stored in progressDialog so that CopyAudioTask.onPostExecute dismisses the
     * one shown here.
     */
    private void startAudioCopy(String songPath, String songName, long durationSong) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new CopyAudioTask(songPath, songName, durationSong).execute("");
    }

    /**
     * Copies the chosen song off the main thread, then plays the copy on the main thread in
     * onPostExecute.
     */
    private class CopyAudioTask extends AsyncTask<String, Void, Boolean> {

        String sourcePath, copiedPath, songName;
        long durationMs;

        public CopyAudioTask(String sourcePath, String songName, long durationMs) {
            this.sourcePath = sourcePath;
            this.songName=songName;
            this.durationMs=durationMs;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {

                // The copy always goes to the same audio.mp3, so the earlier copy is deleted first
                // and each new selection takes its place.
                deleteFile(createFolderPath(getStoragePath("SlowMotion"), "Audio") + "/audio.mp3");
                copiedPath = createFolderPath(getStoragePath("SlowMotion"), "Audio") + "/audio.mp3";

                FileInputStream in = new FileInputStream(sourcePath);
                FileOutputStream out = new FileOutputStream(copiedPath);

                byte[] buffer = new byte[1024];
                int read;

                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // The flag is true only when the copy finished, and only then is copiedPath played.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean copied) {
            super.onPostExecute(copied);
            progressDialog.dismiss();
            if (copied)
                playSong(copiedPath,songName);
            else
                songChosen = 0;
        }
    }

    /**
     * Releases the previous player before creating a new one, so only one MediaPlayer is held at a
     * time; prepare is synchronous and blocks until the file can be played.
     */
    public void playSong(String songPath,String songName) {
        this.songPath = songPath;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(Activity_Base_Music.this.songPath);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);

            mediaPlayer.start();
            // On a successful start the range is reset to the whole song (0 to its duration),
            // playback restarts from 0, and polling begins.
            if (mediaPlayer.isPlaying()) {
                rangeSeekbar.setLeftProgress(0);
                rangeSeekbar.setRightProgress(mediaPlayer.getDuration());
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                progressHandler.requestUpdate();
            }
            rangeSeekbar.setMaxValue(mediaPlayer.getDuration());
            Log.e("Activity_Base_Music", "playSong: "+ mediaPlayer.getDuration());
            // The minimum gap is given in whole seconds of the video, so a 12500 ms video gives
            // 12.
            rangeSeekbar.setProgressMinDiff((int)TimeUnit.MILLISECONDS.toSeconds(videoDurationMs));
            Log.e("Activity_Base_Music", "playVideo: "+videoDurationMs);

            songNameText.setText(songName);
            songNameText.setSelected(true);

            // Listener for every thumb move: updates the labels, enables right-bound checking in
            // the handler, and stores startTime and endTime as HH:MM:SS for FFmpeg.
            rangeSeekbar.setSeekBarChangeListener(new VideoRangeSeekbar.SeekBarChangeListener() {
                @Override
                public void onRangeChanged(int leftProgress, int rightProgress) {
                    // formatTime gives minutes and seconds only, for example 65000 becomes
                    // "01:05".
                    startTimeText.setText(formatTime(leftProgress, true));
                    endTimeText.setText(formatTime(rightProgress, true));

                    seekingFlag = 1;

                    // Hours, minutes and seconds are each taken modulo their unit and padded to
                    // two digits; 3725000 ms gives "01:02:05", the form FFmpeg accepts for -ss.
                    startTime=String.format("%02d", TimeUnit.MILLISECONDS.toHours(leftProgress) % 24)+":"+String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(leftProgress) % 60)+":"+String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(leftProgress) % 60);
                    Log.e("Activity_Base_Music", "SeekBarValueChanged _startingTime: "+startTime);

                    endTime=String.format("%02d", TimeUnit.MILLISECONDS.toHours(rightProgress) % 24)+":"+String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(rightProgress) % 60)+":"+String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(rightProgress) % 60);
                    Log.e("Activity_Base_Music", "SeekBarValueChanged _endingTime: "+endTime);

                    if (lastLeftProgress == leftProgress) {
                        lastLeftProgress = leftProgress;
                    } else if (lastLeftProgress != leftProgress) {
                        // Moving the left thumb while playing jumps playback to the new left edge
                        // and records it as the loop point; when paused, lastLeftProgress is left
                        // unchanged.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();

                            mediaPlayer.seekTo(rangeSeekbar.getLeftProgress());
                            lastLeftProgress = leftProgress;
                            rangeSeekbar.setCurrentPosition(rangeSeekbar.getLeftProgress());
                            mediaPlayer.start();
                                  rangeSeekbar.setProgressMinDiff((int)TimeUnit.MILLISECONDS.toSeconds(videoDurationMs));
                            progressHandler.requestUpdate();
                        }
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and finishes the activity, then the player is stopped so
        // the song does not keep playing.
        super.onBackPressed();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                exportWithAudio();
                break;
            // The play state is read from playStatusText's text, so any text other than
            // "isPlaying" starts playback and restarts polling.
            case R.id.play_music:
                if (playStatusText.getText().equals("isPlaying")) {
                    mediaPlayer.pause();
                    playStatusText.setText("isPause");
                    playButton.setImageResource(R.drawable.ic_btn_play);
                } else  {
                    mediaPlayer.start();
                    progressHandler.requestUpdate();
                    playStatusText.setText("isPlaying");
                    playButton.setImageResource(R.drawable.ic_btn_pause);
                }
                break;
        }
    }

    /**
     * Shows the dialog before checking for a song, so every path below either dismisses it or
     * leaves it to the FFmpeg callbacks.
     */
    private void exportWithAudio() {
        progressDialog.show();
        // Fixed output of the first stage; the muxing command in runFfmpegCommand reads this same
        // path.
        audioPath=createFolderPath(getStoragePath("SlowMotion"),"Audio")+"/default.mp3";
//        Exporting video with audio
        if(songChosen==0){
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Select song",Toast.LENGTH_SHORT).show();
        }
        else{
        // Both branches pause playback, mark the first stage with exportMode 1, and cut the song
        // from startTime to its end using stream copy.
        if (songSelectedState == 1) {
            exportMode=1;
            ffmpegCommand="";
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            playStatusText.setText("isPause");
            playButton.setImageResource(R.drawable.ic_btn_play);

            try {
                // The command string is split on single spaces, so each path becomes a single
                // argument only when it has no spaces.
                ffmpegCommand = "-i " + songPath + " -strict experimental -acodec copy -ss " + startTime + " "  + audioPath;

                String[] ffmpegCommandArray = ffmpegCommand.split(" ");
                if (ffmpegCommandArray.length != 0) {
                    runFfmpegCommand(ffmpegCommandArray);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(Activity_Base_Music.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }

        } else {
            exportMode=1;
            ffmpegCommand="";
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playStatusText.setText("isPause");
            playButton.setImageResource(R.drawable.ic_btn_play);
            try {
                ffmpegCommand = "-i " + songPath + " -strict experimental -acodec copy -ss " + startTime + " "  + audioPath;

                String[] ffmpegCommandArray = ffmpegCommand.split(" ");
                if (ffmpegCommandArray.length != 0) {
                    runFfmpegCommand(ffmpegCommandArray);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(Activity_Base_Music.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
    }

    /**
     * Runs one FFmpeg command; the callbacks chain the second stage of an export after the first
     * and finish the export after the second.
     */
    private void runFfmpegCommand(String[] command) {

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    Log.d("Activity_Base_Music", "SUCCESS with output : " + s);
                    // After the cutting stage, the muxing stage copies the video stream from input
                    // 0 and takes audio from input 1; -shortest ends the output with the shorter
                    // input, so a short audio clip shortens the video.
                    if(exportMode == 1) {
                        exportMode = 0;
                        // The current time in milliseconds keeps each export's file name distinct.
                        outputPath = createFolderPath(getStoragePath("SlowMotion"), "Video") + "/" + "Vid_" + System.currentTimeMillis() + ".mp4";
                        String ffmpegCommandArray[] = {"-i", videoPath, "-i", audioPath, "-strict", "experimental", "-c:v", "copy", "-map", "0:v:0", "-map", "1:a:0", "-shortest", "-preset", "ultrafast", outputPath};
                        if (ffmpegCommandArray.length != 0) {
                            runFfmpegCommand(ffmpegCommandArray);
                        } else {
                            Toast.makeText(Activity_Base_Music.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        // Second stage done: deleteFile is called on the cut audio and the copied
                        // song, and deleteVideoFromMediaStore on the source video, before the
                        // editor is reopened on outputPath.
                        deleteFile(audioPath);
                        deleteFile(songPath);
                        deleteVideoFromMediaStore(getApplicationContext(),new File(videoPath));

//        Launch Editor activity Again
                        Activity_Base_Video_Editor.instance.finish();
                        // The editor activity kept in its static instance is finished and a new
                        // one is started with the exported file, so the editor shows the new
                        // video.
                        Intent editorIntent = new Intent(Activity_Base_Music.this, Activity_Base_Video_Editor.class);
                                    editorIntent.putExtra("VideoPath", outputPath);
                        editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(editorIntent);
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.d("Activity_Base_Music", "FAILED with output : " + s);
                    progressDialog.dismiss();
                    Toast.makeText(Activity_Base_Music.this, "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Log.d("Activity_Base_Music", "Started command : _ffmpeg " + command);
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                }

                @Override
                public void onProgress(String s) {
                    Log.d("Activity_Base_Music", "progress : " + s);
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                }

                @Override
                public void onFinish() {
                    Log.d("Activity_Base_Music", "Finished command : _ffmpeg " + command);
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            Log.d("Activity_Base_Music", "execFFmpegBinary: " + e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * The instance is created once and reused. onFailure and FFmpegNotSupportedException lead to
     * the unsupported dialog.
     */
    private void loadFfmpeg() {
        try {
            if (ffmpeg == null) {
                Log.d("Activity_Base_Music", "_ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("Activity_Base_Music", "_ffmpeg : correct Loaded");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
            Log.d("Activity_Base_Music", "EXception no controlada : " + e);
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which closes this activity.
     */
    private void showUnsupportedDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity_Base_Music.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Splits milliseconds into minutes and seconds. For example, 125000 gives "02:05". Minutes are
     * not capped at 60. padMinutes only adds the leading zero to minutes below 10.
     */
    public static String formatTime(int millis, boolean padMinutes) {
        int minutes = millis / (1000 * 60);
        // Whole minutes are subtracted before dividing, so 59999 gives 0 minutes and 59 seconds,
        // shown as "00:59" with padding and "0:59" without.
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        return (padMinutes && minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

}
