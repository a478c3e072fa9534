// Stand-in for the sticker library's icon event: what touching one of a StickerView's icons does.
// The view passes it every touch event, from the down on the icon to the up.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * One method here for every event; the library's interface has onActionDown, onActionMove and
 * onActionUp.
 */
public interface StickerIconEvent {

    void onEvent(StickerView view, MotionEvent event);
}
