/*
 * Drives the app's home screen: a navigation drawer, buttons to record or pick a video, a
 * remove-ads purchase and a grid of promoted apps filled from remote JSON. A camera capture
 * returns through onActivityResult, which builds an ffmpeg command to re-encode the clip into a
 * storage folder. FfmpegCommandListener reports progress and, on success, passes the output to
 * processSelectedVideo, which opens the trimmer screen. Every billing callback ends in
 * refreshPurchaseState, which either hides the ad surfaces or calls setupAdsAndApps. Background
 * AsyncTasks store ad flags in preferences that the UI code reads later, and the fields
 * inputVideoPath, outputPath and videoDurationMs carry one recording from the camera result to the
 * encoder callbacks.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAdLayout;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.adapter.AdsAdapter;
import com.lorraria.slowmotionvideo.appservice.ClockServices;
import com.lorraria.slowmotionvideo.b.AdsManager;
import com.lorraria.slowmotionvideo.b.ConnectionUtil;
import com.lorraria.slowmotionvideo.model.Labels;
import com.lorraria.slowmotionvideo.utility.CustomTypefaceSpan;
import com.lorraria.slowmotionvideo.utility.MediaTimeUtils;
import com.lorraria.slowmotionvideo.utility.ShareUtils;
import com.lorraria.slowmotionvideo.utility.VideoPlayerUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own drawer item listener, as the click listener for the six home buttons and as
 * the billing handler; preferences, isPurchased and the font and folder helpers are inherited.
 */
public class Activity_Base_Home extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {

    /**
     * Prefix that MoreAppInfoTask joins with the icon file name it receives. It is static, so
     * every instance of this activity shares one value, and onCreate assigns it before that task
     * starts.
     */
    public static String iconBaseUrl;


    private Uri selectedVideoUri;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ImageView recordButton;
    private ImageView moreAppButton;
    private ImageView selectButton;
    private ImageView drawerButton;
    private ImageView giftButton;
    private ImageView rateButton;
    private ImageView drawerBanner;
    /**
     * Static, so it refers to the logo view of the most recently created instance.
     */
    public static ImageView mainLogo;
    /**
     * MoreAppInfoTask receives this base with the package name appended; AdsConfigTask builds the
     * same request string inline.
     */
    public static String adsUrl="http://adserver.example/GameWebServices/ManageAds/Services/ManageAds.php?appid=";
    View drawerHeader;
    private SwitchCompat notificationSwitch;
    private LinearLayout moreAppsLayout;
    private com.anjlab.android.iab.v3.BillingProcessor billingProcessor;
    /**
     * The same id is used to start the purchase and to test ownership in refreshPurchaseState, so
     * both uses must stay identical.
     */
    private final String removeAdsProductId="acom.slowmotion.slowmotionvideo.removeds";
    /**
     * Passed unchanged as the second argument of newBillingProcessor in onCreate; nothing
     * reassigns it.
     */
    private String purchaseState="no";
    /**
     * Obtained in onCreate and loaded by initFfmpeg before any recording can be encoded.
     */
    private FFmpeg ffmpeg;
    /**
     * Path of the recorded clip. onActivityResult sets it, and both the encoder success callback
     * and the player callback later delete that file.
     */
    private String inputVideoPath;
    private ProgressDialog progressDialog;
    /**
     * Both are filled by MoreAppInfoTask from the last JSON element; moreAppsLink stays null until
     * that task finishes, and openExtraLink parses it.
     */
    String moreAppsLink,iconUrl;
    private RecyclerView appsRecyclerView;
    /**
     * Rebuilt on a background thread by AppsListTask, then given to AdsAdapter on the UI thread.
     */
    private ArrayList<Labels> appItems;
    private AdsAdapter appsAdapter;
    /**
     * Target file of the current encode, of the form folder/VID_<millis>.mp4, which onSuccess
     * reopens as the new input.
     */
    private String outputPath;
    /**
     * Clip duration from MediaTimeUtils. It sets the -t argument of the command and is the divisor
     * of the progress percentage.
     */
    private long videoDurationMs;
    /**
     * Weak handle to this activity. The ffmpeg callbacks check it and stop if the activity is gone
     * or finishing.
     */
    private final WeakReference<Activity_Base_Home> activityRef;

