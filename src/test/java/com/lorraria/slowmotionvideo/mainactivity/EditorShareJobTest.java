/*
 * Exercises the editor and share screens on a real one-second clip passed as the VideoPath extra.
 * open builds a screen with that extra, click presses a button and returns what it started, and
 * assertOpens checks that the started screen got the same path. The tests cover the editor's
 * tools, the reward-locked emoji button, a save that fails and is tried again, and the whole trim,
 * speed, edit and share flow ending at home.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static com.lorraria.slowmotionvideo.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.lorraria.slowmotionvideo.b.AdsManager;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorShareJobTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        installDevice();
        video = makeMedia("clip.mp4", 1);
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("VideoPath", video.getPath());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private void assertOpens(Activity a, int id, Class<?> screen) {
        Intent next = click(a, id);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("VideoPath"));
    }

    @Test
    public void editorPreviewsAndOpensEachTool() throws Exception {
        Activity_Base_Video_Editor e = open(Activity_Base_Video_Editor.class);
        // ffprobe's whole-file length in ms, e.g. 1.0 s gives 1000; the editor's static
        // videoDuration reaches it once its preview has loaded the clip.
        long length = Math.round(1000 * lengthOf(video, ""));
        runUntil("the preview", 5, () -> Activity_Base_Video_Editor.videoDuration == length);
        assertOpens(e, R.id.btnAddMusic, Activity_Base_Music.class);
        assertOpens(e, R.id.btnAddFilter, Activity_Base_Filter.class);
        e.findViewById(R.id.btnAddText).performClick();
        // peek leaves the text intent queued, so the assertOpens below still finds a Text screen
        // to check.
        assertEquals("Double Tap To Edit", shadowOf(e).peekNextStartedActivity().getStringExtra("defaulttext"));
        assertOpens(e, R.id.btnAddText, Activity_Base_Text.class);
        assertOpens(e, R.id.btnSave, Activity_Base_Share.class);
    }

    @Test
    public void emojiStaysLockedUntilARewardUnlocksIt() throws Exception {
        // With no rewarded ad loaded, the locked button opens the unlock dialog and starts
        // nothing.
        AdsManager.rewardedAd = null;
        Activity_Base_Video_Editor e = open(Activity_Base_Video_Editor.class);
        assertEquals(View.GONE, e.findViewById(R.id.btnAddSticker).getVisibility());
        assertNull(click(e, R.id.btnAddStickerLocked));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUnlockNow).performClick();
        // Pressing Unlock Now alone does not unlock; only the reward does.
        assertEquals(View.GONE, e.findViewById(R.id.btnAddSticker).getVisibility());
        MobileAds.getRewardedVideoAdInstance(e).rewardForTest(null);
        assertEquals(View.GONE, e.findViewById(R.id.btnAddStickerLocked).getVisibility());
        // The reward also sends a broadcast whose action is the package name plus .USER_ACTION.
        assertEquals(e.getPackageName() + ".USER_ACTION", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertOpens(e, R.id.btnAddSticker, Activity_Base_Emoji.class);
    }

    @Test
    public void saveThatFailsSaysSoAndCanBeTriedAgain() throws Exception {
        Activity s = open(Activity_Base_Share.class);
        File kept = new File(video.getPath() + ".kept");
        // Moving the clip away makes the save fail with a Fail toast; putting it back lets the
        // retry succeed.
        assertTrue(video.renameTo(kept));
        s.findViewById(R.id.btnShareDownlaod).performClick();
        runUntil("the failure", 10, () -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(kept.renameTo(video));
        File dir = new File(Environment.getExternalStorageDirectory(), "SlowMotion/Video");
        dir.mkdirs();
        // Existing VID_ copies are counted so the retry is judged by exactly one new file.
        int before = dir.listFiles((d, n) -> n.startsWith("VID_")).length;
        s.findViewById(R.id.btnShareDownlaod).performClick();
        // The progress dialog closing marks the end of the save.
        runUntil("the saved copy", 10, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before + 1, dir.listFiles((d, n) -> n.startsWith("VID_")).length);
    }

    @Test
    public void shareSavesACopySharesAndGoesHome() throws Exception {
        Uri clip = addToMediaStore(video);
        // All four screens of the flow are built so the home button can be seen finishing every
        // one of them.
        Activity[] flow = {
                Robolectric.buildActivity(Activity_Base_Video_TrimmerK4L.class, new Intent().setData(clip)).setup().get(),
                Robolectric.buildActivity(Activity_Base_Speed.class, new Intent().setData(clip)).setup().get(),
                open(Activity_Base_Video_Editor.class), open(Activity_Base_Share.class)};
        Activity s = flow[3];
        s.findViewById(R.id.btnShareDownlaod).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "SlowMotion/Video");
        runUntil("the saved copy", 10, () -> !ShadowDialog.getLatestDialog().isShowing());
        File[] copies = dir.listFiles((d, n) -> n.startsWith("VID_"));
        assertEquals(1, copies.length);
        // The same byte length shows the save is a straight copy of the clip.
        assertEquals(video.length(), copies[0].length());
        try (Cursor c = s.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{copies[0].getPath()}, null)) {
            assertEquals(1, c.getCount());
        }
        Intent chooser = click(s, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        // The shared stream is a content uri under the app's own authority, not a file uri.
        assertEquals("com.ocean.slowmotionvideomaker.slowmotioncamera", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), click(s, R.id.btnShareWhatsApp).getData());
        // Nothing before the home press has finished the earlier screens.
        assertFalse(flow[0].isFinishing() || flow[2].isFinishing());
        s.findViewById(R.id.btnHome).performClick();
        for (Activity a : flow) {
            assertTrue(a.isFinishing());
        }
    }
}
