// Stand-in for the sticker library's zoom icon event: dragging the icon scales the selected
// sticker about its centre.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onEvent(StickerView view, MotionEvent event) {
        view.zoomSelected(event);
    }
}
