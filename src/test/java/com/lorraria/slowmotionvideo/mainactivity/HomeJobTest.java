/*
 * Tests the home screen's two routes to the trimmer, recording and picking from the gallery,
 * against a 2 s clip placed in the media store. setUp starts the app and grants the four
 * permissions. Each test then clicks a home button, follows the activities it starts and turns the
 * trimmer's data Uri back into a file path through the MediaStore DATA column to check what was
 * written.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.lorraria.slowmotionvideo.JobSupport;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import host.Ffprobe;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    /**
     * The permissions the record button asks for, in the order later passed back to
     * onRequestPermissionsResult.
     */
    private static final String[] PERMS = {CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private Home_Activity home;
    private Uri clip;

    @Before
    public void setUp() throws Exception {
        JobSupport.installDevice();
        clip = JobSupport.addToMediaStore(JobSupport.makeMedia("clip.mp4", 2));
        home = JobSupport.startApp();
        // Granted for every test; the recording test denies them again first.
        app.grantPermissions(PERMS);
    }

    private String path(Uri uri) {
        // Resolves a content Uri to its DATA file path; a Uri without a row fails the test at
        // moveToFirst.
        try (var c = home.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private String trimmerVideo() throws Exception {
        // Allows up to 60 for the conversion or copy that runs before the trimmer is started.
        JobSupport.runUntil("the trimmer", 60, () -> app.peekNextStartedActivity() != null);
        return path(JobSupport.launchNext(Activity_Base_Video_TrimmerK4L.class).getIntent().getData());
    }

    @Test
    public void recordConvertsTo480Wide() throws Exception {
        // With the permissions denied, the click asks for them under request code 23 instead of
        // starting the camera.
        app.denyPermissions(PERMS);
        home.findViewById(R.id.btnRecordVideo).performClick();
        assertEquals(23, shadowOf(home).getLastRequestedPermission().requestCode);
        app.clearNextStartedActivities();
        app.grantPermissions(PERMS);
        // new int[4] holds four zeros, each equal to PackageManager.PERMISSION_GRANTED, so this
        // reports all four as granted.
        home.onRequestPermissionsResult(23, PERMS, new int[4]);
        Intent capture = app.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The camera's result hands back the existing clip as the recorded video.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(clip));
        String out = trimmerVideo();
        assertTrue(out.contains("/SlowMotion/Video/VID_"));
        // The converted file lies in SlowMotion/Video with a VID_ name and is 480 pixels wide.
        assertEquals("480", Ffprobe.probe(out).get("width"));
    }

    @Test
    public void galleryShowsLengthAndCopies() throws Exception {
        home.findViewById(R.id.btnSelectVideo).performClick();
        RecyclerView grid = JobSupport.launchNext(Activity_Base_Video.class).findViewById(R.id.recyclerView);
        JobSupport.runUntil("the grid", 10, () -> grid.getChildCount() == 1);
        // The 2 s clip's length is shown as 00:02.
        assertEquals("00:02", ((TextView) grid.getChildAt(0).findViewById(R.id.txtDuration)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.media_img_bck).performClick();
        String copy = trimmerVideo();
        // A different path with the same byte length shows the gallery choice was copied, not
        // passed on.
        assertNotEquals(path(clip), copy);
        assertEquals(new File(path(clip)).length(), new File(copy).length());
    }

    @Test
    public void galleryCopyThatFailsOpensNoTrimmer() throws Exception {
        home.findViewById(R.id.btnSelectVideo).performClick();
        RecyclerView grid = JobSupport.launchNext(Activity_Base_Video.class).findViewById(R.id.recyclerView);
        JobSupport.runUntil("the grid", 10, () -> grid.getChildCount() == 1);
        // Deleting the source before the click makes the copy fail; once its dialog closes no
        // trimmer is started.
        assertTrue(new File(path(clip)).delete());
        grid.getChildAt(0).findViewById(R.id.media_img_bck).performClick();
        JobSupport.runUntil("the copy's dialog to close", 10, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(app.peekNextStartedActivity());
    }
}