    public Activity_Base_Home()
    {
        this.activityRef = new WeakReference<>(this);
    }

    @SuppressLint("StaticFieldLeak")
    private class MoreAppInfoTask extends AsyncTask {
        String responseBody;
        cz.msebera.android.httpclient.client.HttpClient client;
        String iconFileName;
        private String requestUrl;
        public MoreAppInfoTask(String requestUrl)
        {
            this.client = new DefaultHttpClient();
            this.requestUrl=requestUrl;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object[] params) {
            try {
                cz.msebera.android.httpclient.client.methods.HttpPost httppost = new cz.msebera.android.httpclient.client.methods.HttpPost(requestUrl);
                cz.msebera.android.httpclient.impl.client.BasicResponseHandler responseHandler = new cz.msebera.android.httpclient.impl.client.BasicResponseHandler();
                responseBody = this.client.execute(httppost, responseHandler);
                try{
                    JSONArray jsonarray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        iconFileName=jsonobject.getString("Icon");
                        moreAppsLink=jsonobject.getString("ExtraPeram");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the JSON try, so it runs even when parsing failed and uses whatever
                // iconFileName holds at that point.
                iconUrl=iconBaseUrl+iconFileName;
                if (preferences.getInt(ShareUtils.CHECK_NATIVE_PRIORITY_KEY,0)==1) {
                    // Glide has to be started from the main thread, so the load is posted.
                    // drawerBanner is already bound because onCreate sets it before starting this
                    // task.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(getApplicationContext())
                                    .load(iconUrl)
                                    .into(drawerBanner);
                        }
                    });
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AppsListTask extends AsyncTask {
        String responseBody;
        cz.msebera.android.httpclient.client.HttpClient client;
        private String requestUrl;
        public AppsListTask(String requestUrl)
        {
            this.client = new DefaultHttpClient();
            this.requestUrl=requestUrl;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object[] params) {
            try {
                // Replaced before the request is sent. A failed request therefore leaves an empty
                // list, and no adapter is set.
                appItems=new ArrayList<>();
                cz.msebera.android.httpclient.client.methods.HttpPost httppost = new cz.msebera.android.httpclient.client.methods.HttpPost(requestUrl);
                cz.msebera.android.httpclient.impl.client.BasicResponseHandler responseHandler = new cz.msebera.android.httpclient.impl.client.BasicResponseHandler();
                responseBody = this.client.execute(httppost, responseHandler);
                try{
                    JSONArray jsonarray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // Each entry maps ID to description, Name to title, Description to
                        // subtitle, Icon to note and AppID to footer.
                        Labels labels=new Labels();
                        labels.setDescription(jsonobject.getString("ID"));
                        labels.setTitle(jsonobject.getString("Name"));
                        labels.setSubtitle(jsonobject.getString("Description"));
                        labels.setNote(jsonobject.getString("Icon"));
                        labels.setFooter(jsonobject.getString("AppID"));
                        appItems.add(labels);
                    }
                    // Only a non-empty list reaches the grid; an empty JSON array leaves the
                    // RecyclerView without an adapter.
                    if (appItems!=null && appItems.size()>0)
                    {
                        populateAppsGrid();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    @SuppressLint("StaticFieldLeak")
    private class AdsConfigTask extends AsyncTask {
        String responseBody;
        cz.msebera.android.httpclient.client.HttpClient client = new DefaultHttpClient();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object[] params) {
            try {
                cz.msebera.android.httpclient.client.methods.HttpPost httppost = new cz.msebera.android.httpclient.client.methods.HttpPost("http://adserver.example/GameWebServices/ManageAds/Services/ManageAds.php?appid="+getPackageName());
                cz.msebera.android.httpclient.impl.client.BasicResponseHandler responseHandler = new cz.msebera.android.httpclient.impl.client.BasicResponseHandler();
                responseBody = this.client.execute(httppost, responseHandler);
                try{
                    JSONArray jsonarray = new JSONArray(responseBody);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        int priority=jsonobject.getInt("Priority");
                        int nativePriority=jsonobject.getInt("RateFlag");
                        preferences.putInt(ShareUtils.CHECK_NATIVE_PRIORITY_KEY,nativePriority);
                        preferences.putInt(ShareUtils.PRIORITY_KEY,priority);
                        Log.e("Activity_Base_Home", "getAdsManageData: Priority: "+priority+"  NativePriority: "+nativePriority);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Runs only when refreshPurchaseState finds no purchase. The more-apps row is visible only
     * when the device is online and the stored native flag is 1. The apps list is requested
     * whenever the device is online, whatever the flag, so the grid can fill while its row stays
     * hidden.
     */
    private void setupAdsAndApps()
    {
        if (ConnectionUtil.isConnected()) {
            if (preferences.getInt(ShareUtils.CHECK_NATIVE_PRIORITY_KEY,0)==1) {
                AdsManager.loadNativeAdAndShow(this);
                AdsManager.loadInterstitialAd(this);

                moreAppsLayout.setVisibility(View.VISIBLE);
            }
            else {
                moreAppsLayout.setVisibility(View.GONE);
            }
        }
        else {
            moreAppsLayout.setVisibility(View.GONE);
        }
        if (ConnectionUtil.isConnected()) {
            new AppsListTask("http://moreapps.example/MoreApp/SloMo/MoreApps.php?appid="+getPackageName()).execute();
        }
    }

    /**
     * Called from AppsListTask's background thread, so the RecyclerView setup is posted to the UI
     * thread; appItems is shown in four columns.
     */
    private void populateAppsGrid()
    {
        runOnUiThread(new Runnable() {
            public void run() {

                appsRecyclerView.setHasFixedSize(true);
                appsAdapter = new AdsAdapter(appItems, Activity_Base_Home.this);
                appsRecyclerView.setLayoutManager(new GridLayoutManager(Activity_Base_Home.this,4));
                appsRecyclerView.setAdapter(appsAdapter);
            }
        });

    }
    /**
     * Created once in onCreate and reused for every encode. It cannot be cancelled, so it stays on
     * screen until an ffmpeg callback dismisses it.
     */
    private void initProgressDialog()
    {
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }
    /**
     * Unpacks the ffmpeg binary. If the library rejects the device, either by throwing here or
     * through the failure callback, the user gets the unsupported-device dialog.
     */
    private void initFfmpeg()
    {
        try {
            ffmpeg.loadBinary(new FfmpegLoadListener());
        } catch (FFmpegNotSupportedException ise) {

            showUnsupportedDeviceDialog();
        }
    }
    /**
     * Only a failure needs handling here; a successful load requires no action.
     */
    class FfmpegLoadListener extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedDeviceDialog();
        }
    }
    private void showUnsupportedDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(R.drawable.app_icon_notification));
        builder.setTitle("devise not supported");
        builder.setMessage("devise not supported");
        builder.setCancelable(false);
        builder.setPositiveButton("Cancel", new ExitClickListener());
        builder.create().show();
    }
    /**
     * The dialog's only button finishes the activity, so the home screen cannot be used without a
     * working ffmpeg binary.
     */
    class ExitClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface scene, int result) {
            finish();
        }
    }
    /**
     * Picking an existing video is left to Activity_Base_Video; only the record path comes back
     * through onActivityResult.
     */
    private void openVideoActivity() {
        startActivity(new Intent(this, Activity_Base_Video.class));

    }

    /**
     * onActivityResult matches request code 2. Resetting the progress value prepares the shared
     * dialog for the next encode.
     */
    private void recordVideo() {
        progressDialog.setProgress(0);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent,2);
    }

    /**
     * Opens the link from MoreAppInfoTask in a new document task with no history. If that throws
     * ActivityNotFoundException, it retries with a plain ACTION_VIEW intent.
     */
    private void openExtraLink() {
        Uri uri = Uri.parse(moreAppsLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(moreAppsLink)));
        }
    }
    /**
     * The one place where the purchase outcome is applied. It mirrors ownership into the
     * 'ispurchase' preference that onCreate reads on the next start, then either hides the
     * remove-ads item, the gift button and the more-apps row, or sets up ads. It runs after
     * billing initializes, after a purchase and after history is restored.
     */
    private void refreshPurchaseState()
    {
        if (billingProcessor.isPurchased(removeAdsProductId))
        {
            preferences.putString("ispurchase","yes");
            navigationView.getMenu().findItem(R.id.nav_removeads).setVisible(false);
            giftButton.setVisibility(View.GONE);
            moreAppsLayout.setVisibility(View.GONE);
        }
        else {
            preferences.putString("ispurchase","no");
            setupAdsAndApps();


        }
    }

