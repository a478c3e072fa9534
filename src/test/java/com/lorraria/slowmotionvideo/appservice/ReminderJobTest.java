/*
 * Turns reminders on, shifts the default time zone so the local clock nears 02:45, and waits for
 * ClockServices to post one notification. The test then follows that notification into
 * Activity_Base_Home, checks its more-apps list, gift dialog and exit dialog, and finally checks
 * that a destroyed service stops logging.
 */
package com.lorraria.slowmotionvideo.appservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.NotificationManager;
import android.view.View;
import com.lorraria.slowmotionvideo.JobSupport;
import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Home;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

    @Test
    public void remindsAt0245AndOpensSecondHome() throws Exception {
        JobSupport.installDevice();
        JobSupport.startApp();
        var app = RuntimeEnvironment.getApplication();
        PrefsHelper prefs = new PrefsHelper(app);
        prefs.putInt("notificationon", 1);
        prefs.putInt(AppConfig.checkNativePriorityKey, 1);
        var manager = shadowOf(app.getSystemService(NotificationManager.class));
        TimeZone zone = TimeZone.getDefault();
        // offset is 02:45 in ms minus the UTC time of day half a second from now; e.g. at 10:00:00
        // UTC it is 9,900,000 - 36,000,000 = -26,100,000, a zone of -7:15.
        long day = 86_400_000, offset = (2 * 3600 + 45 * 60) * 1000 - (System.currentTimeMillis() + 500) % day;
        // Adding a day and a half, taking the remainder and subtracting half a day keeps the zone
        // within -12 to +12 hours without changing it modulo a day: -26,100,000 stays as it is,
        // while -62,100,000 becomes +24,300,000.
        TimeZone.setDefault(new SimpleTimeZone((int) ((offset + day * 3 / 2) % day - day / 2), "T"));
        var service = Robolectric.buildService(ClockServices.class);
        try {
            service.create();
            JobSupport.runUntil("the reminder", 5, () -> manager.size() == 1);
        } finally {
            // The default zone is process-wide, so it is put back even when the wait fails.
            TimeZone.setDefault(zone);
        }
        var open = shadowOf(manager.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Activity_Base_Home.class.getName(), open.getComponent().getClassName());
        var home = Robolectric.buildActivity(Activity_Base_Home.class, open).setup().get();
        View apps = home.findViewById(R.id.moreApplistLayout);
        JobSupport.runUntil("more apps", 10, () -> apps.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btnadsGift).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.closeDialog));
        home.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.closeApp));
        // once the service is stopped, its once-a-second check stops too
        service.destroy();
        // A check already running when destroy returns may still log, so the log is cleared only
        // after a second; the next 1.5 s spans more than one once-a-second check.
        Thread.sleep(1100);
        ShadowLog.clear();
        Thread.sleep(1500);
        assertEquals(List.of(), ShadowLog.getLogsForTag("ClockServices"));
    }
}
