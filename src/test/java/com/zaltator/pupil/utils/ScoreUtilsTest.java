/*
 * Checks how ScoreUtils colours read text as HTML from per-word scores, which scored builds from
 * word and score pairs.
 */
package com.zaltator.pupil.utils;

import static org.junit.Assert.assertEquals;

import com.zaltator.pupil.model.bean.SyncPraciticeScoreBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreUtilsTest {

    private static SyncPraciticeScoreBean scored(String... wordAndScore) {
        SyncPraciticeScoreBean bean = new SyncPraciticeScoreBean();
        for (int i = 0; i < wordAndScore.length; i += 2) {
            SyncPraciticeScoreBean.SignalWordDetail d = new SyncPraciticeScoreBean.SignalWordDetail();
            d.mWord = wordAndScore[i];
            d.mScore = wordAndScore[i + 1];
            bean.addSingleWordDetail(d);
        }
        return bean;
    }

    /** Each word takes the colour of its score; an unscored word keeps the text colour. */
    @Test
    public void wordsAreColouredByTheirScores() {
        // Matching ignores case and keeps punctuation: i colours I, and apples colours apples.
        // with the full stop inside the tag. like has no score and stays plain. The scores 4.5,
        // 3.2 and 1.0 each give a different colour.
        String html = ScoreUtils.getSimpleReadSentenceColorText("I like apples.",
                scored("i", "4.5", "apples", "1.0"), false);
        assertEquals("<font color=\"#2bb24c\">I</font> like <font color=\"#e94b3c\">apples.</font>", html);
        assertEquals("<font color=\"#f5a623\">cat</font>",
                ScoreUtils.getSimpleReadWordColorText("cat", scored("cat", "3.2"), false));
    }

    @Test
    public void aRejectedReadingIsAllRed() {
        // With the rejected flag true, every word takes the same colour as the 1.0 score, even
        // you, which has no score.
        assertEquals("<font color=\"#e94b3c\">Hi</font> <font color=\"#e94b3c\">you</font>",
                ScoreUtils.getSimpleReadSentenceColorText("Hi you", scored("hi", "5"), true));
    }
}
