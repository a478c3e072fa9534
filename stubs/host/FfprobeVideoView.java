// Stand-in for the device's VideoView playback: a Robolectric shadow (registered in
// robolectric.properties) that, as a device does once the video is ready (after the view is on
// screen and laid out), gives the view the file's real length (read with ffprobe) and calls its
// OnPreparedListener with a prepared player.
package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Map;

@Implements(VideoView.class)
public class FfprobeVideoView extends ShadowVideoView {

    @RealObject
    private VideoView videoView;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        prepare(Uri.fromFile(new java.io.File(path)));
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        prepare(uri);
    }

    private void prepare(final Uri uri) {
        Map<String, String> info = Ffprobe.probe(MediaFiles.path(videoView.getContext(), uri));
        if (info == null) return;
        setDuration(Integer.parseInt(info.get("duration")));
        videoView.post(new Runnable() {
            @Override
            public void run() {
                MediaPlayer.OnPreparedListener listener = getOnPreparedListener();
                if (listener == null) return;
                try {
                    // On a device the listener gets the view's own player. Here it gets a separate
                    // player made for the call, so settings made on it, such as looping or volume,
                    // do not reach the view.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(videoView.getContext(), uri);
                    player.prepare();
                    listener.onPrepared(player);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
