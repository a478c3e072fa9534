// Stand-in for the sticker library's sticker: a picture placed on a StickerView by its matrix.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {

    /** Places the sticker (0..width, 0..height) on the view: move and scale. */
    final Matrix matrix = new Matrix();
    /** Mirrored left to right inside its own box, so its icons keep their corners. */
    boolean flipped;

    abstract int width();

    abstract int height();

    /** Draws the sticker in its own coordinates, 0..width by 0..height. */
    abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1, 1, width() / 2f, height() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /** The top-left, top-right, bottom-left and bottom-right corners on the view, as x, y pairs. */
    float[] corners() {
        float[] points = {0, 0, width(), 0, 0, height(), width(), height()};
        matrix.mapPoints(points);
        return points;
    }

    float[] center() {
        float[] point = {width() / 2f, height() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        if (!matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width() && point[1] >= 0 && point[1] <= height();
    }
}
