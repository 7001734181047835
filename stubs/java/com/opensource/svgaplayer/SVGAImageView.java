package com.opensource.svgaplayer;

// Stand-in for the SVGA player's view (a renderer no registry serves): a plain ImageView that
// shows a solid colour placeholder unless it is given a drawable; startAnimation and
// stopAnimation only redraw it, nothing is animated.

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    public SVGAImageView(Context context) {
        super(context);
        showPlaceholder();
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPlaceholder();
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showPlaceholder();
    }

    private void showPlaceholder() {
        if (getDrawable() == null) {
            setImageDrawable(new ColorDrawable(SVGADrawable.PLACEHOLDER_COLOR));
        }
    }

    public void startAnimation() {
        invalidate();
    }

    public void stopAnimation() {
        invalidate();
    }
}
