// Stand-in for a sticker library icon event (the app's name for it is f). The app builds an icon
// with it but never installs that icon, so what it did cannot be told from the app; here it does
// nothing.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class f implements StickerIconEvent {

    @Override
    public void onEvent(StickerView view, MotionEvent event) {
    }
}
