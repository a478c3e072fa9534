/*
 * Shows a video looping in a preview, lets the user pick an overlay image from a horizontal list,
 * and burns that image onto every frame with FFmpeg. onCreate reads the video path from the intent
 * and works out the thumbnail, duration and frame metadata. It builds the list adapter from
 * getImageResources, getFilterNames and the unlock flags, then loads the FFmpeg binary. Picking an
 * item stores its index in the static selectedFilter and shows the image over the preview. Save
 * writes the scaled image as a PNG and runs the overlay command; on success it replaces the editor
 * screen with one for the output. Unlock flags live in the "unlockFilter" preferences, and a
 * broadcast received while resumed rebuilds the list from them.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.adapter.FilterAdapter;
import com.lorraria.slowmotionvideo.listener.ItemSelectListener;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.utility.MediaTimeUtils;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;
import com.lorraria.slowmotionvideo.utility.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Activity_Base_Filter extends BaseActivity implements View.OnClickListener {

    /**
     * Index into filterResources of the chosen overlay; -1 means nothing is chosen yet, and
     * applyFilter refuses to run in that state. Being static, it survives this instance.
     */
    public static int selectedFilter = -1;
    public static Activity_Base_Filter instance;
    public static RecyclerView recyclerView;
    public static ImageView overlayImage;
    public static FilterAdapter filterAdapter;
    public static TextView toolbarTitle;
    private FFmpeg ffmpeg;
    /**
     * Registered in onResume for "<package>.USER_ACTION" and unregistered in onDestroy. Each
     * broadcast rebuilds the layout manager and adapter so that changed unlock flags show up, then
     * scrolls to the stored "UnlockFilterPosition".
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String filterKey = intent.getStringExtra("FilterActivity_Key");
            if (filterKey.equals(this.getClass())) ;
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(Activity_Base_Filter.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // When useDefaultFilterFlags is false the flags come from preferences, otherwise from
            // the in-memory defaults; onCreate makes the same choice.
            if (!Activity_Base_Filter.this.useDefaultFilterFlags()) {
                filterAdapter = new FilterAdapter(Activity_Base_Filter.this, filterResources, loadUnlockedFilters(), filterNames, screenHeight, screenWidth, thumbnail);
            } else {
                filterAdapter = new FilterAdapter(Activity_Base_Filter.this, filterResources, unlockedFilters, filterNames, screenHeight, screenWidth, thumbnail);
            }
            recyclerView.setAdapter(filterAdapter);
            // Defaults to position 0 when no position has been stored.
            recyclerView.scrollToPosition(prefsHelper.getInt("UnlockFilterPosition", 0));
            // Same selection handling as in onCreate; it must be set again because the adapter was
            // replaced.
            filterAdapter.setSelectionListener(new ItemSelectListener<Boolean, Integer, Integer>() {
                @Override
                public void onItemSelected(Boolean selected, Integer filterIndex, Integer position) {
                    selectedFilter = filterIndex;
                    ShareUtils.selectedFilterPosition = filterIndex;
                    overlayImage.setVisibility(View.VISIBLE);
                    overlayImage.setImageResource(filterResources[filterIndex]);
                    filterAdapter.notifyDataSetChanged();
                }
            });
        }
    };
    /**
     * Drawable ids, indexed in step with filterNames and with the unlock flags handed to the
     * adapter.
     */
    private Integer[] filterResources;
    private Bitmap thumbnail = null;
    private RecyclerView.LayoutManager layoutManager;
    private int screenHeight;
    private int screenWidth;
    private String[] filterNames;
    /**
     * Defaults from getFreeFilterFlags; they are also what gets written to preferences on the
     * first run.
     */
    private boolean[] unlockedFilters;
    private ImageView closeButton;
    private TextView saveButton;
    private VideoView videoView;
    private ProgressDialog progressDialog;
    private RelativeLayout videoLayout;
    private String outputPath = null;
    private String inputPath = null;
    private String overlayPath = null;
    /**
     * Denominator of the progress percentage, so it must be in the same unit that
     * MediaTimeUtils.parseTimestamp returns.
     */
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    /**
     * Holds the text "null" when the file has no rotation key, because String.valueOf of a null
     * String returns "null". It stays null only if metadata reading threw first.
     */
    private String rotation;
    private PrefsHelper prefsHelper;
    LinearLayout adsLayout;

    /**
     * Validates the selection, renders the overlay PNG at the video's frame size, builds the
     * output path and hands the FFmpeg command to runCommand. Every early return dismisses the
     * dialog it showed.
     */
    private void applyFilter() {

        progressDialog.show();
        if (videoView != null) videoView.pause();

        if (selectedFilter == -1) {
            Toast.makeText(getApplicationContext(), "Please select atleast one filter effect", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        // Without the frame size and rotation no overlay can be made.
        if (rotation == null) {
            Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        Bitmap toSave;
        int w, h;
        // For 90 and 270 the stored width and height are swapped so the overlay matches the
        // upright frame. For example, 1920x1080 with rotation 90 gives a 1080x1920 overlay. Any
        // other value, including "null", keeps the stored order.
        if (rotation.equals("90") || rotation.equals("270")) {
            toSave = BitmapFactory.decodeResource(getResources(), filterResources[selectedFilter]);
            w = videoHeight;
            h = videoWidth;
        } else {
            toSave = BitmapFactory.decodeResource(getResources(), filterResources[selectedFilter]);
            w = videoWidth;
            h = videoHeight;
        }

        // Stretches the image to exactly w x h, ignoring its own aspect ratio, with
        // nearest-neighbour sampling because filter is false.
        Bitmap scaledFilter = Bitmap.createScaledBitmap(toSave, w, h, false);

        // The same file name is reused, so every save overwrites the previous overlay. An
        // IOException is only logged and overlayPath is still set.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File overlayFile = new File(root, "fx_filter.PNG");
        try {
            FileOutputStream out = new FileOutputStream(overlayFile);
            scaledFilter.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        overlayPath = overlayFile.getAbsolutePath();

        // The millisecond timestamp gives each save its own output file.
        outputPath = createFolderPath(getStoragePath("SlowMotion"), "Video") + "/Vid_" + System.currentTimeMillis() + ".mp4";

        // The paths are single arguments, spaces and all. The overlay was scaled to the full frame
        // size, so main_w-overlay_w and main_h-overlay_h are 0 and it covers the whole frame from
        // the top-left corner.
        String[] command = {"-y", "-i", inputPath, "-i", overlayPath, "-filter_complex", "overlay=main_w-overlay_w:main_h-overlay_h", "-r", "30", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-acodec", "copy", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "ultrafast", outputPath};
        if (command.length != 0) runCommand(command);
        else {
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the command asynchronously. onStart shows the dialog, onProgress updates a percentage,
     * and onSuccess or onFailure acts on the result before onFinish dismisses the dialog. If a
     * command is already running, the exception is only logged.
     */
    private void runCommand(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onProgress(String message) {
                    Log.d("Activity_Base_Filter", "progress : " + message);
                    // Takes the 11 characters after the last "time=", e.g. "00:00:05.00" from
                    // "time=00:00:05.00 bitrate=". If parseTimestamp gives 5000 and videoDuration
                    // is 10000, the dialog shows 50%.
                    if (message.contains("time=")) {
                        progressDialog.setMessage("Please wait. " + (int) ((MediaTimeUtils.parseTimestamp(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / (double) videoDuration) * 100) + "%             ");
                    }
                }

                @Override
                public void onFailure(String message) {
                    progressDialog.dismiss();
                    Log.d("Activity_Base_Filter", "FAILED with output : " + message);
                    Toast.makeText(Activity_Base_Filter.this, "Fail", Toast.LENGTH_SHORT).show();
                    // Restarts the preview that applyFilter paused, so the user can try again.
                    if (videoView != null) videoView.start();
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("Activity_Base_Filter", "SUCCESS with output : " + message);
                    progressDialog.dismiss();
                    // The source video is removed from disk and from the media store, so the
                    // output replaces it.
                    deleteFile(inputPath);
                    deleteVideoFromMediaStore(getApplicationContext(),new File(inputPath));
                    // Relies on the editor activity having set its static instance. That editor is
                    // closed and a fresh one is opened on the output path.
                    Activity_Base_Video_Editor.instance.finish();
                    Intent intent = new Intent(Activity_Base_Filter.this, Activity_Base_Video_Editor.class);
                    intent.putExtra("VideoPath", outputPath);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                @Override
                public void onStart() {
                    Log.d("Activity_Base_Filter", "Started command : _ffmpeg " + command);
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d("Activity_Base_Filter", "Finished command : _ffmpeg " + command);
                    progressDialog.dismiss();
                }
            });

        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            Log.e("Activity_Base_Filter", "execFFmpegBinary: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the frame size and rotation that applyFilter needs. A missing width or height makes
     * parseInt throw NumberFormatException, which is an IllegalArgumentException and is caught
     * here. In that case the remaining fields keep their earlier values and rotation can stay
     * null, which applyFilter rejects.
     */
    private void loadVideoMetadata(String inputPath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = String.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the FFmpeg instance once but asks it to load the binary on every call. Load failure or
     * an unsupported device leads to the dialog that closes this screen; any other exception is
     * only logged.
     */
    private void loadFFmpeg() {
        try {
            if (ffmpeg == null) {
                Log.d("Activity_Base_Filter", "_ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(Activity_Base_Filter.this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("Activity_Base_Filter", "_ffmpeg : correct Loaded");
                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
            Log.d("Activity_Base_Filter", "EXception no controlada : " + e);
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the activity.
     */
    private void showUnsupportedDialog() {
        new android.support.v7.app.AlertDialog.Builder(Activity_Base_Filter.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity_Base_Filter.this.finish();
                    }
                })
                .create()
                .show();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stores the count under "unlockFilter" and each flag under "unlockFilter_<i>" in private
     * mode. commit writes synchronously and returns whether it succeeded, which onCreate checks.
     */
    public boolean saveUnlockedFilters(boolean[] flags) {
        SharedPreferences.Editor editor = this.getSharedPreferences("unlockFilter", 0).edit();
        editor.putInt("unlockFilter", flags.length);

        for (int i = 0; i < flags.length; ++i) {
            editor.putBoolean("unlockFilter_" + i, flags[i]);
        }

        return editor.commit();
    }

    /**
     * Close goes back, and save starts applyFilter.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn_images:
                onBackPressed();
                break;
            case R.id.btn_save:
                applyFilter();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout is inflated for a full-screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.filter_activity);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdManager.loadNativeBannerAd(this, adsLayout);
        AdManager.showInterstitialAd(this);
        instance = this;
        prefsHelper = new PrefsHelper(getApplicationContext());
        Intent intent = getIntent();
        // inputPath comes only from the "VideoPath" extra; the thumbnail, duration, preview and
        // metadata all read from it.
        if (intent != null) {
            inputPath = intent.getStringExtra("VideoPath");
            thumbnail =
                    ThumbnailUtils.createVideoThumbnail(inputPath,
                            MediaStore.Video.Thumbnails.MINI_KIND);
            videoDuration = MediaTimeUtils.getVideoDuration(this, Uri.parse(inputPath));
        }

        Display display = getWindowManager().getDefaultDisplay();
        // Whole-display size, passed to the adapter; the preview instead measures videoLayout.
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();

        filterResources = this.getImageResources();
        unlockedFilters = this.getFreeFilterFlags();
        filterNames = this.getFilterNames();
        // "onTimeStore" makes the default flags seed preferences only once. It is set to 1 only
        // after a successful commit, so a failed write is retried on the next launch and later
        // unlocks are not overwritten.
        if (prefsHelper.getInt("onTimeStore", 0) == 0) {
            if (saveUnlockedFilters(unlockedFilters)) {
                prefsHelper.putInt("onTimeStore", 1);
            }
        }
        closeButton = (ImageView) findViewById(R.id.close_btn_images);
        saveButton = (TextView) findViewById(R.id.btn_save);
        videoView = (VideoView) findViewById(R.id.videoview);
        overlayImage = (ImageView) findViewById(R.id.overlay_iv);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        applyFontToTextViews((ViewGroup) findViewById(android.R.id.content));
        toolbarTitle.setTypeface(getSemiboldTypeface());

        videoView.setVideoPath(inputPath);

        // Fits the video inside videoLayout while keeping its proportions. For a 1920x1080 video
        // (1.78) in a 1080x1200 layout (0.9), the video is wider, so the size becomes 1080 x 607.
        // The locals shadow the fields of the same names, which stay unchanged.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                float videoProportion = (float) videoWidth / (float) videoHeight;
                int screenWidth = videoLayout.getWidth();
                int screenHeight = videoLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;

                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                // Giving the overlay the same layout params makes the chosen image cover exactly
                // the visible video area.
                overlayImage.setLayoutParams(lp);
                videoView.start();
            }
        });

        // Restarting on completion makes the preview loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // loop the preview
                mediaPlayer.start();
            }
        });

        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.font_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (!this.useDefaultFilterFlags()) {
            filterAdapter = new FilterAdapter(this, filterResources, loadUnlockedFilters(), filterNames, screenHeight, screenWidth, thumbnail);
        } else {
            filterAdapter = new FilterAdapter(this, filterResources, unlockedFilters, filterNames, screenHeight, screenWidth, thumbnail);
        }
        recyclerView.setAdapter(filterAdapter);

        // Records the chosen index both here and in ShareUtils, shows the image over the preview,
        // and refreshes the list so the adapter can redraw its items.
        filterAdapter.setSelectionListener(new ItemSelectListener<Boolean, Integer, Integer>() {
            @Override
            public void onItemSelected(Boolean selected, Integer filterIndex, Integer position) {
                selectedFilter = filterIndex;
                ShareUtils.selectedFilterPosition = selectedFilter;
                overlayImage.setVisibility(View.VISIBLE);
                overlayImage.setImageResource(filterResources[filterIndex]);
                filterAdapter.notifyDataSetChanged();
            }
        });

        // Created here because applyFilter and runCommand both use it. It is not cancelable, so it
        // closes only through dismiss.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

        // Metadata and FFmpeg are loaded after the views are set up; loadBinary reports its result
        // through callbacks.
        loadVideoMetadata(inputPath);
        loadFFmpeg();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onResume.
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) videoView.pause();
    }

    @Override
    protected void onResume() {
        // Registered on every resume; the filter action is built from the package name.
        this.registerReceiver(this.receiver, new IntentFilter(this.getPackageName() + ".USER_ACTION"));
        super.onResume();
        if (videoView != null) videoView.resume();
    }

    /**
     * Rebuilds the array written by saveUnlockedFilters. With nothing stored, the count is 0 and
     * the array is empty; a missing entry reads as false.
     */
    public boolean[] loadUnlockedFilters() {
        SharedPreferences prefs = this.getSharedPreferences("unlockFilter", 0);
        int count = prefs.getInt("unlockFilter", 0);
        boolean[] flags = new boolean[count];

        for (int i = 0; i < count; ++i) {
            flags[i] = prefs.getBoolean("unlockFilter_" + i, false);
        }

        return flags;
    }
}
