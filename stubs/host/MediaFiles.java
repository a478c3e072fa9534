// Stand-in helper for the host's media shadows in this folder: finds the file behind a path or a
// file/content uri (content uris through the media store's _data column).
package host;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

final class MediaFiles {

    private MediaFiles() {
    }

    static String path(Context context, Uri uri) {
        if (uri == null) return null;
        if ("content".equals(uri.getScheme()) && context != null) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        return uri.getPath();
    }
}
