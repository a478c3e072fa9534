/*
 * Removes a video from both the media store and the disk.
 */
package com.lorraria.slowmotionvideo.utility;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file and its row in the media store's videos, so a new copy at the same path
     * gets a single row.
     */
    public static void deleteFile(Context context, File file) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " = ?", new String[]{file.getAbsolutePath()});
        // The result of delete is not checked, so a missing file is simply left as it is.
        file.delete();
    }
}
