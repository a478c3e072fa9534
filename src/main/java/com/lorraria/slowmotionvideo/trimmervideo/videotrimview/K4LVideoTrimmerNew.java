/*
 * Inflates a video view, a range seekbar and an info line; once the video is prepared, the seekbar
 * spans its length and playback loops. Each range change is clamped to maxDuration, seeks the
 * player when the start moves and refreshes the info text. lastLeft remembers the previous start
 * so the code can tell which end moved. Save pauses playback and reports the seekbar's current
 * range.
 */
package com.lorraria.slowmotionvideo.trimmervideo.videotrimview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.trimmervideo.interfaces.TrimListener;
import com.lorraria.slowmotionvideo.utility.VideoRangeSeekbar;

/**
 * Plays a video and lets the user drag a start and an end over its length, at most maxDuration
 * apart (all in milliseconds). Save hands the range to the TrimListener; cancel gives it up.
 */
public class K4LVideoTrimmerNew extends FrameLayout implements View.OnClickListener {

    private VideoView videoView;
    private VideoRangeSeekbar rangeSeekbar;
    private TextView infoText;
    private TrimListener trimListener;
    /**
     * Integer.MAX_VALUE means no limit until setMaxDuration is called.
     */
    private int maxDuration = Integer.MAX_VALUE;
    /**
     * Start of the range at the previous change, in milliseconds.
     */
    private int lastLeft;

    public K4LVideoTrimmerNew(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);
        videoView = (VideoView) findViewById(R.id.trimmer_video_view);
        rangeSeekbar = (VideoRangeSeekbar) findViewById(R.id.trimmer_range_seekbar);
        infoText = (TextView) findViewById(R.id.trimmer_info);
        findViewById(R.id.btn_trim_save).setOnClickListener(this);
        findViewById(R.id.btn_trim_cancel).setOnClickListener(this);

        rangeSeekbar.setSeekBarChangeListener(new VideoRangeSeekbar.SeekBarChangeListener() {
            @Override
            public void onRangeChanged(int leftProgress, int rightProgress) {
                // A range longer than maxDuration is cut back at the end that did not move.
                if (rightProgress - leftProgress > maxDuration) {
                    if (leftProgress != lastLeft) {
                        rightProgress = leftProgress + maxDuration;
                        rangeSeekbar.setRightProgress(rightProgress);
                    } else {
                        leftProgress = rightProgress - maxDuration;
                        rangeSeekbar.setLeftProgress(leftProgress);
                    }
                }
                // Only a moved start seeks the player, so playback resumes from the new start;
                // dragging the end does not seek.
                if (leftProgress != lastLeft) {
                    videoView.seekTo(leftProgress);
                }
                lastLeft = leftProgress;
                showRange(leftProgress, rightProgress);
            }
        });
    }

    /**
     * This value is read when the video is prepared and on each range change, so set it before
     * setVideoUri to limit the initial range.
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * onClick calls the listener without a null check, so set it before save or cancel can be
     * tapped.
     */
    public void setOnTrimVideoListener(TrimListener trimListener) {
        this.trimListener = trimListener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The range starts as the whole video, or its first maxDuration, once the player knows the
     * length.
     */
    public void setVideoUri(Uri videoUri, Context context) {
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int duration = mediaPlayer.getDuration();
                // Reset so that the first change after loading compares against a start of 0.
                lastLeft = 0;
                rangeSeekbar.setMaxValue(duration);
                rangeSeekbar.setLeftProgress(0);
                // A 90000 ms video with maxDuration 30000 starts as 0 to 30000.
                rangeSeekbar.setRightProgress(Math.min(duration, maxDuration));
                showRange(0, Math.min(duration, maxDuration));
                mediaPlayer.setLooping(true);
                videoView.start();
            }
        });
    }

    private void showRange(int startMs, int endMs) {
        infoText.setText(formatTime(startMs) + " - " + formatTime(endMs) + "  (" + formatTime(endMs - startMs) + ")");
    }

    /**
     * 75500 ms gives "01:15".
     */
    private static String formatTime(int ms) {
        // Minutes do not wrap into hours: 3725000 ms gives "62:05".
        return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_trim_save) {
            videoView.pause();
            trimListener.onTrimStarted();
            trimListener.onTrimPositionChanged(rangeSeekbar.getLeftProgress(), rangeSeekbar.getRightProgress(), false);
        } else {
            trimListener.onTrimCancelled();
        }
    }
}
