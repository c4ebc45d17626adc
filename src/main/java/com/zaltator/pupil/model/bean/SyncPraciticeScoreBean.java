/*
 * Collects the result of a practice reading: a total score, four sub-scores, the read content and
 * a list of per-word scores. Scores arrive as strings and are parsed with
 * StringUtils.parseFloatD2, either all five from a ReadChapterAccBean or only the total through
 * setContentScore. initMultiDimension then clamps negative scores to zero, which turns the
 * starting total of -1 into 0 when no score was set.
 */
package com.zaltator.pupil.model.bean;

import com.zaltator.pupil.request.point.pointbase.resbean.ReadChapterAccBean;
import com.zaltator.pupil.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncPraciticeScoreBean {

    /**
     * Public list that keeps call order and duplicates.
     */
    public List<SignalWordDetail> mSignalWordDetailList = new ArrayList<>();

    public void addSingleWordDetail(SignalWordDetail signalWordDetail){
        mSignalWordDetailList.add(signalWordDetail);
    }

    /**
     * Both fields stay raw strings; the score is not parsed.
     */
    public static class SignalWordDetail {
        public String mScore;
        public String mWord;
    }

    private float currScore = -1.0f;
    private float accuracy = 0.0f;
    private float fluency = 0.0f;
    /**
     * 完整度
     */
    private float full = 0.0f;
    /**
     * 标准度
     */
    private float standard = 0.0f;
    private String content;

    public void initMultiDimension() {
        // Raises any negative value to 0 and leaves the rest unchanged, so the initial -1.0
        // becomes 0.0 while 87.5 stays 87.5.
        currScore = currScore < 0 ? 0.0f : currScore;
        accuracy = accuracy < 0 ? 0.0f : accuracy;
        fluency = fluency < 0 ? 0.0f : fluency;
        full = full < 0 ? 0.0f : full;
        standard = standard < 0 ? 0.0f : standard;
    }

    public void setMultiDimension(ReadChapterAccBean readChapterAcc) {
        // Overwrites all five scores together, with integrity feeding full and standard feeding
        // standard; a null argument throws NullPointerException.
        currScore = StringUtils.parseFloatD2(readChapterAcc.getTotalScore());
        accuracy = StringUtils.parseFloatD2(readChapterAcc.getAccuracyScore());
        fluency = StringUtils.parseFloatD2(readChapterAcc.getFluencyScore());
        full = StringUtils.parseFloatD2(readChapterAcc.getIntegrityScore());
        standard = StringUtils.parseFloatD2(readChapterAcc.getStandardScore());
    }

    public void setContentScore(String totalScore, String content) {
        // Sets only the total and the content, so the sub-scores keep whatever values they had
        // before.
        currScore = StringUtils.parseFloatD2(totalScore);
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SyncPraciticeScoreBean{"+
                "currScore=" + currScore +
                ", accuracy=" + accuracy +
                ", fluency=" + fluency +
                ", full=" + full +
                ", standard=" + standard +
                ", content='" + content + '\'' +
                ", mSignalWordDetailList=" + mSignalWordDetailList +
                '}';
    }
}
