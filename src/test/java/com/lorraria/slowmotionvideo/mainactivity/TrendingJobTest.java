/*
 * Serves the trending-app list from a local HTTP server and follows the home screen's ad
 * configuration, the trending popup, the trending list and the exit dialog. serveTrendingApp
 * points the static AppConfig URLs at the server, so it must run before anything fetches the list.
 * The server is stopped only once the fetch the test waits for has finished.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static org.junit.Assert.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.lorraria.slowmotionvideo.JobSupport;
import com.lorraria.slowmotionvideo.trandingapp.TradingAppActivity;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class TrendingJobTest {

    /** Serves one trending app on this machine, where the app looks for its trending list. */
    private static HttpServer serveTrendingApp() throws Exception {
        // One app, marked as a popup app and titled Trend, which both the popup and the trending
        // list are expected to show.
        byte[] json = """
                {"apps":[{"free_tag":"Free","is_popup_app":1,"message":"m","package_name":"p",
                "sort":1,"thumbnail":"t.png","title":"Trend"}]}""".getBytes();
        // Port 0 lets the system pick a free port, read back below to build both URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same JSON, the thumbnail t.png included.
        server.createContext("/", x -> { x.sendResponseHeaders(200, json.length); x.getResponseBody().write(json); x.close(); });
        server.start();
        AppConfig.thumbnailBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppConfig.trendingJsonUrl = AppConfig.thumbnailBaseUrl + "apps.json";
        return server;
    }

    @Test
    public void adConfigPopupAndBackToTrendingOrExit() throws Exception {
        JobSupport.installDevice();
        Home_Activity home = JobSupport.startApp();
        HttpServer server = serveTrendingApp();
        // parseData is declared on BaseActivity and not public, so it is reached through
        // reflection and called with one configuration object.
        var parse = BaseActivity.class.getDeclaredMethod("parseData", String.class);
        parse.setAccessible(true);
        try {
            // The values 1, 7 and 5 are read back from preferences below; showpopup 1 leads to the
            // popup the test waits for.
            parse.invoke(home, "[{\"showrate\":1,\"adspriority\":7,\"forcetotap\":1,\"showpopup\":1,\"extraparameter\":5}]");
            JobSupport.runUntil("the popup", 10, () -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server.stop(0);
        }
        var prefs = new PrefsHelper(home);
        // showrate is stored under checkNativePriorityKey, adspriority under priorityKey and
        // extraparameter under extraParameterKey.
        assertEquals(1, prefs.getInt(AppConfig.checkNativePriorityKey, 0));
        assertEquals(7, prefs.getInt(AppConfig.priorityKey, 0));
        assertEquals(5, prefs.getInt(AppConfig.extraParameterKey, 0));
        var popup = ShadowDialog.getLatestDialog();
        assertEquals("Trend", "" + ((TextView) popup.findViewById(R.id.txtTitle)).getText());
        // The popup hides its no-thanks button in this configuration.
        assertEquals(View.GONE, popup.findViewById(R.id.btnNoThanks).getVisibility());
        // Pressing back on home with the list loaded opens the trending screen, which shows the
        // one served app.
        home.onBackPressed();
        RecyclerView list = JobSupport.launchNext(TradingAppActivity.class).findViewById(R.id.trending_recycler_view);
        JobSupport.runUntil("the list", 5, () -> list.getChildCount() == 1);
        assertEquals("Trend", "" + ((TextView) list.getChildAt(0).findViewById(R.id.trending_title)).getText());
        // With the static list emptied, the next back press shows the exit dialog with its
        // closeApp button instead.
        AppConfig.trendingApps.clear();
        home.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.closeApp));
    }

    @Test
    public void popupIsNotShownOnAScreenLeftBeforeTheListArrives() throws Exception {
        JobSupport.installDevice();
        Home_Activity home = JobSupport.startApp();
        // The popup is switched on and the list emptied, so the fetch below is the only thing that
        // can load it.
        new PrefsHelper(home).putInt(AppConfig.showPopupKey, 1);
        AppConfig.trendingApps = null;
        HttpServer server = serveTrendingApp();
        try {
            home.fetchMoreApps();
            // Finishing home before the list arrives means the popup must not appear once it does.
            home.finish();
            JobSupport.runUntil("the list", 10, () -> AppConfig.trendingApps != null);
        } finally {
            server.stop(0);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
