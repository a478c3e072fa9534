/*
 * Home screen that records a video, re-encodes it with FFmpeg and hands the result to a trimmer
 * screen, alongside a navigation drawer, a notification toggle and a remove-ads purchase check.
 * The record button checks permissions and launches the system camera; onActivityResult turns the
 * returned URI into a file path, builds an FFmpeg command and runs it behind a progress dialog.
 * FfmpegCallback reports progress against videoDuration; on success it deletes the input file,
 * loads the output through VideoPlayerUtils and starts the trimmer. inputPath, outputPath and
 * videoDuration are set before each run and read by the callbacks. The FFmpeg binary is loaded in
 * onCreate; if that fails, a dialog closes the activity.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.appservice.ClockServices;
import com.lorraria.slowmotionvideo.trandingapp.TradingAppActivity;
import com.lorraria.slowmotionvideo.utility.VideoPlayerUtils;
import com.lorraria.slowmotionvideo.utility.MediaTimeUtils;
import com.lorraria.slowmotionvideo.utility.ShareUtils;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.dash.DashSource;

/**
 * Also acts as the drawer's item listener, the click listener for the four home buttons and the
 * billing callback target, so all those events come back to this one instance.
 */
@SuppressWarnings("deprecation")
public class Home_Activity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private SwitchCompat notificationSwitch;

    private com.anjlab.android.iab.v3.BillingProcessor billingProcessor;
    private ImageView adBanner;
    private LinearLayout adContainer;
    private ImageView recordButton;
    private ImageView selectButton;
    private ImageView moreAppButton;
    private ImageView openDrawerButton;
    /**
     * Absolute path of the captured video, set in onActivityResult and deleted once FFmpeg
     * succeeds and again when the output is prepared.
     */
    private String inputPath;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    /**
     * Length of the input video as returned by MediaTimeUtils.getVideoDuration; onProgress divides
     * by it for the percentage and the command's -t value is built from it.
     */
    private long videoDuration;
    /**
     * Destination file for the re-encoded video, named with the current millisecond time so each
     * run writes a new file.
     */
    private String outputPath;
    private Uri inputUri;
    /**
     * Product id that updatePurchaseStatus asks the billing processor about.
     */
    private final String removeAdsProductId = "acom.slowmotion.slowmotionvideo.removeds";
    private String licenseKey = "no";

    /**
     * Checked by the FFmpeg callbacks so dialogs and toasts are only touched while this activity
     * is neither finishing nor destroyed.
     */
    private final WeakReference<Home_Activity> activityRef =
            new WeakReference<>(Home_Activity.this);
    PrefsHelper adsHelper;
    public static String manageAdsUrl = "http://ads.example/GameWebServices/ManageAds/Services/ManageAds.php?appid=";
    /**
     * Static handle that onCreate overwrites with the most recently created instance.
     */
    public static Home_Activity instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_home_);


        adsHelper=new PrefsHelper(this);
        // The string literal is the receiver of equals, so a missing extra gives false instead of
        // throwing.
        boolean loadAdsData = "adsDialog".equals(getIntent().getStringExtra("getAdsData"));
        if (loadAdsData) {
            fetchAdsConfig();
        }

        instance = this;


        // Billing results arrive through the IBillingHandler methods below, beginning with
        // onBillingInitialized once initialize completes.
        billingProcessor = com.anjlab.android.iab.v3.BillingProcessor.newBillingProcessor(this, licenseKey, this);
        billingProcessor.initialize();
        applyFontToTextViews((ViewGroup) findViewById(android.R.id.content));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The switch lives inside the notification menu item's action view, so it is looked up
        // through that view; onNavigationItemSelected keeps its checked state in step with the
        // stored preference.
        notificationSwitch = (SwitchCompat) android.support.v4.view.MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_notification)).findViewById(R.id.drawer_switch);

        recordButton = (ImageView) findViewById(R.id.btnRecordVideo);
        selectButton = (ImageView) findViewById(R.id.btnSelectVideo);
        moreAppButton = (ImageView) findViewById(R.id.btnMoreApp);
        openDrawerButton = (ImageView) findViewById(R.id.btnOpenDrawer);
        recordButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);
        openDrawerButton.setOnClickListener(this);

        // The progress dialog has to exist before any FFmpeg run, because onActivityResult and
        // startVideoCapture both use it.
        copyMuteAudioToStorage();
        // Progress
        initProgressDialog();

        // Initialize Ffmpeg
        ffmpeg = FFmpeg.getInstance(this);
        // FFmpeg.execute works only after the binary has loaded; if loading is not supported or
        // fails, showUnsupportedDialog ends the activity.
        initFFmpeg();
    }

    /**
     * Resets the progress bar left over from a previous run, then asks the system camera for a
     * video under request code 2, the code onActivityResult matches.
     */
    private void startVideoCapture() {
        progressDialog.setProgress(0);
        Intent takeVideoIntent = new Intent();
        takeVideoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(takeVideoIntent, 2);
    }

    @Override
    public void onBillingInitialized() {
        updatePurchaseStatus();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.e("Activity_Base_Home", "onPurchaseHistoryRestored: ");
        updatePurchaseStatus();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e("Activity_Base_Home", "onPointerCaptureChanged: ");
    }

    /**
     * Stores "yes" or "no" under "ispurchase" on every call, so the preference follows the billing
     * processor's latest answer; a purchase also hides the remove-ads drawer item and the ad
     * views.
     */
    private void updatePurchaseStatus() {
        boolean isPurchased = billingProcessor.isPurchased(removeAdsProductId);
        if (isPurchased) {
            preferences.putString("ispurchase", "yes");
            navigationView.getMenu().findItem(R.id.nav_removeads).setVisible(false);
            adBanner.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        } else {
            preferences.putString("ispurchase", "no");
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        Log.e("Activity_Base_Home", "onBillingError: ");
    }

    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {
        Log.e("Activity_Base_Home", "onProductPurchased:productId " + details.productId);
        Log.e("Activity_Base_Home", "onProductPurchased:orderId " + details.orderId);
        Log.e("Activity_Base_Home", "onProductPurchased:purchaseInfo " + details.purchaseInfo.toString());
        Log.e("Activity_Base_Home", "onProductPurchased:purchaseTime " + details.purchaseTime);
        updatePurchaseStatus();
    }

    /**
     * Reacts only to failure; a successful load needs no action because commands are started later
     * from onActivityResult.
     */
    class FfmpegLoadCallback extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedDialog();
        }

    }

    /**
     * Execution is asynchronous and results come through FfmpegCallback; if another command is
     * still running, the library throws and this call only logs it.
     */
    private void runFFmpeg(String[] ffmpegCommand) {

        try {
            ffmpeg.execute(ffmpegCommand, new FfmpegCallback(ffmpegCommand));
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("Activity_Base_Home", "execFFmpegBinary: " + e);
        }
    }

    /**
     * Keeps the argument array for the start and finish log lines; the other callbacks read the
     * activity's inputPath, outputPath and videoDuration fields.
     */
    class FfmpegCallback extends ExecuteBinaryResponseHandler {

        final String[] commandArgs;

        FfmpegCallback(String[] commandArgs) {
            this.commandArgs = commandArgs;
        }

        @Override
        public void onStart() {
            Log.d("Activity_Base_Home", "Started command : _ffmpeg " + commandArgs);
        }

        @Override
        public void onSuccess(String message) {
            // The temporary input is removed as soon as the output exists, before the activity
            // check, so it is deleted even if the screen has gone.
            new File(inputPath).delete();
            final Home_Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                }
                // The output file is turned into a URI through BaseActivity.getVideoUriForFile and
                // passed to loadVideo, which opens the trimmer once the player is prepared.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                loadVideo(BaseActivity.getVideoUriForFile(getApplicationContext(), new File(outputPath)));
            }
        }

        @Override
        public void onFinish() {
            Log.d("Activity_Base_Home", "Finished command : _ffmpeg " + commandArgs);
        }

        @Override
        public void onProgress(String message) {
            Log.e("Activity_Base_Home", "Progress command : _ffmpeg " + message);
            // FFmpeg progress lines carry "time=HH:MM:SS.xx"; the 11 characters after the last
            // "time=" are parsed and divided by videoDuration. With a parsed value of 5000 and a
            // videoDuration of 10000, the message reads "Please wait...50%".
            if (message.contains("time=")) {
                progressDialog.setMessage("Please wait..." + (int) ((double) MediaTimeUtils.parseTimestamp(message.substring
                        (message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / (double) videoDuration * 100.0) + "%             ");
            }
        }

        @Override
        public void onFailure(String message) {
            Log.e("Activity_Base_Home", "Failure command : _ffmpeg " + message);
            final Home_Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Runs only while the activity is alive, for the same reason as the check in
                // onSuccess.
                progressDialog.dismiss();
                Toast.makeText(Home_Activity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Home, share and rate break out of the switch so the drawer closes; the notification item
        // returns early so the drawer stays open and the switch change is visible; unknown items
        // return false.
        switch (item.getItemId()) {
            case R.id.nav_home:
                break;
            case R.id.nav_sharewithfriends:
                ShareUtils.shareApp(Home_Activity.this);
                break;
            case R.id.nav_rateapp:
                ShareUtils.openPlayStore(getPackageName(), Home_Activity.this);
                break;
            case R.id.nav_notification:
                // A value of 1 means notifications are on; each tap flips the stored value, starts
                // or stops ClockServices, and sets the switch to match.
                if (preferences.getInt("notificationon", 0) == 1) {
                    preferences.putInt("notificationon", 0);
                    stopService(new Intent(this, ClockServices.class));
                    Log.e("Activity_Base_Home", "onNavigationItemSelected: Stop");
                    notificationSwitch.setChecked(false);
                } else {
                    preferences.putInt("notificationon", 1);
                    startService(new Intent(this, ClockServices.class));
                    notificationSwitch.setChecked(true);
                    Log.e("Activity_Base_Home", "onNavigationItemSelected: Start");
                }
                return false;
            default:
                return false;
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    public void onClick(View v) {
        // Request code 23 covers camera, audio and storage for recording, and 24 covers storage
        // only for picking a video; without the permissions the request is made instead of the
        // action.
        switch (v.getId()) {
            case R.id.btnRecordVideo:
                if (!hasPermissions(23)) {
                    requestRequiredPermissions(23);
                } else {
                    startVideoCapture();
                }

                break;
            case R.id.btnSelectVideo:
                if (!hasPermissions(24)) {
                    requestRequiredPermissions(24);
                } else {
                    startActivity(new Intent(this, Activity_Base_Video.class));
                }

                break;
            case R.id.btnOpenDrawer:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.btnMoreApp:
                AppConfig.openDeveloperPage(Home_Activity.this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for request code 2, the camera capture from startVideoCapture,
        // are handled; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 2) {

            String filePath = null;
            try {
                // A null path is not checked here; any exception it causes later is caught and
                // printed by the inner handler.
                filePath = getRealPathFromUri(data.getData());
                try {
                    inputPath = filePath;
                    // Builds the path from a "Video" folder created under the "SlowMotion" storage
                    // directory, for example ".../VID_1700000000000.mp4".
                    outputPath = createFolderPath(getStoragePath("SlowMotion"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                    videoDuration = MediaTimeUtils.getVideoDuration(this, Uri.parse(inputPath));
                    // The -t value is in seconds, so a videoDuration of 12345 gives "12.345".
                    // scale=480:-2 fixes the width at 480 and lets ffmpeg pick an even height that
                    // keeps the aspect ratio.
                    // 2097152 is 2 × 1024 × 1024 bits per second.
                    String[] ffmpegCommand = {"-ss", "0", "-y", "-i", inputPath, "-t", "" + videoDuration / 1000.0,
                            "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath};

                    if (ffmpegCommand.length != 0) {
                        progressDialog.show();
                        runFFmpeg(ffmpegCommand);
                    } else {
                        Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, "Video Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true for a null URI or once playback loading has been handed to VideoPlayerUtils,
     * and false when a content URI cannot be opened. On prepare it starts the trimmer with the URI
     * as the intent data.
     */
    private boolean loadVideo(final Uri uri) {
        if (uri == null) {
            return true;
        }

        loadVideo(null);

        // Check if URI can be opened/read
        try {
            // Only content URIs get the open-and-close probe, which makes an unreadable URI return
            // false before the player is started.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                getContentResolver().openInputStream(uri).close();
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
        VideoPlayerUtils.loadPlayer(this, uri, new VideoPlayerUtils.PlayerCallback() {
            @Override
            public void onPrepared(MediaSource player) {
                String uriText = uri.toString();

                if (player instanceof DashSource) {
                    uriText = "DASH: " + uriText;
                }

                inputUri = uri;
                try {
                    // inputPath may already have been deleted in onSuccess; the second delete is
                    // wrapped so a failure is only logged.
                    new File(inputPath).delete();
                } catch (Exception e) {
                    Log.e("Activity_Base_Home", "onMediaSourceLoaded: ");
                }

                Intent callTrimmer = new Intent(Home_Activity.this, Activity_Base_Video_TrimmerK4L.class);
                callTrimmer.setData(inputUri);
                startActivity(callTrimmer);
            }

            @Override
            public void onError(Exception e) {
                Log.e("Activity_Base_Home", "Error loading video", e);
            }
        });

        return true;
    }

    /**
     * For any URI whose text contains "content", reads the DATA column of the first row returned
     * by the media query, and returns null if the query or read throws; any other URI is returned
     * as its string form.
     */
    private String getRealPathFromUri(Uri contentUri) {

        String columnName = MediaStore.Video.Media.DATA;
        if (contentUri.toString().contains("content")) {
            try {
                String[] projection = {columnName};
                Cursor cursor = managedQuery(contentUri, projection, null, null, null);
                int column_index = cursor.getColumnIndex(columnName);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } catch (Exception e) {
                return null;
            }
        } else {
            return contentUri.toString();
        }
    }

    /**
     * Code 24 checks read and write storage; code 23 also requires camera and audio. Any other
     * code returns false.
     */
    public boolean hasPermissions(int requestCode) {
        switch (requestCode) {
            case 24:
                int readResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
                int writeResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
            case 23:
                int cameraResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
                int audioResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO);
                int cameraReadResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
                int cameraWriteResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return cameraResult == PackageManager.PERMISSION_GRANTED && audioResult == PackageManager.PERMISSION_GRANTED && cameraReadResult == PackageManager.PERMISSION_GRANTED && cameraWriteResult == PackageManager.PERMISSION_GRANTED;
            default:
                return false;
        }
    }

    /**
     * The permission arrays are in the same order as the checks in hasPermissions, and
     * onRequestPermissionsResult reads grantResults by these same positions.
     */
    private void requestRequiredPermissions(int requestCode) {
        switch (requestCode) {
            case 24:
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,}, requestCode);
                break;
            case 23:
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,}, requestCode);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 24:
                if (grantResults.length > 0) {
                    boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (!readGranted || !writeGranted) {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                        return;
                    }
                    return;
                }
                break;
            case 23:
                if (grantResults.length > 0) {
                    boolean cameraGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean audioGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean writeGranted = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (!cameraGranted || !audioGranted || !readGranted || !writeGranted) {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                    } else {
                        startVideoCapture();
                    }
                    return;
                }
                break;
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while FFmpeg runs; only the callbacks close
     * it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    /**
     * Both an unsupported device, thrown here, and a failed load, reported through
     * FfmpegLoadCallback, end in the same dialog.
     */
    private void initFFmpeg() {
        try {
            ffmpeg.loadBinary(new FfmpegLoadCallback());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    /**
     * Not cancelable, and its only button finishes the activity, so the home screen is never left
     * usable without FFmpeg.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.drawable.app_icon_notification))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new ExitClickListener())
                .create()
                .show();
    }

    class ExitClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            // Finishes the outer activity, not just the dialog.
            Home_Activity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The trending-apps screen replaces the exit dialog only when the network is up, the popup
        // flag in preferences is 1 and the trending list has items; in every other case the exit
        // dialog is shown.
        if (AppConfig.isNetworkAvailable(getApplicationContext()) && preferences.getInt(AppConfig.showPopupKey, 0) == 1) {
            if (AppConfig.trendingApps != null && AppConfig.trendingApps.size() > 0) {
                startActivity(new Intent(this, TradingAppActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            } else {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }

    }
}
