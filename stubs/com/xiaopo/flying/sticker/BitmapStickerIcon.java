// Stand-in for the sticker library's sticker icon: a drawable on one corner of the selected
// sticker that passes its touches to its event.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * Not a sticker itself here, unlike the library's, which extends DrawableSticker.
 */
public class BitmapStickerIcon implements StickerIconEvent {

    private final Drawable drawable;
    /** The sticker corner it sits on: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
    final int position;
    private StickerIconEvent event;

    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    /** Sets what touching this icon does. */
    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }

    @Override
    public void onEvent(StickerView view, MotionEvent motionEvent) {
        if (event != null) {
            event.onEvent(view, motionEvent);
        }
    }

    /** Draws a dark disc of the given radius at x, y with the drawable on it. */
    void draw(Canvas canvas, float x, float y, float radius, Paint paint) {
        paint.setColor(0x99000000);
        canvas.drawCircle(x, y, radius, paint);
        int half = (int) (radius * 0.6f);
        drawable.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        drawable.draw(canvas);
    }
}
