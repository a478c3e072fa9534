/*
 * Contract between the trimmer view and the screen that hosts it.
 */
package com.lorraria.slowmotionvideo.trimmervideo.interfaces;

/**
 * The trimmer view's calls to its screen: save gives onTrimStarted, then the chosen range in
 * milliseconds; cancel gives onTrimCancelled.
 */
public interface TrimListener {

    void onTrimStarted();

    /**
     * The trimmer view passes false for isStartPin on save.
     */
    void onTrimPositionChanged(float startMs, float endMs, boolean isStartPin);

    void onTrimCancelled();
}
