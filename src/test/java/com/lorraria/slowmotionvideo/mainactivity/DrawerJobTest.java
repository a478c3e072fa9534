/*
 * Checks the navigation drawer on Home_Activity and on Activity_Base_Home. checkDrawer works
 * through each shared menu item with pick, which clears recorded starts, fires the item and
 * returns the activity it started; the second test adds the feedback mail and removing ads without
 * paying.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import com.lorraria.slowmotionvideo.JobSupport;
import com.lorraria.slowmotionvideo.appservice.ClockServices;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private Home_Activity home;

    @Before
    public void setUp() throws Exception {
        JobSupport.installDevice();
        home = JobSupport.startApp();
    }

    private static Menu menu(Activity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    private Intent pick(Activity a, int item) {
        app.clearNextStartedActivities();
        menu(a).performIdentifierAction(item, 0);
        return app.getNextStartedActivity();
    }

    private void checkDrawer(Activity a) {
        // Cleared so the service the toggle starts or stops is the next one recorded.
        app.clearStartedServices();
        Intent share = pick(a, R.id.nav_sharewithfriends);
        // Sharing goes through a chooser, so the ACTION_SEND intent is the one inside
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), pick(a, R.id.nav_rateapp).getDataString());
        SwitchCompat toggle = menu(a).findItem(R.id.nav_notification).getActionView().findViewById(R.id.drawer_switch);
        // The order on, then off, needs the switch to start unchecked: the first pick checks it
        // and starts ClockServices, and the second unchecks it and stops it.
        for (boolean on : new boolean[]{true, false}) {
            pick(a, R.id.nav_notification);
            assertEquals(on, toggle.isChecked());
            Intent service = on ? app.getNextStartedService() : app.getNextStoppedService();
            assertEquals(ClockServices.class.getName(), service.getComponent().getClassName());
        }
    }

    @Test
    public void homeDrawer() {
        checkDrawer(home);
    }

    @Test
    public void secondHomeDrawerAndUnpaidRemoveAds() throws Exception {
        PrefsHelper prefs = new PrefsHelper(home);
        prefs.putInt(AppConfig.checkNativePriorityKey, 1);
        var second = Robolectric.buildActivity(Activity_Base_Home.class, new Intent(home, Activity_Base_Home.class)).setup().get();
        checkDrawer(second);
        Intent mail = pick(second, R.id.nav_sendfeedback);
        assertEquals("mailto:", mail.getDataString());
        View apps = second.findViewById(R.id.moreApplistLayout);
        // The list showing is taken as billing having answered, and removing ads is tried only
        // after that.
        JobSupport.runUntil("billing to answer", 10, () -> apps.getVisibility() == View.VISIBLE);
        pick(second, R.id.nav_removeads);
        // Without a purchase, ispurchase stays "no" and the menu item and the ad views all stay
        // shown.
        assertEquals("no", prefs.getString("ispurchase"));
        assertTrue(menu(second).findItem(R.id.nav_removeads).isVisible());
        assertTrue(apps.isShown() && second.findViewById(R.id.btnadsGift).isShown());
    }
}
