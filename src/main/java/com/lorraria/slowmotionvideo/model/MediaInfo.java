/*
 * Plain holder for one media item's path, name, album, author, genre, date added, times and album
 * id, filled through setters. Several setters share a field, so the last call wins.
 */
package com.lorraria.slowmotionvideo.model;

public class MediaInfo {

    String path, name, album, author, genre, dateAdded;
    long timestamp, duration;
    int albumId;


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

    // The length is read back through getTimestamp.
    public void setDuration(long duration) {
        this.timestamp = duration;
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

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Writes the same field as setName.
     */
    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Writes the same field as setAuthor.
     */
    public void setArtist(String artist) {
        this.author = artist;
    }
}
