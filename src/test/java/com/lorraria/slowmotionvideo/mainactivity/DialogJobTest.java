/*
 * Tests the rate dialog and the exit dialog after a launch through the splash. rateDialogOn opens
 * a screen and returns the first new dialog that has the five-star button, and assertStorePage
 * clicks a button and checks that the app's store page was opened.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import com.lorraria.slowmotionvideo.JobSupport;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobSupport.installDevice();
        JobSupport.startApp();
        // Stored after the launch, so it holds for the screens each test opens next.
        new PrefsHelper(app).putInt(AppConfig.checkNativePriorityKey, 1);
    }

    private Dialog rateDialogOn(Class<? extends Activity> screen, Uri video) {
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(screen, new Intent(app, screen).setData(video)).setup();
        // Dialogs shown earlier are skipped by count, so a rate dialog left from a previous screen
        // is not taken as new.
        return ShadowDialog.getShownDialogs().stream().skip(before)
                .filter(d -> d.findViewById(R.id.btn5StareRate) != null).findFirst().orElse(null);
    }

    private void assertStorePage(Dialog dialog, int button) {
        // Earlier starts are cleared so the next started activity is the one this click made.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateAndExitDialogs() throws Exception {
        Dialog rate = rateDialogOn(Activity_Base_Video.class, null);
        assertStorePage(rate, R.id.btn5StareRate);
        assertFalse(rate.isShowing());
        Home_Activity home = JobSupport.startApp();
        // After a rating, a fresh launch shows no rate dialog on the video screen.
        assertNull(rateDialogOn(Activity_Base_Video.class, null));
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertStorePage(exit, R.id.btnRate);
        exit.findViewById(R.id.btnContinue).performClick();
        // Continue closes the exit dialog and keeps the home screen; only closeApp finishes it.
        assertFalse(exit.isShowing() || home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeApp).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateDialogAtMostOncePerLaunch() throws Exception {
        Uri clip = JobSupport.addToMediaStore(JobSupport.makeMedia("clip.mp4", 1));
        // Within one launch the first screen opened gets the dialog and the next gets none,
        // whichever screen comes first.
        assertNotNull(rateDialogOn(Activity_Base_Video.class, null));
        assertNull(rateDialogOn(Activity_Base_Video_TrimmerK4L.class, clip));
        JobSupport.startApp();
        assertNotNull(rateDialogOn(Activity_Base_Video_TrimmerK4L.class, clip));
        assertNull(rateDialogOn(Activity_Base_Video.class, null));
    }
}
