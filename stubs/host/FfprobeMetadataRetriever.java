// Stand-in for the device's MediaMetadataRetriever: a Robolectric shadow (registered in
// robolectric.properties) that answers duration, frame size and rotation from the file itself,
// read with ffprobe, for every path or uri the app sets.
package host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

/**
 * Fills Robolectric's metadata for each data source from ffprobe before the parent setDataSource
 * runs; a file ffprobe cannot read adds nothing, and rotation appears only with a frame width,
 * defaulting to 0.
 */
@Implements(MediaMetadataRetriever.class)
public class FfprobeMetadataRetriever extends ShadowMediaMetadataRetriever {

    private static void register(DataSource source, String path) {
        Map<String, String> info = Ffprobe.probe(path);
        if (info == null) return;
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, info.get("duration"));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.get("width"));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.get("height"));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, info.containsKey("width") ? info.getOrDefault("rotation", "0") : null);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, info.get("hasVideo"));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, info.get("hasAudio"));
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        register(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        register(DataSource.toDataSource(context, uri), MediaFiles.path(context, uri));
        super.setDataSource(context, uri);
    }
}
