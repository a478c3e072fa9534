/*
 * Runs one media-store query for video rows and turns each row whose file still exists on disk
 * into a VideoItem, keeping the order the query returns.
 */
package com.lorraria.slowmotionvideo.utility;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorraria.slowmotionvideo.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's videos from the media store, newest first. Rows whose file is gone are
 * skipped.
 */
public class VideoQuery {

    private Activity activity;

    public VideoQuery(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<VideoItem> getAllVideos() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        // The column order here fixes the cursor indices read below: 0 is the file path, 1 the
        // display name, 2 the duration.
        String[] projection = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        // A null selection with null arguments takes every row of the external video table.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (new File(path).exists()) {
                videos.add(new VideoItem(path, cursor.getString(1), cursor.getLong(2)));
            }
        }
        cursor.close();
        return videos;
    }
}
