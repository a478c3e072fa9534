/*
 * Opens the camera screen as a video-capture request on a device given a camera feature, info for
 * camera 0 and a 720p recording profile. record presses a button and then puts a real two-second
 * ffmpeg clip at the recordPath the screen holds; path turns a content uri back into its file
 * through the _data column. The tests check the plain capture result, the moment clip handed to
 * the trimmer, a moment stopped early, an unreadable recording and tap-to-focus near a corner.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static com.lorraria.slowmotionvideo.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    private ActivityController<Activity_Base_Camera> controller;
    private Activity_Base_Camera camera;

    @Before
    public void setUp() {
        installDevice();
        // The feature, the camera info and the profile are registered before the screen is built,
        // since setup runs its create and resume steps.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P, 2, 2, 2000000, 30, 1280, 720, 3, 96000, 44100, 1));
        // ACTION_VIDEO_CAPTURE makes the screen act on a capture request, so stopping returns the
        // recording as its result.
        controller = Robolectric.buildActivity(Activity_Base_Camera.class, new Intent(MediaStore.ACTION_VIDEO_CAPTURE)).setup();
        camera = controller.get();
    }

    /** Starts recording with the button; the device's recording lands where the recorder writes. */
    private File record(int button) throws Exception {
        camera.findViewById(button).performClick();
        File recorded = new File(ReflectionHelpers.<String>getField(camera, "recordPath"));
        // renameTo returns false rather than throwing, hence the assert.
        assertTrue(makeMedia("rec.mp4", 2).renameTo(recorded));
        return recorded;
    }

    private static String path(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void recordingGoesBackAsTheResultData() throws Exception {
        File recorded = record(R.id.button_capture);
        // The second press of the same button stops recording and finishes the screen.
        camera.findViewById(R.id.button_capture).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(recorded.getPath(), path(shadowOf(camera).getResultIntent().getData()));
    }

    @Test
    public void momentMakesAForwardThenReverseClipAtDoubleSpeedForTheTrimmer() throws Exception {
        File recorded = record(R.id.btn_momentCamera);
        Intent next = nextStarted("the trimmer", 120);
        assertEquals(Activity_Base_Video_TrimmerK4L.class.getName(), next.getComponent().getClassName());
        File moment = new File(path(next.getData()));
        assertEquals("moment.mp4", moment.getName());
        // Forward then reverse doubles the length and double speed halves it, so a 2 s recording
        // gives a clip of about 2 s, within 0.3 s.
        assertEquals(lengthOf(recorded, "v"), lengthOf(moment, "v"), 0.3);
    }

    @Test
    public void momentStoppedBeforeItsThreeSecondsMakesNoClip() throws Exception {
        record(R.id.btn_momentCamera);
        // The capture button stops the moment recording while its clip is 2 s long, under three
        // seconds; four looper seconds after teardown no dialog has appeared.
        camera.findViewById(R.id.button_capture).performClick();
        assertTrue(camera.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void momentThatFfmpegCannotReadClosesTheScreen() throws Exception {
        camera.findViewById(R.id.btn_momentCamera).performClick();
        // Three bytes are no video ffmpeg can read, so the moment step has to fail and the screen
        // close within 30 s.
        Files.write(Paths.get(ReflectionHelpers.<String>getField(camera, "recordPath")), new byte[]{1, 2, 3});
        runUntil("the screen to close", 30, camera::isFinishing);
    }

    @Test
    public void tapNearTheCornerFocusesInsideTheCameraArea() {
        Camera device = ReflectionHelpers.getField(camera, "camera");
        Camera.Parameters parameters = device.getParameters();
        shadowOf(parameters).setMaxNumFocusAreas(1);
        shadowOf(parameters).setMaxNumMeteringAreas(1);
        View preview = camera.findViewById(R.id.camera_preview);
        // The tap lands on the preview's last pixel, bottom right.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.getWidth() - 1, preview.getHeight() - 1, 0));
        Rect area = device.getParameters().getFocusAreas().get(0).rect;
        // Camera areas use coordinates from -1000 to 1000; a corner tap must give a 500-wide rect
        // still inside 1000, so it is moved in rather than cut short.
        assertTrue(area.toString(), area.right <= 1000 && area.bottom <= 1000 && area.width() == 500);
    }
}
