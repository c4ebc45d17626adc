/*
 * Sets ten stars and counts the visible coloured ones to check how a rating of 5 or 10 out of 10
 * is shown.
 */
package com.zaltator.pupil.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingStarViewTest {

    private static int filledStars(RatingStarView stars) {
        // each star is a grey background followed by its coloured star
        int filled = 0;
        // Starting at 1 and stepping by 2 visits only the coloured star of each pair; ten stars
        // give 20 children.
        for (int i = 1; i < stars.getChildCount(); i += 2) {
            filled += stars.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return filled;
    }

    @Test
    public void tenStarsShareTheRating() {
        RatingStarView stars = new RatingStarView(RuntimeEnvironment.getApplication());
        stars.setStarNum(10);
        // Five out of ten on ten stars expects five filled, one star per point.
        stars.setProg(10, 5);
        assertEquals(5, filledStars(stars));
        stars.setProg(10, 10);
        assertEquals(10, filledStars(stars));
    }
}
