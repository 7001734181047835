/*
 * Checks that showViewWithTranslationByY, called with true on a gone view, sets an animation whose
 * first frame moves the view down by its own height.
 */
package com.melveren.utillibrary;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimUtilTest {

    @Test
    public void viewShownFromBottomStartsOneHeightBelow() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setVisibility(View.GONE);
        ViewAnimUtil.showViewWithTranslationByY(view, true);

        Animation animation = view.getAnimation();
        // Width 100 and height 50 are passed for both the view and its parent, so one height below
        // is a y translation of 50 at time 0.
        animation.initialize(100, 50, 100, 50);
        Transformation first = new Transformation();
        animation.getTransformation(0, first);
        float[] values = new float[9];
        first.getMatrix().getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_Y], 0.01f);
    }
}
