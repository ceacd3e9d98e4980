/*
 * Draws a filled white triangle pointing right, centred in the drawable's bounds and sized from
 * the screen density, as the play mark over a paused video.
 */
package com.bribetra.sdk.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A white play mark in the middle of its bounds, shown over a paused video.
 */
public class PlaceholderDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once in the constructor; it converts the 24 dp size limit to pixels.
     */
    private final float density;

    public PlaceholderDrawable(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        // The side is the smaller of 24 dp and half the shorter bound. Example: density 2 and
        // bounds of 200×100 give min(48, 50) = 48 px.
        float size = Math.min(24 * this.density, Math.min(bounds.width(), bounds.height()) / 2f);
        float x = bounds.exactCenterX();
        float y = bounds.exactCenterY();
        Path triangle = new Path();
        // With size 48, the points are 24 px left of and above the centre, 24 px right of it, and
        // 24 px left of and below it, giving a right-pointing triangle.
        triangle.moveTo(x - size / 2, y - size / 2);
        triangle.lineTo(x + size / 2, y);
        triangle.lineTo(x - size / 2, y + size / 2);
        triangle.close();
        canvas.drawPath(triangle, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the triangle is painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
