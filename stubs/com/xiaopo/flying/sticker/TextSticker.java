// Stand-in for the sticker library's text sticker: a text laid out with a StaticLayout, over an
// optional drawable that then gives the sticker its size.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;
    private Drawable drawable;

    public TextSticker(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics()));
    }

    /** Sets the text; resizeText() lays it out. */
    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /** Sets how the lines of the text line up; resizeText() lays it out. */
    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** Sets the font, laying the text out again if resizeText() already has. */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        if (layout != null) {
            resizeText();
        }
    }

    /** Sets the picture drawn under the text; the sticker takes its size. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /** Lays the text out, one line per line of text, and sizes the sticker to it. */
    public void resizeText() {
        // The library's resizeText shrinks the text size until the text fits inside the drawable's
        // bounds; this one keeps the size and only lays the text out as wide as its widest line,
        // without fitting it to the drawable.
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, Math.max(1, textWidth), alignment, 1f, 0f, false);
    }

    @Override
    int width() {
        return drawable != null ? drawable.getIntrinsicWidth()
                : layout != null ? layout.getWidth() : 0;
    }

    @Override
    int height() {
        return drawable != null ? drawable.getIntrinsicHeight()
                : layout != null ? layout.getHeight() : 0;
    }

    @Override
    void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width(), height());
            drawable.draw(canvas);
        }
        if (layout != null) {
            canvas.translate((width() - layout.getWidth()) / 2f,
                    (height() - layout.getHeight()) / 2f);
            layout.draw(canvas);
        }
    }
}
