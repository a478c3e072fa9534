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
import android.net.Uri;
import android.provider.MediaStore;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    private Activity_Base_Camera camera;

    @Before
    public void setUp() {
        installDevice();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P, 2, 2, 2000000, 30, 1280, 720, 3, 96000, 44100, 1));
        camera = Robolectric.buildActivity(Activity_Base_Camera.class, new Intent(MediaStore.ACTION_VIDEO_CAPTURE)).setup().get();
    }

    /** Starts recording with the button; the device's recording lands where the recorder writes. */
    private File record(int button) throws Exception {
        camera.findViewById(button).performClick();
        File recorded = new File(ReflectionHelpers.<String>getField(camera, "recordPath"));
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
        assertEquals(lengthOf(recorded, "v"), lengthOf(moment, "v"), 0.3);
    }
}
