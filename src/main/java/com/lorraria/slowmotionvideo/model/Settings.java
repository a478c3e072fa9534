/*
 * Mutable pair of an index and an enabled flag; both fields are public, so callers may bypass the
 * setters.
 */
package com.lorraria.slowmotionvideo.model;

public class Settings {
    public int index;
    public boolean enabled;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
