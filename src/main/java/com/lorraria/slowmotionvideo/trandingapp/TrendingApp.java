/*
 * A plain bean filled through setters. Only message, package name, thumbnail and title have
 * getters, and the trending list reads those four.
 */
package com.lorraria.slowmotionvideo.trandingapp;

/**
 * One app of the trending list, as read from the catalog JSON.
 */
public class TrendingApp {

    private String freeTag, message, packageName, thumbnail, title;
    private int isPopupApp, sort;

    public void setFreeTag(String freeTag) {
        this.freeTag = freeTag;
    }

    public void setIsPopupApp(int isPopupApp) {
        this.isPopupApp = isPopupApp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The package whose store page opens when the row is tapped.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * File name appended to AppConfig.thumbnailBaseUrl to form the image URL.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
