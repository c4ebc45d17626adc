package com.zaltator.pupil.utils;

import android.text.TextUtils;

import com.zaltator.pupil.model.bean.SyncPraciticeScoreBean;

import java.util.List;

/**
 * Builds the read text as html with each word coloured by its score (0 to 5): green from 4, orange
 * from 3, red below; words the result does not score stay in the text colour.
 */
public class ScoreUtils {
    public static final String COLOR_GOOD = "#2bb24c";
    public static final String COLOR_FAIR = "#f5a623";
    public static final String COLOR_POOR = "#e94b3c";

    /**
     * A word question: the whole text takes the colour of its word's score (red when rejected).
     */
    public static String getSimpleReadWordColorText(String text, SyncPraciticeScoreBean bean, boolean rejected) {
        if (StringUtils.strEmpty(text)) {
            return "";
        }
        String color = null;
        if (rejected) {
            color = COLOR_POOR;
        } else if (bean != null && !bean.mSignalWordDetailList.isEmpty()) {
            color = getColor(bean.mSignalWordDetailList.get(0).mScore);
        }
        return color == null ? TextUtils.htmlEncode(text) : font(TextUtils.htmlEncode(text), color);
    }

    /**
     * A sentence or passage: each word of the text is matched in order with the scored words and
     * coloured by its score; every word is red when the reading was rejected.
     */
    public static String getSimpleReadSentenceColorText(String text, SyncPraciticeScoreBean bean, boolean rejected) {
        if (StringUtils.strEmpty(text)) {
            return "";
        }
        List<SyncPraciticeScoreBean.SignalWordDetail> details = bean == null ? null : bean.mSignalWordDetailList;
        StringBuilder html = new StringBuilder();
        int next = 0;
        String[] tokens = text.split("(?<=\\s)|(?=\\s)");
        for (String token : tokens) {
            if (token.trim().isEmpty()) {
                html.append(token.contains("\n") ? "<br/>" : " ");
                continue;
            }
            String color = null;
            if (rejected) {
                color = COLOR_POOR;
            } else if (details != null) {
                String word = StringUtils.getSigleMatchWord(token);
                for (int i = next; i < details.size(); i++) {
                    if (word.equals(details.get(i).mWord)) {
                        color = getColor(details.get(i).mScore);
                        next = i + 1;
                        break;
                    }
                }
            }
            String encoded = TextUtils.htmlEncode(token);
            html.append(color == null ? encoded : font(encoded, color));
        }
        return html.toString();
    }

    static String getColor(String score) {
        float value = StringUtils.parseFloatD2(score);
        if (value >= 4.0f) {
            return COLOR_GOOD;
        } else if (value >= 3.0f) {
            return COLOR_FAIR;
        }
        return COLOR_POOR;
    }

    private static String font(String text, String color) {
        return "<font color=\"" + color + "\">" + text + "</font>";
    }
}
