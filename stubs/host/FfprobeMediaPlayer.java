// Stand-in for the device's MediaPlayer durations: a Robolectric shadow (registered in
// robolectric.properties) that gives each path or uri the app plays its real length, read with
// ffprobe, so that it can be prepared and played as on a device.
package host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Map;

@Implements(MediaPlayer.class)
public class FfprobeMediaPlayer extends ShadowMediaPlayer {

    private int width, height;

    private void register(DataSource source, String path) {
        Map<String, String> info = Ffprobe.probe(path);
        if (info != null) {
            addMediaInfo(source, new MediaInfo(Integer.parseInt(info.get("duration")), 0));
            width = Integer.parseInt(info.getOrDefault("width", "0"));
            height = Integer.parseInt(info.getOrDefault("height", "0"));
        }
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        // The platform player gives 0 until preparing has found the video size. This shadow gives
        // the probed width as soon as a data source is set, and keeps the previous file's width
        // when a probe fails.
        return width;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return height;
    }

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        register(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        register(DataSource.toDataSource(context, uri), MediaFiles.path(context, uri));
        super.setDataSource(context, uri);
    }
}
