/*
 * Checks two MissionUtils rules on lists built by twoQuestions. getMissionBackResult takes a
 * question list, a flag and an exam type, and returns a string resource with a result code.
 * putSyncData2Local copies a synced score into the info of the matching question.
 */
package com.zaltator.pupil.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zaltator.pupil.R;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.request.sync.SyncScoreBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The exam rules of MissionUtils: what leaving asks and returns per exam type, and a synced score kept. */
@RunWith(RobolectricTestRunner.class)
public class MissionUtilsTest {

    /**
     * Builds two questions, q1 and q2, each with one info of order 1. q1 scores 80 and q2 takes
     * lastScore, so -1 gives the list this test calls unfinished, and 90 gives both questions a
     * score.
     */
    private static List<QuestionBean> twoQuestions(int lastScore) {
        List<QuestionBean> list = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            QuestionBean q = new QuestionBean();
            q.setId("q" + i);
            QuestionBean.InfoBean info = new QuestionBean.InfoBean();
            info.setOrder(1);
            info.setUserScore(i == 2 ? lastScore : 80);
            q.setInfo(new ArrayList<>(Collections.singletonList(info)));
            list.add(q);
        }
        return list;
    }

    @Test
    public void leavingAsksPerExamTypeAndReturnsItsResultCode() {
        MissionUtils mu = MissionUtils.getInstance();
        List<QuestionBean> unfinished = twoQuestions(-1);
        // Type 1 with flag 0 is the only case here that returns 230; every other type listed
        // returns 237.
        assertArrayEquals(new int[]{R.string.str_mission_back_tip1, 230}, mu.getMissionBackResult(unfinished, 0, 1));
        assertArrayEquals(new int[]{R.string.str_mission_back_tip1, 237}, mu.getMissionBackResult(unfinished, 1, 2));
        // The same type 2 with both questions scored moves from tip1 to tip2, so for this type the
        // tip follows the scores.
        assertArrayEquals(new int[]{R.string.str_mission_back_tip2, 237}, mu.getMissionBackResult(twoQuestions(90), 1, 2));
        // Types 3 and 6 share tip3, and types 4 and 5 share tip4, for the flags tried.
        assertArrayEquals(new int[]{R.string.str_mission_back_tip3, 237}, mu.getMissionBackResult(unfinished, 0, 3));
        assertArrayEquals(new int[]{R.string.str_mission_back_tip3, 237}, mu.getMissionBackResult(unfinished, 0, 6));
        assertArrayEquals(new int[]{R.string.str_mission_back_tip4, 237}, mu.getMissionBackResult(unfinished, 1, 4));
        assertArrayEquals(new int[]{R.string.str_mission_back_tip4, 237}, mu.getMissionBackResult(unfinished, 0, 5));
        // An empty question list returns {0, 0}, meaning no tip and no code.
        assertArrayEquals(new int[]{0, 0}, mu.getMissionBackResult(new ArrayList<QuestionBean>(), 0, 1));
    }

    @Test
    public void aSyncedScoreKeepsItsFilesUnderTheirOwnNames() {
        List<QuestionBean> questions = twoQuestions(-1);
        SyncScoreBean synced = new SyncScoreBean();
        synced.setQuestionId("q2");
        synced.setOrderId(1);
        synced.setAvgPoint(75);
        synced.setChoose("B");
        synced.setUploadFileId("up-7");
        synced.setUploadFileUrl("http://files/up-7.ogg");
        synced.setDetailFileId("xml-7");
        synced.setDetailFileUrl("http://files/xml-7.xml");
        // The synced record matches q2 by question id and order 1, so q2's info takes its score,
        // choice and file ids.
        MissionUtils.getInstance().putSyncData2Local(Collections.singletonList(synced), questions);

        // The upload id and the detail id and URL each land in their own fields, none overwriting
        // another.
        QuestionBean.InfoBean info = questions.get(1).getInfo().get(0);
        assertEquals(75, info.getUserScore());
        assertEquals("B", info.getUserChoose());
        assertEquals("up-7", info.getUploadFileId());
        assertEquals("xml-7", info.getDetailFileId());
        assertEquals("http://files/xml-7.xml", info.getDetailFileUrl());
    }
}
