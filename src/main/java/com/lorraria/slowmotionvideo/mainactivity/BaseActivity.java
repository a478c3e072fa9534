/*
 * Shared base activity for the app's screens. onCreate loads a regular typeface and two preference
 * helpers, and later methods read and write them, so subclasses must call super.onCreate before
 * using any of them. Static helpers map a video file to its MediaStore content URI and list audio
 * tracks, while instance helpers make folders, copy streams and assets, delete files and list
 * asset folders. fetchAdsConfig starts a chain: its success parses a JSON array into
 * adPreferences, preloads interstitials and then calls fetchMoreApps, which fills the static
 * AppConfig.trendingApps list and may show a promo dialog for a random entry. The promo, rating
 * and exit dialogs are built from layouts and closed by their own buttons.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import cz.msebera.android.httpclient.Header;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAdLayout;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.model.MediaInfo;
import com.lorraria.slowmotionvideo.trandingapp.TrendingApp;
import com.lorraria.slowmotionvideo.utility.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Two helpers: preferences is built from the application context and adPreferences from this
     * activity. The rating dialogs write IS_RATED_KEY to different ones of the two, and the ad
     * settings from parseData go only into adPreferences.
     */
    public com.lorraria.slowmotionvideo.utility.PrefsHelper preferences,adPreferences;
    /**
     * Stays null until onCreate runs, so applyFontToTextViews only applies the Poppins regular
     * font after that.
     */
    private Typeface regularTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/poppins_regular.ttf");

        preferences = new com.lorraria.slowmotionvideo.utility.PrefsHelper(getApplicationContext());
        adPreferences = new com.lorraria.slowmotionvideo.utility.PrefsHelper(this);

    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns a
     * content URI built from its _ID. With no row, it inserts a new row holding only DATA if the
     * file exists on disk and returns whatever insert gives back. If the file is missing it
     * returns null.
     */
    public static Uri getVideoUriForFile(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // Only the id is needed, so the cursor is closed before the URI is built.
            cursor.close();

            // The id is added as one path segment, so a row with _ID 42 gives the base path
            // followed by /42.
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Reads external audio rows, most recently modified first, and turns each kept row into a
     * MediaInfo. Rows with zero duration or whose file is gone from disk are dropped. A null
     * cursor or any exception gives an empty or partial list, never null.
     */
    public static ArrayList<MediaInfo> getAudioFiles(Context context) {
        ArrayList<MediaInfo> songs = new ArrayList<>();
        String[] proj = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE};
        ContentResolver cr = context.getContentResolver();

        Cursor c = null;
        final String sortOrder = MediaStore.Audio.AudioColumns.DATE_MODIFIED + " desc";

        try {
            c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, sortOrder);
            if (c != null) {
                while (c.moveToNext()) {
                    MediaInfo mediainfo = new MediaInfo();

                    // Zero-duration rows are skipped before any other column is read, and the
                    // MediaInfo made for them is discarded.
                    if (c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)) == 0)
                        continue;


                    mediainfo.setDuration(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    mediainfo.setPath(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    mediainfo.setDateAdded(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
                    mediainfo.setDisplayName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                    mediainfo.setAlbum(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    mediainfo.setAlbumId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                    mediainfo.setArtist(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

                    String filepath = mediainfo.getPath();
                    File ff = new File(filepath);
                    // Stale MediaStore rows whose path no longer exists on disk are left out of
                    // the result.
                    if (ff.exists()) {
                        songs.add(mediainfo);
                    }
                }

                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the cursor on the error path; the normal path closes it after the loop.
            if (c != null)
                c.close();
        }
        return songs;
    }

    /**
     * Joins path and name with "/", creates any missing directories, and returns the joined path
     * whether or not mkdirs worked. For example, "/sdcard" and "Slow" give "/sdcard/Slow".
     */
    public String createFolderPath(String path, String name) {
        File ff = new File(path + "/" + name);
        if (!ff.exists()) {
            ff.mkdirs();
        } else {
            ff = new File(path + "/" + name);
        }
        return ff.getPath();
    }

    /**
     * Walks the view tree depth first. Nested groups are handled before later siblings, and every
     * non-group TextView subclass, such as a Button, gets the regular typeface.
     */
    public void applyFontToTextViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                applyFontToTextViews((ViewGroup) view);
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(regularTypeface);
            }
        }
    }



    /**
     * Shows a promo for one TrendingApp in a dialog that cannot be cancelled by back press or an
     * outside touch, so only its buttons close it. Tapping btnFree or the whole mainView opens the
     * store page for the app's package and then dismisses.
     */
    public void showAdDialog(final TrendingApp app){
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCornersTranspret);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.ads_dialog);

        LinearLayout mainLayout = (LinearLayout)dialog.findViewById(R.id.main);
        Button btnFree=(Button)dialog.findViewById(R.id.btnFree);
        ImageView imgLogo=(ImageView)dialog.findViewById(R.id.imgLogo);
        TextView txtTitle=(TextView)dialog.findViewById(R.id.txtTitle);
        RatingBar ratingbar=(RatingBar)dialog.findViewById(R.id.ratingbar);
        TextView txtDescription=(TextView)dialog.findViewById(R.id.txtDescription);
        TextView btnInstall=(TextView)dialog.findViewById(R.id.btnInstall);
        TextView btnNoThanks=(TextView)dialog.findViewById(R.id.btnNoThanks);
        LinearLayout mainView=(LinearLayout)dialog.findViewById(R.id.mainView);

        // When the fetched forcetotap value stored in adPreferences is 1, the "no thanks" button
        // is hidden, leaving only the install paths. Any other value, including the default 0,
        // shows it.
        btnNoThanks.setVisibility(adPreferences.getInt(AppConfig.forceToTapKey,0) == 1 ? View.GONE : View.VISIBLE);


        // The image URL is plain concatenation of the base URL and the app's relative thumbnail.
        // Glide loads it into imgLogo in the background.
        String img_url = AppConfig.thumbnailBaseUrl+app.getThumbnail();

        Glide.
                with(this).
                load(img_url).
                into(imgLogo);

        txtTitle.setText(app.getTitle());
        txtDescription.setText(app.getMessage());

        btnFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.openPlayStore(app.getPackageName(),BaseActivity.this);
                dialog.dismiss();
            }
        });

        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.openPlayStore(app.getPackageName(),BaseActivity.this);
                dialog.dismiss();
            }
        });

        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the count read each time so a
     * short last chunk is not padded. It neither flushes nor closes the streams; the caller owns
     * both.
     */
    public void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Deletes only the direct children of a directory and keeps the directory itself. File.delete
     * fails on a non-empty subdirectory, so nested content stays. A path that is not a directory
     * does nothing, and errors are only printed.
     */
    public void deleteTempFiles(String path) {
        try {
            File tempFile = new File(path);
            if (tempFile.isDirectory()) {
                String[] children = tempFile.list();
                for (int i = 0; i < children.length; i++) {
                    Log.e("Activity_Base", "deleteTemp: " + children[i]);
                    new File(tempFile, children[i]).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as createFolderPath, rooted at the external storage directory. For example,
     * name "Slow" gives that directory plus "/Slow", created if missing.
     */
    public String getStoragePath(String name) {
        File ff = new File(Environment.getExternalStorageDirectory() + "/" + name);
        if (!ff.exists()) {
            ff.mkdirs();
        } else {
            ff = new File(Environment.getExternalStorageDirectory() + "/" + name);
        }
        return ff.getPath();
    }

    /**
     * Looks up the MediaStore video row by exact absolute path and deletes it by its id URI. When
     * no row matches, only the cursor is closed. Any exception is logged and not rethrown.
     */
    public void deleteVideoFromMediaStore(Context context, File file) {
        try {
            String filePath = file.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                Uri baseUri = Uri.parse("content://media/external/video/media");
                Uri uri = Uri.withAppendedPath(baseUri, "" + id);
                context.getContentResolver().delete(uri, null, null);
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("Activity_Base", "deleteVideoContentUri: " + e);
        }

    }

    /**
     * Returns the names AssetManager.list gives for path, in that order, logging each one. It
     * returns null when the list is empty, and also on IOException because the result list has not
     * been made yet.
     */
    public ArrayList<String> listFontFiles(final String path) {
        AssetManager am = getAssets();
        ArrayList<String> fontFiles = null;
        try {
            final String[] fontNames = am.list(path);
            if (fontNames.length == 0) {
                return null;
            }
            fontFiles = new ArrayList<>();
            for (int i = 0; i < fontNames.length; i++) {
                Log.e("Activity_Base", "getAllFont: " + fontNames[i]);
                fontFiles.add(fontNames[i]);
            }
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
        }
        return fontFiles;
    }

    /**
     * Same contract as listFontFiles without the per-name logging: null for no names or an I/O
     * failure, otherwise a new list of the names.
     */
    public ArrayList<String> listAssetFiles(final String path) {
        AssetManager am = getAssets();
        ArrayList<String> allfiles = null;
        try {
            final String[] names = am.list(path);
            if (names.length == 0) {
                return null;
            }
            allfiles = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                allfiles.add(names[i]);
            }
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
        }
        return allfiles;
    }

    /**
     * Overrides Context.deleteFile but treats the argument as a full filesystem path rather than a
     * private file name. It returns true only when the file existed and delete succeeded. An empty
     * path is logged and returns false, and a null path throws inside the try, so it also returns
     * false.
     */
    @Override
    public boolean deleteFile(String path) {
        boolean deleted = false;
        try {
            if (path.equals("")) {
                Log.e("Activity_Base", "deleteFile: null path but valid");
            } else {
                File file = new File(path);
                if (file.exists())
                    deleted = file.delete();
                Log.e("Activity_Base", "deleteFile: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Builds a new Typeface from the asset on every call, so showRateAppDialog loads the font file
     * four times.
     */
    public Typeface getSemiboldTypeface() {

        return Typeface.createFromAsset(getAssets(), "fonts/poppins_semibold.ttf");
    }

    /**
     * Rating dialog with the default cancel behaviour. The rate button opens this app's store page
     * through openPlayStore and records IS_RATED_KEY = 1 in preferences. "No thanks" only
     * dismisses and records nothing.
     */
    public void showRateAppDialog() {
        final Dialog customrateappdialog = new Dialog(this, R.style.ThemeWithCorners);
        customrateappdialog.setContentView(R.layout.rateapp_dialog);

        TextView txtTitle = (TextView) customrateappdialog.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) customrateappdialog.findViewById(R.id.txtDescription);
        RatingBar ratingbar = (RatingBar) customrateappdialog.findViewById(R.id.ratingbar);
        Button btnRate = (Button) customrateappdialog.findViewById(R.id.btn5StareRate);
        Button btnNoThanks = (Button) customrateappdialog.findViewById(R.id.btnNoThanks);


        ratingbar.setNumStars(5);
        txtTitle.setTypeface(getSemiboldTypeface());
        txtDescription.setTypeface(getSemiboldTypeface());
        btnRate.setTypeface(getSemiboldTypeface());
        btnNoThanks.setTypeface(getSemiboldTypeface());

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
                preferences.putInt(ShareUtils.IS_RATED_KEY, 1);
                customrateappdialog.dismiss();
            }

        });
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customrateappdialog.dismiss();
            }

        });

        customrateappdialog.show();

    }

    public Typeface getSeguiSemiboldTypeface() {
        return Typeface.createFromAsset(getAssets(), "fonts/seguisb.ttf");
    }

    /**
     * True only when the stored "ispurchase" string is exactly "yes"; any other value means not
     * purchased.
     */
    public boolean isPurchased() {
        String purchase = preferences.getString("ispurchase");
        if (purchase.equals("yes")) {
            return true;
        }
        return false;
    }


    /**
     * Copies the bundled muteAudio.m4a asset into the app-specific external files directory,
     * overwriting any earlier copy. Copy failures are logged, and both streams are closed in
     * finally with close errors ignored.
     */
    public void copyMuteAudioToStorage() {
        AssetManager assetManager = this.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String filename = "muteAudio.m4a";
        try {

            in = assetManager.open(filename);
            File outFile = new File(getExternalFilesDir(null), filename);
            out = new FileOutputStream(outFile);
            copyStream(in, out);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + filename, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }


    }

    /**
     * Returns 31 drawable ids. image6 is placed last instead of between image5 and image7, so the
     * index of each image differs from the number in its name from index 6 on.
     */
    public Integer[] getImageResources() {
        Integer[] images = {R.drawable.image0, R.drawable.image1, R.drawable.image2,
                R.drawable.image3, R.drawable.image4, R.drawable.image5,
                R.drawable.image7, R.drawable.image8, R.drawable.image9, R.drawable.image10,
                R.drawable.image11, R.drawable.image12, R.drawable.image13, R.drawable.image14,
                R.drawable.image15, R.drawable.image16, R.drawable.image17, R.drawable.image18,
                R.drawable.image19, R.drawable.image20, R.drawable.image21, R.drawable.image22,
                R.drawable.image23, R.drawable.image24, R.drawable.image25, R.drawable.image26,
                R.drawable.image27, R.drawable.image28, R.drawable.image29, R.drawable.image30,
                R.drawable.image6
        };

        return images;
    }

    /**
     * 31 flags, matching the 31 entries of getImageResources and getFilterNames. Indices 0 through
     * 22 are true and 23 through 30 are false, which in getFilterNames order covers Kuwahara
     * through Duotone.
     */
    public boolean[] getFreeFilterFlags() {
        boolean[] isFree = {true, true, true, true, true, true,

                true, true, true, true, true, true, true,
                true, true, true, true, true, true, true,
                true, true, true, false, false, false, false,
                false, false, false, false};
        return isFree;
    }

    // True while no unlock flags are stored under "unlockFilter" (Activity_Base_Filter, AdsManager).
    public boolean useDefaultFilterFlags() {
        return getSharedPreferences("unlockFilter", 0).getInt("unlockFilter", 0) == 0;
    }

    /**
     * 31 display names with their capitalisation kept as written, such as "mono" and "natural".
     */
    public String[] getFilterNames() {
        String[] filterName = {
                "Normal", "Delicious", "Sarurize", "Jungle", "Sweet", "mono",
                "Dusk", "Tone", "natural", "Sepia", "Mellow", "Luv",
                "Soft", "Grey", "Sketchy", "Emerald", "Blurry", "Erosion",
                "Pixellate", "Dots", "Post", "Zblur", "Vignette", "Kuwahara",
                "Grain", "Lamoish", "Saturation", "Sharpness", "CrossProcess", "Greyscale", "Duotone"
        };
        return filterName;
    }


    /**
     * Builds a market details intent for this app's own package and starts it only when at least
     * one activity can handle it. Otherwise nothing happens and no error is shown.
     */
    public void openPlayStore() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
            startActivity(intent);
        }

    }


    /**
     * Runs only when AdManager reports a network connection. The GET is asynchronous, and only
     * onSuccess does any work. Failure and retry are just logged, so the values already in
     * adPreferences stay as they were.
     */
    public void fetchAdsConfig() {

        if (AdManager.isNetworkConnected(this)) {
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            client.get("http://adsconfig.example/MoreApp/ManageAds/Services/ManageAds.php?appid=YOUR_APP_ID", new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    Log.e("Activity_Base", "onStart: ");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.e("Activity_Base", "onSuccess: ");
                    // The response bytes are decoded with the platform default charset before JSON
                    // parsing.
                    String adResult = new String(response);
                    parseData(adResult);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    Log.e("Activity_Base", "onFailure: ");
                }

                @Override
                public void onRetry(int retryNo) {
                    Log.e("Activity_Base", "onRetry: ");
                }
            });
        }
    }

    /**
     * Reads five ints from the first object of the JSON array into adPreferences. Each put is
     * written on its own, so a missing key throws JSONException partway and keeps the earlier
     * writes. It then skips the interstitial preload and fetchMoreApps.
     */
    private void parseData(String adResult) {

        try {
            JSONArray array = new JSONArray(adResult);
            adPreferences.putInt(AppConfig.checkNativePriorityKey, array.getJSONObject(0).getInt("showrate"));
            adPreferences.putInt(AppConfig.priorityKey, array.getJSONObject(0).getInt("adspriority"));
            adPreferences.putInt(AppConfig.forceToTapKey,array.getJSONObject(0).getInt("forcetotap"));
            adPreferences.putInt(AppConfig.showPopupKey,array.getJSONObject(0).getInt("showpopup"));
            adPreferences.putInt(AppConfig.extraParameterKey, array.getJSONObject(0).getInt("extraparameter"));
            // Logs the stored priority and showrate values read back from adPreferences, with 0 as
            // the default for each.
            Log.e("Activity_Base", "getAdsManageData: Priority: " + adPreferences.getInt(ShareUtils.PRIORITY_KEY, 0) + "  showrate: " + adPreferences.getInt(AppConfig.checkNativePriorityKey, 0));

            // extraparameter selects which interstitials get preloaded
            if (adPreferences.getInt(AppConfig.extraParameterKey, -1) == 0) {
                // Value 0 preloads both the Facebook and AdMob interstitials, 1 only AdMob, and 2
                // only Facebook. Any other value, or the -1 default, preloads none.
                AdManager.loadFacebookInterstitial(this);
                AdManager.loadAdmobInterstitial(this);


            } else if (adPreferences.getInt(AppConfig.extraParameterKey, -1) == 1) {
                AdManager.loadAdmobInterstitial(this);


            } else if (adPreferences.getInt(AppConfig.extraParameterKey, -1) == 2) {
                AdManager.loadFacebookInterstitial(this);
            }

            // The trending list is fetched only after a full, successful config parse, so a bad
            // config response also stops the promo popup.
            fetchMoreApps();

        } catch (JSONException e) {
            e.printStackTrace();


        }

    }

    /**
     * Downloads the trending apps JSON, which must be an object with an "apps" array whose entries
     * carry all seven keys read below. It rebuilds the static AppConfig.trendingApps from that
     * array and may then show a promo dialog. It does nothing while offline.
     */
    public void fetchMoreApps() {

        if (AdManager.isNetworkConnected(this)) {
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            client.get(AppConfig.trendingJsonUrl, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    Log.e("Activity_Base", "onStart: ");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.e("Activity_Base", "onSuccess: ");
                    // The shared list is replaced before parsing, so a JSONException midway leaves
                    // it holding only the entries parsed so far, possibly none.
                    AppConfig.trendingApps = new ArrayList<TrendingApp>();
                    String ressult = new String(response);
                    try {
                        JSONArray array = new JSONObject(ressult).getJSONArray("apps");
                        for (int index = 0; index < array.length(); index++) {
                            TrendingApp trendingApp = new TrendingApp();
                            trendingApp.setFreeTag(array.getJSONObject(index).getString("free_tag"));
                            trendingApp.setIsPopupApp(array.getJSONObject(index).getInt("is_popup_app"));
                            trendingApp.setMessage(array.getJSONObject(index).getString("message"));
                            trendingApp.setPackageName(array.getJSONObject(index).getString("package_name"));
                            trendingApp.setSort(array.getJSONObject(index).getInt("sort"));
                            trendingApp.setThumbnail(array.getJSONObject(index).getString("thumbnail"));
                            trendingApp.setTitle(array.getJSONObject(index).getString("title"));
                            AppConfig.trendingApps.add(trendingApp);
                        }

                        // UI work goes through runOnUiThread. The popup appears only when the
                        // stored showpopup value is 1, the activity is neither finishing nor
                        // destroyed, and the list is non-empty. The entry is chosen by
                        // AdManager.getRandomNumber with the list size.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               if(adPreferences.getInt(AppConfig.showPopupKey,0) == 1 && !isFinishing() && !isDestroyed()){
                                   if(AppConfig.trendingApps != null && AppConfig.trendingApps.size() > 0)
                                       showAdDialog(AppConfig.trendingApps.get(AdManager.getRandomNumber(AppConfig.trendingApps.size())));
                               }
                            }
                        });

                        Log.e("Activity_Base", "onSuccess: ");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    Log.e("Activity_Base", "onFailure: ");
                }

                @Override
                public void onRetry(int retryNo) {
                    Log.e("Activity_Base", "onRetry: ");
                }
            });
        }
    }




    /**
     * Rating dialog that cannot be cancelled by back press, so one of its two buttons must be
     * tapped. Rate opens the store through ShareUtils and records IS_RATED_KEY = 1 in
     * adPreferences, while "Not now" only dismisses.
     */
    public void showRateDialog() {

        final Dialog dialog = new Dialog(this, R.style.ThemeWithCornersTranspret);
        dialog.setContentView(R.layout.rateapp_dialog);
        dialog.setCancelable(false);
        Button btnRate= (Button)dialog.findViewById(R.id.btn5StareRate);
        Button btnNotNow=(Button)dialog.findViewById(R.id.btnNoThanks);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.openPlayStore(getPackageName(),BaseActivity.this);
                adPreferences.putInt(ShareUtils.IS_RATED_KEY, 1);
                dialog.dismiss();

            }
        });
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Exit confirmation with a transparent window background and a native ad slot. Closing
     * finishes this activity and the Home_Activity instance, Continue only dismisses, and Rate
     * opens the store page but leaves the dialog open. Back press still cancels it, because only
     * outside touches are disabled.
     */
    public void showExitDialog() {

        final Dialog dialog=new Dialog(this,R.style.ThemeWithCornersTranspret);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.exit_app_dialog);



        LinearLayout mainLayout = (LinearLayout)dialog.findViewById(R.id.main);
        TextView btnRate=(TextView)dialog.findViewById(R.id.btnRate);
        TextView closeapp=(TextView)dialog.findViewById(R.id.closeApp);
        TextView txtmsg=(TextView)dialog.findViewById(R.id.txtmsg);
        ImageView btnContinue=(ImageView)dialog.findViewById(R.id.btnContinue);
        NativeAdLayout nativeAdLayout=(NativeAdLayout)dialog.findViewById(R.id.native_ad_container);

        // The native ad request starts before the dialog is shown, so the ad fills the container
        // whenever it arrives.
        AdManager.loadNativeAd(BaseActivity.this,nativeAdLayout);

        closeapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                // Home_Activity.instance is a static reference that can be null, so it is checked
                // before it is finished along with this activity.
                if(Home_Activity.instance != null){
                    Home_Activity.instance.finish();
                }
            }
        });


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.openPlayStore(getPackageName(),BaseActivity.this);
            }
        });


        dialog.show();
    }

}
