// Stand-in for the FFmpeg Android library's LoadBinaryResponseHandler: the callbacks of
// FFmpeg.loadBinary; each does nothing unless overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
