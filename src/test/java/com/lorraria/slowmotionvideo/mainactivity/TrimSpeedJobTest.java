/*
 * Tests the trimmer and the speed screen on a 2 s clip in the media store, each screen opened
 * directly with the clip's Uri as its data. trim drags a thumb on the range bar and saves, and the
 * tests then wait for the next started activity and measure the written file with lengthOf.
 * progress feeds ffmpeg status lines to a response handler to check the percentage the progress
 * dialog shows.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static com.lorraria.slowmotionvideo.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.lorraria.slowmotionvideo.utility.VideoRangeSeekbar;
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
public class TrimSpeedJobTest {

    private Uri clip;

    @Before
    public void setUp() throws Exception {
        installDevice();
        clip = addToMediaStore(makeMedia("clip.mp4", 2));
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The screen receives the clip through setData, so any test that replaces clip must do so
        // before opening a screen.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).setData(clip)).setup().get();
    }

    /** Saves in the trimmer after dragging its left thumb that many quarters along the bar. */
    private VideoRangeSeekbar trim(float quarters) throws Exception {
        return trim(0, quarters);
    }

    /** Saves in the trimmer after dragging the thumb at that many quarters along the bar to the other place. */
    private VideoRangeSeekbar trim(float fromQuarters, float quarters) throws Exception {
        Activity_Base_Video_TrimmerK4L a = open(Activity_Base_Video_TrimmerK4L.class);
        VideoRangeSeekbar bar = a.findViewById(R.id.trimmer_range_seekbar);
        // The right thumb is set only once the video's length is known, so the drag waits for it.
        runUntil("the range", 5, () -> bar.getRightProgress() > 0);
        // Positions are quarters of the bar's width: on a 400 px bar, 1 quarter is 100 px and 3
        // quarters is 300 px.
        float y = bar.getHeight() / 2f, x = bar.getWidth() * quarters / 4;
        // Where the down lands picks the thumb: 0 quarters takes the left one, 4 quarters the
        // right one.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * fromQuarters / 4, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        a.findViewById(R.id.btn_trim_save).performClick();
        return bar;
    }

    private static File file(Uri uri) {
        // Reads the file path from the _data column; a Uri without a row fails at moveToFirst.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new File(c.getString(0));
        }
    }

    private static String progress(ExecuteBinaryResponseHandler h, String time) {
        // A status line in ffmpeg's usual format, whose time= field is all the progress percentage
        // depends on.
        h.onProgress("frame=   12 fps=0.0 q=2.0 size=     256kB time=" + time + " bitrate= 100.0kbits/s speed=1x");
        return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().trim();
    }

    @Test
    public void trimmerCutsTheChosenRangeAndOpensSpeed() throws Exception {
        File source = file(clip);
        VideoRangeSeekbar bar = trim(1);
        // The left thumb left zero, so the trimmer has to cut.
        assertTrue(bar.getLeftProgress() > 0);
        Intent next = nextStarted("the speed screen", 60);
        assertEquals(Activity_Base_Speed.class.getName(), next.getComponent().getClassName());
        File out = file(next.getData());
        assertNotEquals(source, out);
        // The output lasts as long as the range chosen on the bar, converted from ms to s, within
        // 0.15 s.
        assertEquals((bar.getRightProgress() - bar.getLeftProgress()) / 1000.0, lengthOf(out, "v"), 0.15);
    }

    @Test
    public void smallVideoTrimmedFromZeroGoesToSpeedUncut() throws Exception {
        // With the range left whole the clip is passed to the speed screen unchanged and at once,
        // with no dialog left open.
        trim(0);
        Intent next = nextStarted("the speed screen", 5);
        assertEquals(Activity_Base_Speed.class.getName(), next.getComponent().getClassName());
        assertEquals(clip, next.getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smallVideoTrimmedFromZeroToBeforeItsEndIsCut() throws Exception {
        // Dragging the right thumb from the end to three quarters keeps the start at 0 but still
        // cuts the clip.
        VideoRangeSeekbar bar = trim(4, 3);
        assertEquals(0, bar.getLeftProgress(), 0);
        Intent next = nextStarted("the speed screen", 60);
        assertNotEquals(clip, next.getData());
        assertEquals(bar.getRightProgress() / 1000.0, lengthOf(file(next.getData()), "v"), 0.15);
    }

    @Test
    public void trimOfAVideoTheMediaStoreCannotFindStaysOnTheTrimmer() throws Exception {
        // A file Uri has no media store row, so the trim must end without opening the speed
        // screen.
        clip = Uri.fromFile(file(clip));
        trim(0);
        runUntil("the trim to end", 30, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void speedSlowsVideoAndSoundAndOpensEditor() throws Exception {
        Activity_Base_Speed s = open(Activity_Base_Speed.class);
        // speed_025 slows to a quarter: the 2 s clip becomes 8 s in both the video and audio
        // streams.
        s.findViewById(R.id.speed_025).performClick();
        s.findViewById(R.id.btn_save).performClick();
        Intent next = nextStarted("the editor", 60);
        assertEquals(Activity_Base_Video_Editor.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("VideoPath"));
        assertEquals(8, lengthOf(out, "v"), 0.3);
        assertEquals(8, lengthOf(out, "a"), 0.3);
    }

    @Test
    public void speedSlowsAVideoWithoutSound() throws Exception {
        File silent = new File(file(clip).getParent(), "silent.mp4");
        // Copies the video stream alone into a new file, giving a clip without audio.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", file(clip).getPath(), "-an", "-c:v", "copy", silent.getPath())
                .inheritIO().start().waitFor());
        clip = addToMediaStore(silent);
        open(Activity_Base_Speed.class).findViewById(R.id.btn_save).performClick();
        Intent next = nextStarted("the editor", 60);
        assertEquals(Activity_Base_Video_Editor.class.getName(), next.getComponent().getClassName());
        // With no speed picked, the 2 s clip comes out 4 s long even without a sound track.
        assertEquals(4, lengthOf(new File(next.getStringExtra("VideoPath")), "v"), 0.3);
    }

    @Test
    public void speedFailureToastsAndStays() throws Exception {
        Activity_Base_Speed s = open(Activity_Base_Speed.class);
        // The source is deleted after the screen opens, so the job started by save fails.
        assertTrue(file(clip).delete());
        s.findViewById(R.id.btn_save).performClick();
        runUntil("the toast", 30, () -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void progressIsPercentOfTheOutputLength() throws Exception {
        open(Activity_Base_Speed.class).findViewById(R.id.btn_save).performClick();
        // The default speed makes a 4 s output, so a time of 1.08 s is 1.08 / 4 = 27%.
        assertEquals("Please wait. 27%", progress(ffmpegHandler(), "00:00:01.08"));
        // Lets the speed job finish before the trimmer starts its own.
        nextStarted("the speed change", 60);
        trim(1);
        ExecuteBinaryResponseHandler h = ffmpegHandler();
        // 0.50 s gives 50%, and 1.20 s, past the output's end, is held at 100%; the trimmer writes
        // its message with three dots, unlike the speed screen.
        assertEquals("Please wait...50%", progress(h, "00:00:00.50"));
        assertEquals("Please wait...100%", progress(h, "00:00:01.20"));
        nextStarted("the trim", 60);
    }
}
