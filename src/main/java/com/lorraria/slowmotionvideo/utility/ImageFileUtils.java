/*
 * Makes new, empty PNG files for saved images on external storage.
 */
package com.lorraria.slowmotionvideo.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ImageFileUtils {

    /**
     * A new, uniquely named PNG file in SlowMotion/folderName on external storage, or null when it
     * cannot be made.
     */
    public static File createImageFile(Context context, String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/SlowMotion/" + folderName);
        // mkdirs returns false when the folder already exists. That result is ignored, and
        // createTempFile fails into the catch if the folder is still missing.
        folder.mkdirs();
        try {
            return File.createTempFile("IMG_", ".png", folder);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
