// Stand-in for the FFmpeg Android library's ExecuteBinaryResponseHandler: the callbacks of one
// command run by the FFmpeg stand-in; each does nothing unless overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
