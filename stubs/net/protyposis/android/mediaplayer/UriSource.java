// Stand-in for MediaPlayer-Extended's UriSource: a media source for a file or content uri.
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

public class UriSource implements MediaSource {

    /**
     * Both arguments are ignored here; the library's UriSource keeps them so it can open the media
     * later.
     */
    public UriSource(Context context, Uri uri) {
    }
}
