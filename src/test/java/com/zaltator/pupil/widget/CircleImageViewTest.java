/*
 * Renders the round image view into a 100 by 100 off-screen bitmap and checks single pixels for
 * three ways of giving it a picture: a bitmap set after layout, a colour drawable set before
 * layout, and a bitmap drawable with side padding.
 */
package com.zaltator.pupil.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric rasterise real pixels, which the getPixel checks depend
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    /**
     * The 100 by 100 bitmap matches the layout bounds each view gets, so (50, 50) is the circle's
     * centre.
     */
    private static Bitmap drawn(CircleImageView view) {
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void theCircleShowsWhatItIsGiven() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        // a loaded bitmap, given before any placeholder
        CircleImageView loaded = new CircleImageView(context);
        // Layout comes before the image here and after it for the colour view, so both orders are
        // covered.
        loaded.layout(0, 0, 100, 100);
        loaded.setImageBitmap(red);
        assertEquals(Color.RED, drawn(loaded).getPixel(50, 50));

        // a colour placeholder, which has no size of its own
        CircleImageView colour = new CircleImageView(context);
        colour.setImageDrawable(new ColorDrawable(Color.BLUE));
        colour.layout(0, 0, 100, 100);
        assertEquals(Color.BLUE, drawn(colour).getPixel(50, 50));

        // side padding narrows the circle: 100 - 2 x 20 leaves a radius of 30
        CircleImageView padded = new CircleImageView(context);
        padded.setImageDrawable(new BitmapDrawable(context.getResources(), red));
        padded.setPadding(20, 0, 20, 0);
        padded.layout(0, 0, 100, 100);
        Bitmap picture = drawn(padded);
        // With the centre at x = 50 and radius 30, the circle spans x = 20 to 80, so x = 75 is
        // inside and x = 85 is outside.
        assertEquals(Color.RED, picture.getPixel(75, 50));
        assertEquals(Color.TRANSPARENT, picture.getPixel(85, 50));
    }
}