    /**
     * Re-titles every top-level drawer item with a span that uses the bundled font; the font is
     * loaded from assets once per item.
     */
    private void applyCustomFont( Menu menu) {
        for(int i = 0; i < menu.size(); i++){
            MenuItem item = menu.getItem(i);
            Typeface font = Typeface.createFromAsset( getAssets(), "fonts/poppins_regular.ttf" );
            SpannableString mNewTitle = new SpannableString(item.getTitle());
            mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0 , mNewTitle.length(),  12);
            item.setTitle(mNewTitle);
        }
    }
    /**
     * Receives the callbacks for one encode; command is kept only for the log lines.
     */
    class FfmpegCommandListener extends ExecuteBinaryResponseHandler {

        final String[] command;

        FfmpegCommandListener(String[] cmd) {
            command = cmd;
        }

        @Override
        public void onStart() {
            Log.d("Activity_Base_Home", "Started command : _ffmpeg " + command);
        }


        @Override
        public void onSuccess(String s) {
            deleteFile(inputVideoPath);

            // Returns before touching dialogs or starting activities if the activity has been
            // collected, is finishing or is destroyed.
            Activity_Base_Home activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(0);
                progressDialog.dismiss();
            }

            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            // The encoded file becomes the new input. It is turned into a Uri and passed to
            // processSelectedVideo, which opens the trimmer.
            processSelectedVideo(getVideoUriForFile(getApplicationContext(),new File(outputPath)));
        }

        @Override
        public void onFinish() {
            Log.d("Activity_Base_Home", "Finished command : _ffmpeg " + command);

        }

        @Override
        public void onProgress(String s) {

            Log.e("Activity_Base_Home", "Progress command : _ffmpeg " + s);
            // ffmpeg prints its position as time=HH:MM:SS.xx. The 11 characters after the last
            // 'time=' are parsed by MediaTimeUtils, divided by videoDurationMs, multiplied by 100
            // and truncated. For example, a parsed 5000 against a duration of 20000 shows 25%.
            // Lines without 'time=' leave the message unchanged.
            if (s.contains("time=")) {
                progressDialog.setMessage("Please wait..." + (int) ((MediaTimeUtils.parseTimestamp(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / (double) videoDurationMs) * 100)+"%"+"             ");
            }
        }

        @Override
        public void onFailure(String s) {
            Log.e("Activity_Base_Home", "Failure command : _ffmpeg " + s);
            // Uses the same liveness check as onSuccess. On failure the recorded input is kept,
            // and the user only sees a toast.
            Activity_Base_Home activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            progressDialog.dismiss();

            Toast.makeText(Activity_Base_Home.this,"Failed to save Video",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The library runs one command at a time; a call made while another command is running is only
     * logged.
     */
    private void runFfmpegCommand(String[] cmd) {
        try {
            ffmpeg.execute(cmd, new FfmpegCommandListener(cmd));
        } catch (FFmpegCommandAlreadyRunningException fce) {
            Log.e("Activity_Base_Home", "execFFmpegBinary: " + fce);
        }
    }
    /**
     * Returns false only when a content Uri cannot be opened. Otherwise it returns true before the
     * player has loaded, so the result says nothing about playback. A null Uri skips everything
     * and returns true.
     */
    private boolean processSelectedVideo(Uri uri) {
        if (uri != null) {
            processSelectedVideo(null);
            try {
                // Opening and closing the stream checks that the content provider grants read
                // access before the player is tried.
                if (uri.getScheme().equals("content")) {
                    getContentResolver().openInputStream(uri).close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            VideoPlayerUtils.loadPlayer(Activity_Base_Home.this, uri, new VideoPlayerUtils.PlayerCallback() {
                @Override
                public void onPrepared(net.protyposis.android.mediaplayer.MediaSource source) {
                    selectedVideoUri = uri;
                    try {
                        new File(inputVideoPath).delete();
                    } catch (Exception e) {
                        Log.e("Activity_Base_Home", "onMediaSourceLoaded: ");
                    }
                    Intent it=new Intent(Activity_Base_Home.this,Activity_Base_Video_TrimmerK4L.class);
                    it.setData(selectedVideoUri);
                    startActivity(it);


                }
                @Override
                public void onError(Exception e) {
                    Log.e("Activity_Base_Home", "Error loading video", e);
                }
            });
        }
        return true;
    }
    private String resolveVideoPath(Uri selectedImageUri)
    {
        String filemanagerstring =selectedImageUri.toString();
        String selectedImagePath;
        if (filemanagerstring.contains("content"))
        {
            try{
                String[] proj = { MediaStore.Video.Media.DATA };
                Cursor cursor = managedQuery(selectedImageUri,proj, null, null, null);

                int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();

                return cursor.getString(column_index);
            }catch (Exception e)
            {
                return  null;
            }
        }
        else
        {
            selectedImagePath=filemanagerstring;
        }

        return selectedImagePath;
    }
    /**
     * Code 23 asks for camera, audio and storage, and code 24 for storage only.
     * onRequestPermissionsResult reads grant results by position in these same arrays, so the
     * order must not change; any other code requests nothing.
     */
    private void requestPermissionsFor(int requestCode)  {
        switch (requestCode){
            case 23:
                ActivityCompat.requestPermissions(this,new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                break;
            case 24:
                ActivityCompat.requestPermissions(this,new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                break;
        }
    }


    /**
     * All four permissions are checked every time. Code 23 needs all four, code 24 only the two
     * storage permissions, and any other code reports false.
     */
    public boolean hasPermissions(int requestCode) {
        int cam_result = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int rec_result = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int rd_result = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int wrt_result =android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        switch (requestCode){
            case 23:

                return (cam_result == PackageManager.PERMISSION_GRANTED && rec_result == PackageManager.PERMISSION_GRANTED && rd_result == PackageManager.PERMISSION_GRANTED && wrt_result ==PackageManager.PERMISSION_GRANTED);
            case 24:

                return (rd_result == PackageManager.PERMISSION_GRANTED && wrt_result ==PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e("Activity_Base_Home", "onPointerCaptureChanged: " );
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.nav_removeads:
                if (isPurchased())
                {
                    Toast.makeText(Activity_Base_Home.this,"Already purchase item",Toast.LENGTH_SHORT).show();
                }
                else {
                    billingProcessor.purchase(Activity_Base_Home.this,removeAdsProductId);
                }


                break;
            case R.id.nav_notification:
                // Does the same toggle as the switch's click listener in onCreate: the service,
                // the 'notificationon' preference and the switch change together, so both places
                // must be kept in step.
                if (preferences.getInt("notificationon",0)==1){
                    preferences.putInt("notificationon",0);
                    Intent intent=new Intent(this, ClockServices.class);
                    stopService(intent);
                    Log.e("Activity_Base_Home", "onNavigationItemSelected: Stop");
                    notificationSwitch.setChecked(false);
                    return false;
                }
                else {
                    preferences.putInt("notificationon",1);
                    startService(new Intent(this, ClockServices.class));
                    notificationSwitch.setChecked(true);
                    Log.e("Activity_Base_Home", "onNavigationItemSelected: Start");
                    return false;
                }
            case R.id.nav_rateapp:

                openPlayStore(getPackageName());
                break;
            case R.id.nav_sendfeedback:

                sendFeedback();
                break;

            case R.id.nav_sharewithfriends:
                shareApp();
                break;
            case R.id.nav_home:
                break;
            default:
                return false;
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Shares the share_text string followed by this package's store page through a chooser; any
     * failure is only logged.
     */
    public void shareApp() {
        try {
            String prefixShareText = getResources().getString(R.string.share_text);
            String str = "https://play.google.com/store/apps/details?id="+ getPackageName();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, prefixShareText + " " + str);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "Share this via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for an ACTION_SEND handler of type text/html in the package com.google.android.gm. If
     * one is found, the intent targets that class directly; otherwise normal resolution picks the
     * handler. The body joins emailbody1, the OS release, emailbody2, this app's versionName and
     * emailbody3 in that order.
     */
    protected void sendFeedback() {
        final Intent gmailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String type = "text/html";
        gmailIntent.setType(type);
        String gmailApp = null;
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(gmailIntent, 0);
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                gmailApp = info.activityInfo.name;
                if (gmailApp != null && !gmailApp.isEmpty()) {
                    break;
                }
            }
        }
        final String androidVersion = "" + Build.VERSION.RELEASE;
        PackageManager packageManager = getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String to_email = getResources().getString(R.string.to_emai);
        final String[] send_to_email = {to_email};

        Uri data = Uri.parse("mailto:");
        gmailIntent.setData(data);
        // Without Gmail installed there is no class name to target
        if (gmailApp != null) {
            gmailIntent.setClassName("com.google.android.gm", gmailApp);
        }
        gmailIntent.putExtra(Intent.EXTRA_EMAIL, send_to_email);
        gmailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
        gmailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.emailbody1)+ androidVersion + getResources().getString(R.string.emailbody2) + pinfo.versionName + getResources().getString(R.string.emailbody3));
        try {
            startActivity(gmailIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            // If no mail handler is installed, the user sees no_client_message instead of a crash.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_client_message), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shown by onBackPressed when the drawer is closed. The close icon finishes the activity with
     * a slide animation, continue only dismisses the dialog, and rate opens this app's store page.
     * A native ad loads into the dialog only when the device is online and the stored flag is 1.
     */
    public void showNativeAdExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.existapp_dialog);

        TextView rate = (TextView) dialog.findViewById(R.id.btnRate);
        TextView ok = (TextView) dialog.findViewById(R.id.btnContinue);
        ImageView close = (ImageView) dialog.findViewById(R.id.closeApp);
        ViewGroup main= (ViewGroup) dialog.findViewById(R.id.main);
        applyFontToTextViews(main);
        NativeAdLayout nativeAdLayout=(NativeAdLayout)dialog.findViewById(R.id.native_ad_container);
        if (ConnectionUtil.isConnected() && preferences.getInt(ShareUtils.CHECK_NATIVE_PRIORITY_KEY,0)==1) {
            AdsManager.loadNativeAd(Activity_Base_Home.this, nativeAdLayout);
        }
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String appPackageName = getPackageName();
                openPlayStore(appPackageName);
            }
        });
        dialog.show();
    }
    /**
     * Full-screen translucent dialog, centred in the window with blur cleared. The ad area is
     * shown, and a native ad loaded, only when the device is online.
     */
    public void showGiftDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gift_dialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout bannerLayout = (LinearLayout) dialog.findViewById(R.id.adsLayout);
        ImageView close = (ImageView) dialog.findViewById(R.id.closeDialog);
        if (ConnectionUtil.isConnected()) {
            bannerLayout.setVisibility(View.VISIBLE);
            AdsManager.loadNativeAdAndShow(this);
        }
        else {
            bannerLayout.setVisibility(View.GONE);
        }
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Opens the store page for the given package in its own task with no history. On
     * ActivityNotFoundException it tries a plain ACTION_VIEW intent for the same Uri.
     */
    public void openPlayStore(String appPackageName)
    {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showNativeAdExitDialog();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigationview);
        preferences.putString(ShareUtils.TYPE_KEY,ShareUtils.FACEBOOK_NAME);

        // When no purchase is stored and the device is online, the splash activity held in
        // Activity_Base_Splash.current is finished here.
        if (!preferences.getString("ispurchase").equals("yes") && ConnectionUtil.isConnected())
        {
            Activity_Base_Splash.current.finish();
        }

        // The very first launch only records that it happened. From the second launch on, the rate
        // dialog is offered until IS_RATED_KEY is set.
        if (preferences.getInt("firstTimeNotShow",0)==0){
            preferences.putInt("firstTimeNotShow",1);

        }else if (preferences.getInt(ShareUtils.IS_RATED_KEY,0)==0) {
            showRateAppDialog();
        }
        // The billing callbacks further down all end in refreshPurchaseState, which uses
        // navigationView, giftButton and moreAppsLayout.
        billingProcessor=com.anjlab.android.iab.v3.BillingProcessor.newBillingProcessor(this,purchaseState,this);
        billingProcessor.initialize();
        appsRecyclerView=(RecyclerView)findViewById(R.id.adsrecylarview);
        // Must be assigned before MoreAppInfoTask runs, because that task builds the icon address
        // from it.
        iconBaseUrl="http://adserver.example/GameWebServices/ManageAds/AllIcons/";
        ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
        applyFontToTextViews(view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerHeader = navigationView.inflateHeaderView(R.layout.nav_header_main);
        Menu m = navigationView.getMenu();
        drawerBanner = (ImageView) drawerHeader.findViewById(R.id.drawerBanner);
        drawerBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionUtil.isConnected() && preferences.getInt(ShareUtils.CHECK_NATIVE_PRIORITY_KEY,0)==1) {
                    openExtraLink();
                }
            }
        });
        MenuItem notificationItem=m.findItem(R.id.nav_notification);
        // The switch lives in the action view of the notification menu item, not in the main
        // layout.
        notificationSwitch=(SwitchCompat) android.support.v4.view.MenuItemCompat.getActionView(notificationItem).findViewById(R.id.drawer_switch);
        // On the very first run the clock service is started and notifications are marked on; the
        // running-service check further down then sets the final switch state.
        if (preferences.getInt("ONE_TIME_START",0)==0){
            preferences.putInt("ONE_TIME_START",1);
            preferences.putInt("notificationon",1);
            startService(new Intent(this, ClockServices.class));
            notificationSwitch.setChecked(true);
            Log.e("Activity_Base_Home", "onNavigationItemSelected: Start");
        }
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getInt("notificationon",0)==1){
                    preferences.putInt("notificationon",0);
                    Intent intent=new Intent(Activity_Base_Home.this, ClockServices.class);
                    stopService(intent);
                    Log.e("Activity_Base_Home", "onNavigationItemSelected: Stop");
                    notificationSwitch.setChecked(false);

                }
                else {
                    preferences.putInt("notificationon",1);
                    startService(new Intent(Activity_Base_Home.this, ClockServices.class));
                    notificationSwitch.setChecked(true);
                    Log.e("Activity_Base_Home", "onNavigationItemSelected: Start");
                }
            }
        });
        applyCustomFont(navigationView.getMenu());

        // The actual service state overrides the stored preference, so the switch and
        // 'notificationon' both follow whether ClockServices is running now.
        if (isClockServiceRunning()){
            Log.e("Activity_Base_Home", "onCreate: running");
            preferences.putInt("notificationon",1);
            notificationSwitch.setChecked(true);

        }else {
            Log.e("Activity_Base_Home", "onCreate: stop");
            preferences.putInt("notificationon",0);
            notificationSwitch.setChecked(false);
        }
        recordButton=(ImageView)findViewById(R.id.btnRecordVideo);
        selectButton=(ImageView)findViewById(R.id.btnSelectVideo);
        moreAppButton=(ImageView)findViewById(R.id.btnMoreApp);
        drawerButton=(ImageView)findViewById(R.id.btnOpenDrawer);
        giftButton=(ImageView)findViewById(R.id.btnadsGift);
        rateButton=(ImageView)findViewById(R.id.btnRate);
        mainLogo=(ImageView)findViewById(R.id.imgMainLogo);
        moreAppsLayout=(LinearLayout)findViewById(R.id.moreApplistLayout);
        recordButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);
        drawerButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        // Hides the purchase-related views straight away from the stored state, without waiting
        // for billing to report.
        if (isPurchased())
        {
            giftButton.setVisibility(View.GONE);
            moreAppsLayout.setVisibility(View.GONE);
        }
        copyMuteAudioToStorage();
        initProgressDialog();
        ffmpeg=FFmpeg.getInstance(this);
        initFfmpeg();
        // Both tasks need a connection. When offline nothing is fetched, and the flags stored on
        // earlier runs stay in effect.
        if (ConnectionUtil.isConnected()) {
            new AdsConfigTask().execute();
            new MoreAppInfoTask(adsUrl+getPackageName()).execute();
        } else {
            Log.e("Activity_Base_Home", "onCreate: set Default Iamge");
        }
    }
    @SuppressLint("LongLogTag")
    @Override
    public void onBillingError(int i, Throwable throwable) {
        Log.e("Activity_Base_Home", "onBillingError: ");
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onProductPurchased(String s, com.anjlab.android.iab.v3.TransactionDetails details) {
        Log.e("Activity_Base_Home", "onProductPurchased:productId "+details.productId);
        Log.e("Activity_Base_Home", "onProductPurchased:orderId "+details.orderId);
        Log.e("Activity_Base_Home", "onProductPurchased:purchaseInfo "+details.purchaseInfo.toString());
        Log.e("Activity_Base_Home", "onProductPurchased:purchaseTime "+details.purchaseTime);
        refreshPurchaseState();
    }

    @Override
    public void onBillingInitialized() {
        refreshPurchaseState();
    }


    @Override
    public void onPurchaseHistoryRestored() {
        Log.e("Activity_Base_Home", "onPurchaseHistoryRestored: ");
        refreshPurchaseState();
    }
    /**
     * Scans the running services for one whose class name equals ClockServices. On recent Android
     * versions getRunningServices lists only the caller's own services, which is enough for this
     * check.
     */
    public boolean isClockServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ClockServices.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnRecordVideo:
                if (hasPermissions(23)){
                    recordVideo();
                }else{
                    requestPermissionsFor(23);
                }
                break;
            case R.id.btnSelectVideo:
                if (hasPermissions(24)){
                    openVideoActivity();
                }else{
                    requestPermissionsFor(24);
                }
                break;
            case R.id.btnMoreApp:
                // This button opens the store page of a fixed package rather than this app's own
                // page.
                String appPackageName = "com.lorraria.fastmotion.fx";
                openPlayStore(appPackageName);
                break;
            case R.id.btnOpenDrawer:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.btnadsGift:
                showGiftDialog();
                break;
            case R.id.btnRate:
                String appPackage = getPackageName();
                openPlayStore(appPackage);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            if(requestCode == 2){
                try {
                    inputVideoPath = resolveVideoPath(data.getData());
                    try {
                        outputPath=createFolderPath(getStoragePath("SlowMotion"), "Video");
                        outputPath=outputPath+"/VID_"+System.currentTimeMillis()+".mp4";
                        videoDurationMs=MediaTimeUtils.getVideoDuration(this,Uri.parse(inputVideoPath));
                        // Encodes from 0 for the whole duration and overwrites any existing file
                        // (-y). Width is scaled to 480 with an even height kept in proportion,
                        // using MPEG-4 video and stereo audio at 22050 Hz. The duration is given
                        // in seconds, so 12500 becomes 12.5.
                        String command[]={"-ss", "0", "-y", "-i", inputVideoPath, "-t", ""+videoDurationMs/1000.0, "-filter:v", "scale=480:-2", "-vcodec","mpeg4",  "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath};
                        if(command.length!=0){
                            // The dialog is shown before execution, and only onSuccess or
                            // onFailure dismisses it.
                            progressDialog.show();
                            runFfmpegCommand(command);
                        }else{
                            Toast.makeText(Activity_Base_Home.this, "null", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (IllegalArgumentException e){
                    e.printStackTrace();

                }catch (RuntimeException e){
                    e.printStackTrace();

                }catch (Exception e){
                    Toast.makeText(this,"Video Error", Toast.LENGTH_SHORT).show() ;
                }
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 23:
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean audioGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageRead = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean storageWritePermission =  grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    if (cameraPermission && audioGranted && storageRead && storageWritePermission) {
                        recordVideo();
                    }
                    else{
                        Toast.makeText(Activity_Base_Home.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 24:
                if (grantResults.length > 0) {
                    boolean storageRead = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storageWritePermission =  grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (storageRead && storageWritePermission) {
                        openVideoActivity();
                    }
                    else{
                        Toast.makeText(Activity_Base_Home.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }


}
