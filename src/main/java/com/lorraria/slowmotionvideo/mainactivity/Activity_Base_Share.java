/*
 * Final screen of the video flow: it plays the video whose path arrives in the "VideoPath" extra,
 * looped and fitted to its container, and onClick routes each button tap to a share, save or
 * navigation action. Share actions turn the path into a FileProvider content URI and send it with
 * ACTION_SEND to one named package, or open that package's market page when it has no launch
 * intent. Saving copies the file on a background AsyncTask into a new timestamped file and
 * registers it with MediaStore. savedFlag and the shared progressDialog field link saveVideo to
 * the task's completion callback.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

public class Activity_Base_Share extends BaseActivity implements View.OnClickListener {

    private ImageView
            whatsAppButton,
            twitterButton,
            facebookButton,
            messengerButton,
            instagramButton,
            downloadButton,
            shareButton,
            moreAppsButton, homeButton, backButton;
    private TextView toolbarTitle;
    /**
     * Empty until onCreate reads the extra. It stays empty if no extras arrive, and becomes null
     * if extras exist without the key, which is why loadVideo checks for both.
     */
    private String videoPath = "";
    private VideoView videoView;
    /**
     * Created afresh on each saveVideo call and dismissed either there or in
     * SaveVideoTask.onSaved, so the task relies on this field still holding the dialog that
     * saveVideo showed.
     */
    private ProgressDialog progressDialog;
    private PrefsHelper prefs;
    private RelativeLayout videoLayout;
    LinearLayout adsLayout;

    /**
     * 0 means no save has started on this screen; 1 means a copy is running or has finished. Only
     * saveVideo sets it to 1, and only a failed copy sets it back to 0.
     */
    private int savedFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView, so
        // the layout is inflated into a window that already has it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_activity);
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        applyFontToTextViews(rootView);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);

        AdManager.loadNativeBannerAd(this, adsLayout);
        AdManager.showInterstitialAd(this);

        prefs = new PrefsHelper(getApplicationContext());
        // A missing extras bundle leaves videoPath as the empty string, which loadVideo only logs.
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
        }

        // bindViews must run before loadVideo, because loadVideo uses videoView and videoLayout,
        // which bindViews looks up.
        bindViews();
        loadVideo();
    }

    private void saveVideo(View view) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getResources().getString(R.string.loader_message));
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // The spinner drawable comes from a throwaway ProgressBar and is mutated first, so the
        // accent tint applies to this copy and not to drawable state shared with other progress
        // bars.
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(Activity_Base_Share.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        // The dialog is not cancelable, so no further taps reach saveVideo while a copy is
        // running.
        progressDialog.show();

        // The video is copied only once per screen
        if (savedFlag == 0) {
            savedFlag = 1;
            startSaveTask(videoPath, view);
        } else {
            // A repeat tap after a started or successful save shows the spinner only for a moment
            // and does not copy again.
            progressDialog.dismiss();
            Snackbar.make(view, "File Already Saved", Snackbar.LENGTH_LONG).show();
        }


    }

    private void shareToTwitter(String path, View view) {
        try {
            // The authority string must match a FileProvider declared for the app; getUriForFile
            // throws IllegalArgumentException if the file lies outside that provider's configured
            // paths.
            Uri fileUri = FileProvider.getUriForFile(this,
                    "com.ocean.slowmotionvideomaker.slowmotioncamera",
                    new File(path));

            // A non-null launch intent serves as the test for whether the package is installed, so
            // a package with no launcher entry counts as absent.
            if (Activity_Base_Share.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.twitter.android") != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.setType("video/mp4");
                // Queries every activity that accepts ACTION_SEND with video/mp4 and starts the
                // first one whose class name contains "twitter". If none matches, the loop ends
                // and nothing is started.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resInfo : resInfoList) {
                    if (resInfo.activityInfo.name.contains("twitter")) {
                        intent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }
                }



            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse("market://details?id=com.twitter.android"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The empty string passed to execute reaches doInBackground as params, but copyVideo never
     * reads it; the input path comes from the constructor.
     */
    private void startSaveTask(String path, View view) {
        SaveVideoTask saveVideoTask = new SaveVideoTask(path, view);
        saveVideoTask.execute("");
    }

    /**
     * A null path is skipped silently, an empty one is logged, and any other path is handed to the
     * VideoView, whose prepared listener sizes the view and starts playback.
     */
    private void loadVideo() {
        try {
            if (videoPath != null) {
                if (videoPath.equals("")) {
                    Log.e("Activity_Base_Share", "onCreate: null path");
                } else {
                    videoView.setVideoPath(videoPath);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Fits the video inside videoLayout and keeps its aspect ratio. A
                            // 1920x1080 video (1.78) in a 1080x1920 layout (0.56) is wider than
                            // the layout, so it gets width 1080 and height 1080/1.78 = 607. A
                            // 720x1280 video (0.5625) in a 1080x1600 layout (0.675) is narrower,
                            // so it gets height 1600 and width 0.5625*1600 = 900.
                            float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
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


                            mp.start();
                        }
                    });

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Restarting on completion makes the preview loop until the screen is
                            // left.
                            mp.start();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoView = (VideoView) findViewById(R.id.videoview);
        whatsAppButton = (ImageView) findViewById(R.id.btnShareWhatsApp);
        twitterButton = (ImageView) findViewById(R.id.btnShareTwitter);
        facebookButton = (ImageView) findViewById(R.id.btnShareFacebook);
        messengerButton = (ImageView) findViewById(R.id.btnShareMessanger);
        instagramButton = (ImageView) findViewById(R.id.btnShareInstagram);
        downloadButton = (ImageView) findViewById(R.id.btnShareDownlaod);
        shareButton = (ImageView) findViewById(R.id.btnShare);
        moreAppsButton = (ImageView) findViewById(R.id.btnMoreApp);

        backButton = (ImageView) findViewById(R.id.btnBack);
        homeButton = (ImageView) findViewById(R.id.btnHome);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        toolbarTitle.setText("Save & Share");
        toolbarTitle.setTypeface(getSemiboldTypeface());

        homeButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every share action receives the same videoPath, so each sends the incoming file and
        // never the copy made by saving.
        switch (v.getId()) {
            case R.id.btnShareWhatsApp:
                shareToWhatsApp(videoPath, v);
                break;
            case R.id.btnShareTwitter:
                shareToTwitter(videoPath, v);
                break;
            case R.id.btnShareFacebook:

                shareToFacebook(videoPath, v);

                break;
            case R.id.btnShareMessanger:
                shareToMessenger(videoPath, v);
                break;
            case R.id.btnShareInstagram:
                shareToInstagram(videoPath, v);
                break;

            case R.id.btnShare:
                shareToChooser(videoPath);
                break;
            case R.id.btnShareDownlaod:
                saveVideo(v);
                break;
            case R.id.btnMoreApp:
                AppConfig.openDeveloperPage(Activity_Base_Share.this);
                break;
            case R.id.btnHome:
                exitApp();
                break;

            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Closes the earlier screens of the flow through the static instance fields they expose, then
     * finishes this activity. Only Activity_Base_Video.current is null-checked, so the other three
     * fields must still be set when home is tapped.
     */
    private void exitApp() {
        if (Activity_Base_Video.current != null) {
            Activity_Base_Video.current.finish();
        }
        Activity_Base_Video_TrimmerK4L.instance.finish();
        Activity_Base_Speed.activeInstance.finish();
        Activity_Base_Video_Editor.instance.finish();
        finish();

    }

    /**
     * Copies the video in doInBackground on a worker thread and reports back in onPostExecute on
     * the main thread, where the dialog is dismissed and savedFlag may be reset.
     */
    private class SaveVideoTask extends AsyncTask<String, Void, Boolean> {
        String inputPath;
        View view;
        /**
         * Assigned inside copyVideo to the new file's path, so it holds a value only once the copy
         * has begun.
         */
        String outputPath;

        public SaveVideoTask(String inputPath, View view) {
            this.inputPath = inputPath;
            this.view = view;


        }

        protected Boolean copyVideo(String... datas) {
            int mByte;

            try {
                FileInputStream mInput = new FileInputStream(inputPath);
                // Each save gets a unique name from the current time in milliseconds, e.g.
                // VID_12345.mp4, inside the Video folder that createFolderPath returns for the
                // SlowMotion storage path.
                outputPath = createFolderPath(getStoragePath("SlowMotion"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                FileOutputStream mOutput = new FileOutputStream(outputPath);

                byte[] mBuffer = new byte[1024];

                // Copies in 1024-byte chunks. read returns -1 at end of file, which ends the loop,
                // so an empty input produces an empty output file.
                while ((mByte = mInput.read(mBuffer)) > 0) {
                    mOutput.write(mBuffer, 0, mByte);
                }

                mInput.close();
                mOutput.close();

                // The gallery insert sits inside the try, so an exception there returns false and
                // resets savedFlag even though the copied file has already been written.
                insertIntoGallery(outputPath);


            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Runs on the main thread through onPostExecute. It must dismiss the dialog in both
         * branches because saveVideo made the dialog non-cancelable.
         */
        protected void onSaved(Boolean result) {
            progressDialog.dismiss();
            super.onPostExecute(result);
            if (!result) {
                // Nothing was saved, so the next tap tries again.
                savedFlag = 0;
                Toast.makeText(Activity_Base_Share.this, "Fail", Toast.LENGTH_SHORT).show();
                return;
            }

            Snackbar.make(view, "File Saved", Snackbar.LENGTH_LONG).show();
        }


        /**
         * Registers the copy in the external video collection so gallery apps can list it, with
         * the file name as title and the current time as date taken.
         */
        public void insertIntoGallery(String path) {

            ContentValues values = new ContentValues();


            values.put(MediaStore.Images.Media.TITLE, new File(path).getName());
            values.put(MediaStore.Images.Media.DESCRIPTION, "video");
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            // The bucket id is the hashCode of the lower-cased parent folder path, and the bucket
            // name is the lower-cased folder name, so every save into the same folder lands in one
            // bucket.
            values.put(MediaStore.Images.Media.BUCKET_ID, new File(path).getParent().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(path).getParentFile().getName().toLowerCase(Locale.US));
            values.put(MediaStore.Images.Media.DATA, path);

            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        }


        @Override
        protected Boolean doInBackground(String... params) {
            return copyVideo(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaved(result);
        }
    }

    /**
     * setPackage limits delivery to the named package, so no chooser appears. When that package
     * has no launch intent, its market page opens instead.
     */
    public void shareToInstagram(String path, View view) {
        if (Activity_Base_Share.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {

            Uri fileUri = FileProvider.getUriForFile(this,
                    "com.ocean.slowmotionvideomaker.slowmotioncamera",
                    new File(path));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setPackage("com.instagram.android");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(i);
        }
    }

    /**
     * Builds the send intent before checking installation. If the package is installed, the intent
     * gets the stream, type and read grant and is wrapped in a chooser that setPackage limits to
     * that one package. Otherwise the send intent goes unused and the market page opens.
     */
    public void shareToFacebook(String path, View view) {
        Uri fileUri = FileProvider.getUriForFile(this,
                "com.ocean.slowmotionvideomaker.slowmotioncamera",
                new File(path));

        Intent fb = new Intent(Intent.ACTION_SEND);
        fb.setPackage("com.facebook.katana");
        Intent openApp;
        if (Activity_Base_Share.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null) {
            fb.putExtra(Intent.EXTRA_STREAM, fileUri);
            fb.setType("video/mp4");
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the FileProvider content
            // URI.
            fb.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openApp = Intent.createChooser(fb, "Share Video.");


        } else {
            openApp = new Intent(Intent.ACTION_VIEW);
            openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openApp.setData(Uri.parse("market://details?id=com.facebook.katana"));

        }
        startActivity(openApp);
    }

    /**
     * Same shape as shareToFacebook, but for the com.facebook.orca package.
     */
    public void shareToMessenger(String path, View view) {

        Uri fileUri = FileProvider.getUriForFile(this,
                "com.ocean.slowmotionvideomaker.slowmotioncamera",
                new File(path));

        Intent fb = new Intent(Intent.ACTION_SEND);
        fb.setPackage("com.facebook.orca");
        Intent openApp;
        if (Activity_Base_Share.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.facebook.orca") != null) {
            fb.putExtra(Intent.EXTRA_STREAM, fileUri);
            fb.setType("video/mp4");
            fb.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openApp = Intent.createChooser(fb, "Share Video.");
        } else {
            openApp = new Intent(Intent.ACTION_VIEW);
            openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openApp.setData(Uri.parse("market://details?id=com.facebook.orca"));
        }
        startActivity(openApp);


    }

    /**
     * Prefers the regular package and falls back to the business package. Only when neither has a
     * launch intent does it open the market page of the regular one.
     */
    public void shareToWhatsApp(String path, View view) {
        Intent whatsappIntent = Activity_Base_Share.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        Intent whatsAppBusinessIntent = Activity_Base_Share.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");

        Uri fileUri = FileProvider.getUriForFile(this,
                "com.ocean.slowmotionvideomaker.slowmotioncamera",
                new File(path));

        if (whatsappIntent != null) {
            Intent shareIntent = new Intent();

            // Set action to send
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

            // Package should be WhatsApp's package
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        } else if (whatsAppBusinessIntent != null) {
            Intent shareIntent = new Intent();

            // Set action to send
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            shareIntent.setPackage("com.whatsapp.w4b");
            startActivity(shareIntent);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(i);
        }
    }

    /**
     * Lets the system chooser list every app that accepts a video/mp4 ACTION_SEND, with no package
     * restriction.
     */
    public void shareToChooser(String path) {
        Uri fileUri = FileProvider.getUriForFile(this,
                "com.ocean.slowmotionvideomaker.slowmotioncamera",
                new File(path));

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(Intent.createChooser(intent, "Share with"));
    }
}
