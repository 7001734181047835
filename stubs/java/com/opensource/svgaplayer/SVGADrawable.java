package com.opensource.svgaplayer;

// Stand-in for the SVGA player's drawable (a renderer no registry serves): it fills its bounds
// with a plain colour instead of rendering the animation.

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

    static final int PLACEHOLDER_COLOR = 0xFFFFC857;

    private final Paint paint = new Paint();

    /**
     * videoItem is ignored here; the library's drawable renders frames from it.
     */
    public SVGADrawable(SVGAVideoEntity videoItem) {
        paint.setColor(PLACEHOLDER_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
