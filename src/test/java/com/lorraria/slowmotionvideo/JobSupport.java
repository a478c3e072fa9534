/*
 * Helpers the job tests call in a fixed pattern: installDevice registers the media provider,
 * makeMedia and addToMediaStore create real files with ffmpeg and list them, and startApp and
 * launchNext carry out the activity starts that Robolectric only records. runUntil advances the
 * main looper while background work runs in real time. lengthOf measures output with ffprobe, and
 * ffmpegHandler pulls the app's pending ffmpeg callback out of the looper queue; both tools must
 * be on the machine's path.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Splash;
import com.lorraria.slowmotionvideo.mainactivity.Home_Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

/** What the job tests share: the host's device parts, media made with ffmpeg, and Android's part in moving between screens. */
public final class JobSupport {

    private JobSupport() {
    }

    /** Installs the stand-in media store, as a device has one. */
    public static void installDevice() {
        // Registered under the "media" authority that MediaStore uris use, so the app's
        // content-resolver queries reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A test pattern with a tone (or a tone alone for .mp3/.m4a), made with the machine's ffmpeg. */
    public static File makeMedia(String name, double seconds) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "testmedia");
        dir.mkdirs();
        File file = new File(dir, name);
        // -y lets a test overwrite a file of the same name, and -v error keeps ffmpeg's output to
        // errors.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        if (name.endsWith(".mp4")) {
            // Only .mp4 gets a video input, a 160x120 test pattern at 15 frames a second; other
            // names get the tone alone.
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=160x120:rate=15"));
        }
        // -t after the inputs limits the output to the given seconds, e.g. 1 makes a one-second
        // file.
        cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds)));
        if (name.endsWith(".mp4")) {
            cmd.addAll(Arrays.asList("-c:v", "mpeg4", "-c:a", "aac", "-shortest"));
        }
        cmd.add(file.getPath());
        // inheritIO puts ffmpeg's errors in the test log, and a non-zero exit fails the test.
        assertTrue("ffmpeg made " + name, new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0);
        return file;
    }

    /** Puts a file into the media store, as the media scanner would, and returns its uri. */
    public static Uri addToMediaStore(File file) {
        // The table is chosen by extension alone: .mp4 goes to videos, every other name to audio.
        Uri table = file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Lets the main looper run (the app's clock going on) until the condition holds, or fails after the timeout. */
    public static void runUntil(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        // The timeout runs on the wall clock, not on the looper's clock.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            // Each round moves the looper's clock 100 ms, then sleeps 20 ms of real time so worker
            // threads can progress; a 10 second timeout thus allows at most 500 rounds, or 50
            // looper seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Android's part: the next activity the app started, checked and launched. */
    public static <T extends Activity> T launchNext(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the app started " + screen.getSimpleName(), intent);
        // Intents for other classes, or with no component, are dropped until the wanted screen's
        // intent comes up; an empty queue fails the assert.
        while (!screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the app started " + screen.getSimpleName(), intent);
        }
        // setup runs the lifecycle up to visible on the app's own intent, so the screen sees the
        // extras and data it was given.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The app's start: the splash, then the Home_Activity it opens. */
    public static Home_Activity startApp() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(Activity_Base_Splash.class).setup().get();
        // The splash is given up to 10 seconds of looping to finish before the Home_Activity it
        // started is launched.
        runUntil("the splash to finish", 10, splash::isFinishing);
        return launchNext(Home_Activity.class);
    }

    /** A media file's length in seconds (stream "v" or "a": that stream's; "": the whole file's), read with ffprobe; 0 when it has none. */
    public static double lengthOf(File file, String stream) throws Exception {
        // csv=p=0 prints the bare number with no key, so the first line is the whole answer.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-of", "csv=p=0", file.getPath()));
        cmd.addAll(stream.isEmpty() ? Arrays.asList("-show_entries", "format=duration")
                : Arrays.asList("-select_streams", stream, "-show_entries", "stream=duration"));
        Process p = new ProcessBuilder(cmd).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line = r.readLine();
            p.waitFor();
            // ffprobe prints N/A or nothing when there is no duration, and that comes back as 0.
            return line == null || line.trim().isEmpty() || line.contains("N/A") ? 0 : Double.parseDouble(line.trim());
        }
    }

    /** The handler the app just gave ffmpeg (its onStart waits on the main looper), to feed it ffmpeg's lines. */
    public static ExecuteBinaryResponseHandler ffmpegHandler() throws Exception {
        // Walks the main looper's pending messages through their private mMessages and next links;
        // the handler must still be queued, so this is called before the looper is idled.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
             m = ReflectionHelpers.getField(m, "next")) {
            // A posted Runnable holds what it captured in its own fields, so each callback's
            // fields are searched for the handler; messages without a callback are passed over.
            for (Field f : m.getCallback() == null ? new Field[0] : m.getCallback().getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.get(m.getCallback()) instanceof ExecuteBinaryResponseHandler) {
                    return (ExecuteBinaryResponseHandler) f.get(m.getCallback());
                }
            }
        }
        throw new AssertionError("no ffmpeg command was started");
    }

    /** The next intent the app starts, waited for while the looper runs. */
    public static Intent nextStarted(String what, int seconds) throws InterruptedException {
        // peek waits without using the intent up; the get below then takes it off the queue.
        runUntil(what, seconds, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
