// Stand-in for the sticker library's StickerView, with the members the app calls: a FrameLayout
// that draws the stickers over its children, with the icons and a frame around the selected one.
// A touch selects the topmost sticker under the finger and drags it, the icons act on it, a double
// tap on it calls onStickerDoubleTapped, and save(File, view, width) saves the stickers as a PNG.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stickers and the lock in static fields shared by every StickerView, where the library
 * keeps both per view; selection, icons, listener and drag state stay per view.
 */
public class StickerView extends FrameLayout {

    /** Locked: while true no sticker view takes touches. Set with setLocked. */
    public static boolean locked;
    /** The stickers, drawn first to last, so the last lies on top. A new view starts empty. */
    public static final List<Sticker> stickers = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final GestureDetector gestures;
    private final float density;
    private final int touchSlop;
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private OnStickerOperationListener listener;
    private boolean constrained;
    private Sticker selected;
    private BitmapStickerIcon touchedIcon;
    private float downX, downY, zoomX, zoomY, zoomDistance;
    private boolean moved;

    /** The callbacks, each given the sticker concerned. */
    public interface OnStickerOperationListener {
        /** Added by addSticker. */
        void onStickerAdded(Sticker sticker);

        /** Touched and let go without moving. */
        void onStickerClicked(Sticker sticker);

        /** Removed by the delete icon. */
        void onStickerDeleted(Sticker sticker);

        /** Let go after a drag. */
        void onStickerDragFinished(Sticker sticker);

        /** Let go after a drag of the zoom icon. */
        void onStickerZoomFinished(Sticker sticker);

        /** Mirrored by the flip icon. */
        void onStickerFlipped(Sticker sticker);

        /** Tapped twice. */
        void onStickerDoubleTapped(Sticker sticker);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clearing the shared list here also empties every view already shown, not only this one.
        stickers.clear();
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (selected != null && listener != null
                        && selected.contains(event.getX(), event.getY())) {
                    listener.onStickerDoubleTapped(selected);
                }
                return true;
            }
        });
    }

    /** The icons drawn on the selected sticker's corners. */
    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /** Locks (true) or unlocks every sticker view; see the static locked. */
    public void setLocked(boolean locked) {
        StickerView.locked = locked;
    }

    /** Constrained: a dragged sticker keeps its centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker on top, centred and shrunk to fit the view, and selects it. */
    public void addSticker(Sticker sticker) {
        float width = getWidth(), height = getHeight();
        sticker.matrix.setTranslate((width - sticker.width()) / 2f,
                (height - sticker.height()) / 2f);
        float scale = Math.min(1f, Math.min(width / sticker.width(), height / sticker.height()));
        if (scale > 0) {
            sticker.matrix.postScale(scale, scale, width / 2f, height / 2f);
        }
        stickers.add(sticker);
        selected = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Removes every sticker. */
    public void removeAllStickers() {
        stickers.clear();
        selected = null;
        invalidate();
    }

    /**
     * Draws the stickers (no icons) on a transparent bitmap of the view's size, scales it to the
     * given width keeping the aspect ratio, and writes it to file as a PNG.
     */
    public static void save(File file, StickerView view, float width) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) width,
                (int) (width * bitmap.getHeight() / bitmap.getWidth()), true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (selected != null && stickers.contains(selected)) {
            float[] c = selected.corners();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(density);
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                    c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, paint);
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, c[2 * icon.position], c[2 * icon.position + 1], iconRadius(),
                        paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        gestures.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedIcon = iconAt(x, y);
                if (touchedIcon == null) {
                    selected = null;
                    for (int i = stickers.size() - 1; i >= 0 && selected == null; i--) {
                        selected = stickers.get(i).contains(x, y) ? stickers.get(i) : null;
                    }
                }
                invalidate();
                if (selected == null) {
                    return false;
                }
                downX = x;
                downY = y;
                moved = false;
                downMatrix.set(selected.matrix);
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (touchedIcon == null && selected != null) {
                    selected.matrix.set(downMatrix);
                    selected.matrix.postTranslate(x - downX, y - downY);
                    float[] centre = selected.center();
                    if (constrained) {
                        selected.matrix.postTranslate(
                                Math.max(0, Math.min(getWidth(), centre[0])) - centre[0],
                                Math.max(0, Math.min(getHeight(), centre[1])) - centre[1]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchedIcon == null && selected != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(selected);
                    } else {
                        listener.onStickerClicked(selected);
                    }
                }
                break;
            default:
        }
        if (touchedIcon != null) {
            touchedIcon.onEvent(this, event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                touchedIcon = null;
            }
        }
        return true;
    }

    private float iconRadius() {
        return 15 * density;
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (selected == null || !stickers.contains(selected)) {
            return null;
        }
        float[] c = selected.corners();
        for (BitmapStickerIcon icon : icons) {
            float dx = x - c[2 * icon.position], dy = y - c[2 * icon.position + 1];
            if (Math.hypot(dx, dy) <= iconRadius()) {
                return icon;
            }
        }
        return null;
    }

    void removeSelected() {
        Sticker sticker = selected;
        if (sticker != null && stickers.remove(sticker)) {
            selected = null;
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
            invalidate();
        }
    }

    void flipSelected() {
        if (selected != null) {
            selected.flipped = !selected.flipped;
            if (listener != null) {
                listener.onStickerFlipped(selected);
            }
            invalidate();
        }
    }

    /** Scales the selected sticker about its centre by how far the finger is from it. */
    void zoomSelected(MotionEvent event) {
        if (selected == null) {
            return;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] centre = selected.center();
                zoomX = centre[0];
                zoomY = centre[1];
                zoomDistance = (float) Math.hypot(x - zoomX, y - zoomY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomDistance > 0) {
                    float scale = (float) Math.hypot(x - zoomX, y - zoomY) / zoomDistance;
                    selected.matrix.set(downMatrix);
                    selected.matrix.postScale(scale, scale, zoomX, zoomY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStickerZoomFinished(selected);
                }
                break;
            default:
        }
    }
}
