/*
 * A value holder whose fields are set once by the constructor and only read through getters.
 */
package com.lorraria.slowmotionvideo.model;

/**
 * One device video: its file path, display name and length in milliseconds.
 */
public class VideoItem {

    /**
     * path and name are stored as given, with no checks.
     */
    private String path, name;
    private long duration;

    public VideoItem(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
