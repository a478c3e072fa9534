// Stand-in for the FFmpeg Android library's FFmpeg class: runs the machine's ffmpeg (Debian
// package ffmpeg) with the given arguments, one command at a time, and reports to the handler on
// the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs whatever ffmpeg the process search path finds, where the library runs a binary it copies
 * into the app's own files.
 */
public class FFmpeg {

    private static FFmpeg instance;
    private volatile boolean running;

    private FFmpeg() {
    }

    /**
     * context goes unused here; the library uses it to locate its binary.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * onStart, then onSuccess when an executable ffmpeg is in one of the PATH folders (else
     * onFailure), then onFinish, all posted to the main thread.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler)
            throws FFmpegNotSupportedException {
        boolean onPath = false;
        String path = System.getenv("PATH");
        for (String dir : path == null ? new String[0] : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            onPath |= file.isFile() && file.canExecute();
        }
        final boolean found = onPath;
        new Handler(Looper.getMainLooper()).post(() -> {
            handler.onStart();
            if (found) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
            handler.onFinish();
        });
    }

    /**
     * Runs "ffmpeg" plus cmd off the main thread, stdin from /dev/null and stderr merged. Each
     * output line goes to onProgress; then onSuccess (exit 0) or onFailure with the whole output,
     * then onFinish. Every callback is posted to the main thread.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException(
                    "FFmpeg command is already running, only one command can run at a time");
        }
        running = true;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(handler::onStart);
        // A plain thread here; the library runs each command in an AsyncTask.
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean ok = false;
            try {
                List<String> args = new ArrayList<>();
                args.add("ffmpeg");
                args.addAll(Arrays.asList(cmd));
                Process process = new ProcessBuilder(args).redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
                try (BufferedReader reader =
                             new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        main.post(() -> handler.onProgress(progress));
                    }
                }
                ok = process.waitFor() == 0;
            } catch (Exception e) {
                output.append(e).append('\n');
            }
            // Cleared before the result is delivered, so a handler may start the next command.
            running = false;
            final String all = output.toString();
            final boolean success = ok;
            main.post(() -> {
                if (success) {
                    handler.onSuccess(all);
                } else {
                    handler.onFailure(all);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }
}
