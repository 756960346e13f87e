package com.android.calendar.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The toolbar's navigation icon: three bars (level 0) that turn into a back arrow (level 1).
 */
public class DrawerIconDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float level;

    public DrawerIconDrawable(int size, int color) {
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, size / 12f));
    }

    /** Sets the morph between bars (0) and arrow (1). */
    public void setLevel(float level) {
        this.level = Math.max(0f, Math.min(1f, level));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width(), h = b.height();
        float left = b.left + w * 0.2f, right = b.right - w * 0.2f, mid = b.top + h / 2f;
        float dy = h * 0.2f;
        // Top and bottom bars swing their left end down and up toward the arrow's point.
        canvas.drawLine(left, mid - dy + dy * level, right - (right - left) * 0.5f * level,
                mid - dy - dy * level, paint);
        canvas.drawLine(left, mid, right, mid, paint);
        canvas.drawLine(left, mid + dy - dy * level, right - (right - left) * 0.5f * level,
                mid + dy + dy * level, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
