package com.zaltator.pupil.request.point.pointbase.resbean;

import java.util.ArrayList;
import java.util.List;

/**
 * A sentence tag of a result xml with its scored words.
 */
public class SentenceBean {
    private String content;
    private List<WordBean> wordList = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<WordBean> getWordList() {
        return wordList;
    }
}
