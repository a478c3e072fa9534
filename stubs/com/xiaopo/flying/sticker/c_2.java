// Stand-in for the sticker library's delete icon event (the app's name for it is c_2): lifting the
// finger from the icon removes the selected sticker.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class c_2 implements StickerIconEvent {

    @Override
    public void onEvent(StickerView view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            view.removeSelected();
        }
    }
}
