package com.lorraria.slowmotionvideo.model;

/**
 * Plain holder with no validation; strings stay null and timestamp and duration stay 0 until set,
 * and no unit is enforced here.
 */
public class MediaInfo {

    String path, name, album, author, genre;
    long timestamp, duration;


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
