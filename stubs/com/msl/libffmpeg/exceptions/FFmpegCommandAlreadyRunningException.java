/*
 * Stand-in for the ffmpeg runner library's com.msl.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
 * (not served): thrown by FFmpeg.execute while an earlier command still runs.
 */
package com.msl.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
