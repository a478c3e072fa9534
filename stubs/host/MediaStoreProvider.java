// Stand-in for the device's media store: a content provider for authority "media" that keeps the
// rows of content://media/external/{video,audio,images}/media[/id] in SQLite. Like the real media
// scanner, an insert fills in the file's name, size, dates and length (read with ffprobe).
// Installed by the start and the tests (Robolectric.setupContentProvider); the app never names it.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, mime_type TEXT, album TEXT, album_id INTEGER, artist TEXT, _size INTEGER,"
            + " width INTEGER, height INTEGER, description TEXT, bucket_id TEXT, bucket_display_name TEXT";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory database and are lost with this provider instance. The
        // device's media store keeps them across runs.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "audio", "images"}) {
            db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
        }
        return true;
    }

    /** content://media/external/video/media[/id] -> "video" */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        if (!kind.equals("video") && !kind.equals("audio") && !kind.equals("images")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return kind;
    }

    /** The selection, narrowed to the row id that the uri ends with, if it does. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) row.put("date_added", now);
        if (!row.containsKey("date_modified")) row.put("date_modified", now);
        if (path != null) {
            File file = new File(path);
            if (!row.containsKey("_display_name")) row.put("_display_name", file.getName());
            if (!row.containsKey("title")) row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            if (!row.containsKey("_size")) row.put("_size", file.length());
            Map<String, String> info = Ffprobe.probe(path);
            if (info != null && !row.containsKey("duration")) row.put("duration", Long.parseLong(info.get("duration")));
        }
        long id = db.insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    /** The row's file, as the media store opens it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // The device's media store answers these uris with a MIME type: the row's mime_type for
        // one item, or a directory type for a list. This stub always gives null.
        return null;
    }
}
