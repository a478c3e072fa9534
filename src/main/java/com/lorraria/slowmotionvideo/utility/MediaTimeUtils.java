/*
 * Converts a video's length and ffmpeg progress times to milliseconds; the speed screen uses them
 * as the denominator and numerator of its progress.
 */
package com.lorraria.slowmotionvideo.utility;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

/**
 * Durations in milliseconds: a video's length from its metadata, and ffmpeg's "HH:MM:SS.xx"
 * progress times.
 */
public class MediaTimeUtils {

    public static long getVideoDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, uri);
        // parseLong throws if the key is missing.
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * "00:01:02.50" gives 62500. Throws NumberFormatException on text of another form.
     */
    public static long parseTimestamp(String time) {
        String[] parts = time.split(":");
        // "00:01:02.50" splits into 00, 01 and 02.50: (0*60+1)*60 + 2.5 = 62.5 s, which is rounded
        // to 62500 ms. Text with fewer than three parts throws ArrayIndexOutOfBoundsException.
        return Math.round(((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }
}
