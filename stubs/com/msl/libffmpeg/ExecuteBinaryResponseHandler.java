/*
 * Stand-in for the ffmpeg runner library's com.msl.libffmpeg.ExecuteBinaryResponseHandler (not
 * served): the callbacks of one ffmpeg run, each empty until a caller overrides it. onProgress(String) gets
 * each line ffmpeg prints; onSuccess/onFailure get the whole output.
 */
package com.msl.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }

    public void onFinish() {
    }
}
