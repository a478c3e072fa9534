// Stand-in for MediaPlayer-Extended's DashSource: a media source for a DASH manifest.
package net.protyposis.android.mediaplayer.dash;

import android.content.Context;
import android.net.Uri;

import net.protyposis.android.mediaplayer.MediaSource;

public class DashSource implements MediaSource {

    /**
     * The library's DashSource reads its manifest from the uri; this one ignores both arguments.
     */
    public DashSource(Context context, Uri uri) {
    }
}
