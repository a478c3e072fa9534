/*
 * Holds five text values, title, subtitle, description, footer and note, each defaulting to an
 * empty string instead of null. Title, footer and note can be read back, while subtitle and
 * description only have setters.
 */
package com.lorraria.slowmotionvideo.model;

public class Labels {

    private String title = "", subtitle = "", description = "", footer = "", note = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFooter() {
        return footer;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
