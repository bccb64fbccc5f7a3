/*
 * Stand-in for the ffmpeg runner library's com.msl.libffmpeg.FFmpeg (not served). It runs the
 * host's `ffmpeg` program (Debian package ffmpeg) on a thread of its own, one command at a time,
 * and reports to the handler on the main thread: onStart, each output line through onProgress(String),
 * then onSuccess or onFailure with the whole output, then onFinish.
 */
package com.msl.libffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.msl.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String PROGRAM = "ffmpeg";
    private static FFmpeg instance;
    private boolean running;

    public static synchronized FFmpeg getInstance() {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when the ffmpeg program can be run here. */
    public boolean isSupported() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                if (new File(dir, PROGRAM).canExecute()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
            }
            running = true;
        }
        final List<String> command = new ArrayList<>();
        command.add(PROGRAM);
        command.addAll(Arrays.asList(cmd));
        final Handler main = new Handler(Looper.getMainLooper());
        handler.onStart();
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                Reader reader = new InputStreamReader(process.getInputStream());
                StringBuilder line = new StringBuilder();
                int c;
                // ffmpeg ends its progress lines with \r and the others with \n.
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                    } else if (line.length() > 0) {
                        final String text = line.toString();
                        line.setLength(0);
                        output.append(text).append('\n');
                        main.post(() -> handler.onProgress(text));
                    }
                }
                success = process.waitFor() == 0;
            } catch (Exception e) {
                output.append(e);
                success = false;
            }
            synchronized (FFmpeg.this) {
                running = false;
            }
            final boolean succeeded = success;
            final String result = output.toString();
            main.post(() -> {
                if (succeeded) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
    }
}
