/*
 * Builds media sources for a player, either directly or on a background thread that passes the
 * result back on the UI thread.
 */
package com.lorraria.slowmotionvideo.utility;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;
import net.protyposis.android.mediaplayer.dash.DashSource;

/**
 * Makes the media source for a uri: a DashSource for a DASH manifest (.mpd), else a UriSource.
 */
public class VideoPlayerUtils {

    /**
     * For each load, exactly one of these is called, on the UI thread.
     */
    public interface PlayerCallback {
        void onPrepared(MediaSource source);

        void onError(Exception e);
    }

    public static MediaSource createSource(Context context, Uri uri) {
        // The check covers the whole string, so a URI with a query after .mpd gets a UriSource.
        if (uri.toString().endsWith(".mpd")) {
            return new DashSource(context, uri);
        }
        return new UriSource(context, uri);
    }

    /**
     * Makes the source on a worker thread; the callback is answered on the main thread.
     */
    public static void loadPlayer(final Activity activity, final Uri uri, final PlayerCallback callback) {
        // Each call starts a new thread, which can't be cancelled and keeps the activity
        // referenced until it ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource source = createSource(activity, uri);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPrepared(source);
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
