/*
 * Drives the video editor's music, text, filter and emoji screens under Robolectric with native
 * graphics, each test starting from an editor opened on a freshly made 2.5 s clip. A test clicks
 * an editor button, takes the activity it launched and works its widgets. It then either checks
 * the refusal toast or waits for the editor to be started again and inspects the written video
 * with ffmpeg and MediaMetadataRetriever. The helpers share the editor field and read static state
 * the screens expose, such as StickerView.stickers, Activity_Base_Filter.instance and
 * AdsManager.rewardedAd, so a test reads each only after opening the screen that fills it.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorraria.slowmotionvideo.JobSupport;
import com.lorraria.slowmotionvideo.b.AdsManager;
import com.lorraria.slowmotionvideo.utility.VideoRangeSeekbar;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music, text, filter and emoji screens the editor opens, each back to the editor with its result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsJobTest {

    /**
     * The Robolectric application, whose shadow records the activities started, which open and
     * backInEditor consume.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity_Base_Video_Editor editor;

    @Before
    public void openEditor() throws Exception {
        JobSupport.installDevice();
        // Emptying the static rewarded ad means a test never begins with an ad left in that field
        // by an earlier test.
        AdsManager.rewardedAd = null;
        // Every overlay test expects its output to keep this 2.5 s length, within 0.25 s.
        File clip = JobSupport.makeMedia("clip.mp4", 2.5);
        // setup() takes the editor through create, start and resume, so its buttons exist before
        // any test clicks them.
        editor = Robolectric.buildActivity(Activity_Base_Video_Editor.class,
                new Intent(app, Activity_Base_Video_Editor.class).putExtra("VideoPath", clip.getPath())).setup().get();
    }

    /**
     * Clicks a button on the editor and returns the next started activity, built as the given
     * screen class.
     */
    private <T extends Activity> T open(int button, Class<T> screen) throws Exception {
        editor.findViewById(button).performClick();
        return JobSupport.launchNext(screen);
    }

    /**
     * Polls until the list holds more than index children, since rows may be added after the
     * screen opens; index 0 thus needs at least one row.
     */
    private static View child(Activity a, int id, int index) throws Exception {
        ViewGroup list = a.findViewById(id);
        JobSupport.runUntil("row " + index, 10, () -> list.getChildCount() > index);
        return list.getChildAt(index);
    }

    /**
     * Searches from the window's decor view; the View overload below serves list rows and dialogs
     * the same way.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The video the editor was started with at the end. */
    private File backInEditor() throws Exception {
        // The wait is long because the editor is started again only after the tool screen has
        // written its video; its VideoPath extra names that video.
        JobSupport.runUntil("the editor to reopen", 90, () -> shadowOf(app).peekNextStartedActivity() != null);
        return new File(JobSupport.launchNext(Activity_Base_Video_Editor.class).getIntent().getStringExtra("VideoPath"));
    }

    /** The first frame in grey, of a file or of the test pattern the clip was made from. */
    private static byte[] frame(String... input) throws Exception {
        // With -v error ffmpeg writes only errors to stderr, leaving stdout to the raw frame.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
        cmd.addAll(Arrays.asList(input));
        // One frame as raw 8-bit grey gives one byte per pixel, 160 × 120 = 19,200 bytes for the
        // test pattern, so two frames of the same size compare byte by byte.
        cmd.addAll(Arrays.asList("-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-"));
        // The exit code is not checked; a failed ffmpeg shows up as fewer bytes.
        return new ProcessBuilder(cmd).start().getInputStream().readAllBytes();
    }

    /** Back in the editor with a video of the input's length and frame size, its first frame overlaid. */
    private void backInEditorWithOverlaidClip() throws Exception {
        File out = backInEditor();
        // b decodes the same test pattern afresh and serves as the untouched reference; if a is
        // shorter than b the loop below throws before the size check runs.
        byte[] a = frame("-i", out.getPath()), b = frame("-f", "lavfi", "-i", "testsrc=size=160x120");
        int changed = 0;
        for (int i = 0; i < b.length; i++) {
            // The mask reads each signed byte as 0–255, and a pixel counts only when the levels
            // differ by more than 40, so re-encoding noise does not count: 120 against 150 is
            // ignored, 120 against 200 counts.
            changed += Math.abs((a[i] & 255) - (b[i] & 255)) > 40 ? 1 : 0;
        }
        // More than 100 changed pixels out of 19,200 is taken as proof that something was drawn
        // over the picture.
        assertTrue("overlaid pixels: " + changed, changed > 100);
        assertEquals(2.5, JobSupport.lengthOf(out, "v"), 0.25);
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        r.setDataSource(out.getPath());
        // The output must keep the clip's 160x120 size, which the byte-by-byte comparison above
        // also relies on.
        assertEquals("160x120", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                + r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock, running posted and delayed tasks such as
        // gesture timeouts and ad callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean touch(View v, int action, long time, float x, float y) {
        // Down time is 0 and the callers give the same event time to down, move and up, so each
        // drag takes no time at all.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void musicCutsTheChosenSongOntoTheVideo() throws Exception {
        File song = JobSupport.makeMedia("song.mp3", 3);
        // The music list is filled from the media store, so the song must be registered there to
        // appear as row 0.
        JobSupport.addToMediaStore(song);
        Activity_Base_Music music = open(R.id.btnAddMusic, Activity_Base_Music.class);
        View row = child(music, R.id.audioListView, 0);
        // The row title holds the full file path, and the length is shown as mm:ss, the 3 s song
        // reading 00:03.
        assertEquals(song.getPath(), text(row, R.id.row_title));
        assertEquals("00:03", text(row, R.id.audioDuration));
        row.performClick();
        // The label switches to the bare file name only once the chosen song is ready, so the wait
        // covers the copy.
        JobSupport.runUntil("the song to play", 20, () -> text(music, R.id.song_name).equals("song.mp3"));
        VideoRangeSeekbar bar = music.findViewById(R.id.seek_bar);
        JobSupport.runUntil("the range bar", 10, () -> bar.getWidth() > 0);
        // The right thumb starts at the song's end, 3000 ms, within 100 ms.
        assertEquals(3000, bar.getRightProgress(), 100);
        long t = SystemClock.uptimeMillis();
        // A drag from the bar's left edge to its right edge moves the thumb under the touch; the
        // time label then reads 00:01, the cut point the closing check relies on.
        touch(bar, MotionEvent.ACTION_DOWN, t, 0, 10);
        touch(bar, MotionEvent.ACTION_MOVE, t, bar.getWidth(), 10);
        touch(bar, MotionEvent.ACTION_UP, t, bar.getWidth(), 10);
        assertEquals("00:01", text(music, R.id.total_time));
        music.findViewById(R.id.btn_save).performClick();
        // the song cut at 1 s is 2 s long, shorter than the clip (2.5 s) and its own sound
        assertEquals(2.0, JobSupport.lengthOf(backInEditor(), "a"), 0.25);
    }

    @Test
    public void songThatCannotBeCopiedIsNotChosen() throws Exception {
        File song = JobSupport.makeMedia("song.mp3", 3);
        JobSupport.addToMediaStore(song);
        Activity_Base_Music music = open(R.id.btnAddMusic, Activity_Base_Music.class);
        View row = child(music, R.id.audioListView, 0);
        // Deleting the file after its row is listed makes the copy started by the click fail.
        assertTrue(song.delete());
        row.performClick();
        // The latest dialog is the one the click showed; once it closes the failed copy is over,
        // and saving must still ask for a song.
        JobSupport.runUntil("the copy", 10, () -> !ShadowDialog.getLatestDialog().isShowing());
        music.findViewById(R.id.btn_save).performClick();
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicExportBeforeASongIsPickedAsksForOne() throws Exception {
        Activity_Base_Music music = open(R.id.btnAddMusic, Activity_Base_Music.class);
        music.findViewById(R.id.btn_save).performClick();
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the editor is not reopened.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** Double taps the sticker, found from the top down a quarter of the way across the view. */
    private Dialog doubleTapSticker(Activity a) throws Exception {
        View v = a.findViewById(R.id.sticker_view);
        // The stickers list is static; the text screen must hold exactly one sticker and be laid
        // out before the search starts.
        JobSupport.runUntil("the sticker", 10, () -> StickerView.stickers.size() == 1 && v.getWidth() > 0);
        float x = v.getWidth() / 4f, y = 0;
        long t = SystemClock.uptimeMillis();
        // Steps down 4 px at a time until a down event is consumed, taken as reaching the sticker;
        // if none is consumed the loop stops at the view's height and taps there.
        while (y < v.getHeight() && !touch(v, MotionEvent.ACTION_DOWN, t, x, y)) {
            y += 4;
        }
        // Two taps of 50 ms each, starting 150 ms apart, fall within Android's usual 300 ms
        // double-tap window; idle(1) then lets the delayed handling open the edit dialog.
        touch(v, MotionEvent.ACTION_UP, t + 50, x, y);
        touch(v, MotionEvent.ACTION_DOWN, t + 150, x, y);
        touch(v, MotionEvent.ACTION_UP, t + 200, x, y);
        idle(1);
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog d, String s) {
        ((TextView) d.findViewById(R.id.et_save)).setText(s);
        d.findViewById(R.id.btnAdd).performClick();
    }

    @Test
    public void textStickerIsEditedAndBurntIn() throws Exception {
        Activity_Base_Text text = open(R.id.btnAddText, Activity_Base_Text.class);
        enter(doubleTapSticker(text), "Slow mo");
        // btn_cap turns the entered "Slow mo" into "SLOW MO" in the static stickerText.
        text.findViewById(R.id.btn_cap).performClick();
        assertEquals("SLOW MO", Activity_Base_Text.stickerText);
        text.findViewById(R.id.btn_left_text).performClick();
        // The typeface before the font click is kept, so a different object afterwards proves that
        // font row 1 was applied.
        Typeface font = Activity_Base_Text.typeface;
        child(text, R.id.font_recycler_view, 1).performClick();
        assertNotSame(font, Activity_Base_Text.typeface);
        child(text, R.id.color_recycler_view, 1).performClick();
        // Picking colour row 1 stores that row's index as textColor.
        assertEquals(Activity_Base_Text.colorList.get(1).getIndex(), Activity_Base_Text.textColor);
        // The edits change the one sticker rather than adding new ones.
        assertEquals(1, StickerView.stickers.size());
        text.findViewById(R.id.btn_save).performClick();
        backInEditorWithOverlaidClip();
    }

    @Test
    public void blankTextIsRefused() throws Exception {
        Dialog d = doubleTapSticker(open(R.id.btnAddText, Activity_Base_Text.class));
        // Text made only of spaces counts as blank, so it is refused with a toast and the dialog
        // stays open.
        enter(d, "  ");
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    private static View filterRow(int position) throws Exception {
        // The list is static and holds holders only for rows near the screen, so the row is
        // scrolled into view and polled for until it is bound.
        RecyclerView list = Activity_Base_Filter.recyclerView;
        list.scrollToPosition(position);
        JobSupport.runUntil("filter row " + position, 10, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void freeFilterIsBurntIn() throws Exception {
        open(R.id.btnAddFilter, Activity_Base_Filter.class);
        // Row 1 is free, so clicking its glitch view selects filter 1 at once, with no unlock
        // dialog.
        filterRow(1).findViewById(R.id.glitch).performClick();
        assertEquals(1, Activity_Base_Filter.selectedFilter);
        Activity_Base_Filter.instance.findViewById(R.id.btn_save).performClick();
        backInEditorWithOverlaidClip();
    }

    @Test
    public void filterOnAFileWithoutAPictureFails() throws Exception {
        File song = JobSupport.makeMedia("song.mp3", 3);
        // An mp3 has no picture to filter; it is given to the filter screen as its VideoPath.
        Robolectric.buildActivity(Activity_Base_Filter.class, new Intent(app, Activity_Base_Filter.class).putExtra("VideoPath", song.getPath())).setup();
        filterRow(1).findViewById(R.id.glitch).performClick();
        Activity_Base_Filter.instance.findViewById(R.id.btn_save).performClick();
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        // After the failure the progress dialog has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lockedFilterUnlocksOnlyByTheReward() throws Exception {
        open(R.id.btnAddFilter, Activity_Base_Filter.class);
        // Row 30 is locked, so the click shows the unlock dialog instead of selecting it.
        filterRow(30).findViewById(R.id.glitch).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Unlock Effects", text(d.getWindow().getDecorView(), R.id.txtDialogTitle));
        d.findViewById(R.id.btnUnlockNow).performClick();
        // Giving the ad two seconds to load is not enough; the row stays locked.
        idle(2);
        assertEquals(View.VISIBLE, filterRow(30).findViewById(R.id.isLocked).getVisibility());
        // closed without the reward
        ReflectionHelpers.<RewardedVideoAdListener>getField(AdsManager.rewardedAd, "listener").onRewardedVideoAdClosed();
        idle(1);
        assertEquals(View.VISIBLE, filterRow(30).findViewById(R.id.isLocked).getVisibility());
        // Only the reward, given here with a null item, removes the lock from row 30.
        AdsManager.rewardedAd.rewardForTest(null);
        idle(1);
        assertEquals(View.GONE, filterRow(30).findViewById(R.id.isLocked).getVisibility());
    }

    @Test
    public void filterFlagsAreTheFreeDefaultsUntilStoredAndNothingIsPurchased() throws Exception {
        // The editor uses the free default flags while the filter screen uses its stored ones, and
        // those stored flags equal the free defaults with nothing bought.
        assertTrue(editor.useDefaultFilterFlags());
        Activity_Base_Filter filter = open(R.id.btnAddFilter, Activity_Base_Filter.class);
        assertFalse(filter.useDefaultFilterFlags());
        assertTrue(Arrays.equals(filter.getFreeFilterFlags(), filter.loadUnlockedFilters()));
        assertFalse(filter.isPurchased());
        // Rows 22 and 23 lie on either side of the boundary between free and locked filters.
        assertEquals(View.GONE, filterRow(22).findViewById(R.id.isLocked).getVisibility());
        assertEquals(View.VISIBLE, filterRow(23).findViewById(R.id.isLocked).getVisibility());
    }

    @Test
    public void emojiStickersAreBurntIn() throws Exception {
        burnInEmoji();
    }

    @Test
    public void emojiStickersAreBurntInOnAVideoWhosePathHasASpace() throws Exception {
        // The space in the file name checks that the emoji burn-in still finds the video when its
        // path contains one.
        File clip = JobSupport.makeMedia("my clip.mp4", 2.5);
        editor = Robolectric.buildActivity(Activity_Base_Video_Editor.class,
                new Intent(app, Activity_Base_Video_Editor.class).putExtra("VideoPath", clip.getPath())).setup().get();
        burnInEmoji();
    }

    private void burnInEmoji() throws Exception {
        // The locked sticker button shows the unlock dialog; after the reward the unlocked
        // btnAddSticker must be visible.
        editor.findViewById(R.id.btnAddStickerLocked).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUnlockNow).performClick();
        AdsManager.rewardedAd.rewardForTest(null);
        assertTrue(editor.findViewById(R.id.btnAddSticker).isShown());
        Activity_Base_Emoji emoji = open(R.id.btnAddSticker, Activity_Base_Emoji.class);
        // The emoji screen opens with one sticker already placed, so grid item 2 adds the second.
        JobSupport.runUntil("the first sticker", 10, () -> StickerView.stickers.size() == 1);
        child(emoji, R.id.gridEmoji, 2).performClick();
        assertEquals(2, StickerView.stickers.size());
        emoji.findViewById(R.id.btn_done).performClick();
        backInEditorWithOverlaidClip();
    }
}
