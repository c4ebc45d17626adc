/*
 * Turns a parsed pronunciation-scoring XML result into per-word score entries on a
 * SyncPraciticeScoreBean. dealResXmlFile parses the file through PointResXmlHelper, clears the
 * bean's word list and picks the word, sentence or chapter parser by the evaluation type, and each
 * parser reports whether the result was rejected. The parsers walk the sentences of a
 * ReadChapterAccBean, match each WordBean against whitespace-split tokens with getWordBean, and
 * append every match through paresWordBean. Matching relies on the shared mContentIndex cursor:
 * the parsers reset it to 0 before each sentence and getWordBean advances it, so tokens are
 * consumed left to right.
 */
package com.zaltator.pupil.logic;

import com.zaltator.pupil.model.bean.SyncPraciticeScoreBean;
import com.zaltator.pupil.request.point.PointResXmlHelper;
import com.zaltator.pupil.request.point.pointbase.resbean.ReadChapterAccBean;
import com.zaltator.pupil.request.point.pointbase.resbean.SentenceBean;
import com.zaltator.pupil.request.point.pointbase.resbean.WordBean;
import com.zaltator.pupil.request.point.pointbase.resbean.XmlResultBean;
import com.zaltator.pupil.utils.SchemaUtils;
import com.zaltator.pupil.utils.StringUtils;

import java.util.List;

/**
 * 百通测评结果组装类
 */

public class ScoreTextManager {

    private String LOG_TAG = "ScoreTextManager";
    private static ScoreTextManager mInstance;
    /**
     * Token cursor shared between getWordBean calls. The next search starts at this index in the
     * split text, so within one sentence a token that has already matched is not matched again.
     * Parsers reset it to 0 before each sentence.
     */
    private int mContentIndex = 0;
    private PointResXmlHelper mPointResXmlHelper;

    private ScoreTextManager() {
        mPointResXmlHelper = PointResXmlHelper.getInstance();
    }

    public static ScoreTextManager getInstance() {
        if (mInstance == null) {
            synchronized (ScoreTextManager.class) {
                if (mInstance == null) {
                    mInstance = new ScoreTextManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 处理解析的内容。
     *
     * @param strResult           xml对应的地址
     * @param type                测评的类型。
     * @param syncPraciticeScoreBean 需要展示的数据。
     */
    public boolean dealResXmlFile(String strResult, String type, SyncPraciticeScoreBean syncPraciticeScoreBean) {
        XmlResultBean resultBean = mPointResXmlHelper.pointResXmlFileParse(strResult);
        boolean isRejected = false;
        // The list is cleared before parsing, so a null parse result or an unknown type leaves no
        // word entries from an earlier call.
        syncPraciticeScoreBean.mSignalWordDetailList.clear();
        // A null parse result, or a type that matches none of the three checks, returns false,
        // that is, not rejected.
        if (resultBean != null) {
            // 单词打分
            if (SchemaUtils.isReadWord(type)) {
                isRejected = parseWordData(resultBean, syncPraciticeScoreBean);
            } else if (SchemaUtils.isReadSentence(type)) {
                isRejected = parseSentenceData(resultBean, syncPraciticeScoreBean);
            } else if (SchemaUtils.isReadChapter(type)) {
                isRejected = parseChapterData(resultBean, syncPraciticeScoreBean);
            }
        }
        return isRejected;
    }

    /**
     * 分句朗读解析
     *
     * @param resultBean 百通测评结果对象
     * @return true rejected  false success
     */
    private boolean parseChapterData(XmlResultBean resultBean, SyncPraciticeScoreBean read100ScoreSyncView5) {
        // A missing readChapter or recPaper falls through to return true (rejected). A missing
        // accuracy bean instead resets the dimensions and returns false.
        XmlResultBean.ReadChapterLanBean readChapterLanCfgBean = resultBean.getReadChapter();
        if (readChapterLanCfgBean != null) {
            XmlResultBean.RecPaperBean recPaper = readChapterLanCfgBean.getRecPaper();
            if (recPaper != null) {
                ReadChapterAccBean readChapterAccBean = recPaper.getReadChapter();
                if (readChapterAccBean != null) {
                    // The rejected attribute arrives as text and is parsed to a boolean. A
                    // rejected result resets the multi-dimension scores and records no words.
                    boolean isRejected = StringUtils.parseBoolean(readChapterAccBean.getRejected());
                    if (isRejected) {
                        read100ScoreSyncView5.initMultiDimension();
                        return true;
                    } else {
                        read100ScoreSyncView5.setMultiDimension(readChapterAccBean);
                        List<SentenceBean> sentence = readChapterAccBean.getSentenceList();
                        String content = readChapterAccBean.getContent();
                        // Sentences are taken by position. Because of the null check in the loop
                        // condition, a missing list records nothing and still returns false.
                        for (int i = 0; sentence != null && i < sentence.size(); i++) {
                            SentenceBean sentenceBean = getSentence(i, content, sentence);
                            if (sentenceBean != null) {
                                String sentenceContent = sentenceBean.getContent();
                                if (!StringUtils.strEmpty(sentenceContent)) {
                                    mContentIndex = 0;
                                    List<WordBean> wordBeans = sentenceBean.getWordList();
                                    if (null != wordBeans) {
                                        int j = 0;
                                        while (j < wordBeans.size()) {
                                            String[] word = sentenceContent.split("\\s+");
                                            WordBean wordBean = getWordBean(j, word, wordBeans);
                                            if (wordBean != null) {
                                                // 从匹配到的单词之后继续查找
                                                j = wordBean.getIndex();
                                                paresWordBean(wordBean, read100ScoreSyncView5);
                                            } else {
                                                j++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }
                } else {
                    read100ScoreSyncView5.initMultiDimension();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 句子朗读解析
     *
     * @param resultBean 百通测评结果对象
     * @return true rejected  false success
     */
    private boolean parseSentenceData(XmlResultBean resultBean, SyncPraciticeScoreBean syncPraciticeScoreBean) {
        // With no readChapter this defers to parseChapterData, which then also finds no
        // readChapter and returns true.
        XmlResultBean.ReadChapterLanBean readSenntenceBean = resultBean.getReadChapter();
        if (readSenntenceBean == null) {
            return parseChapterData(resultBean, syncPraciticeScoreBean);
        } else {
            XmlResultBean.RecPaperBean recPaper = readSenntenceBean.getRecPaper();
            if (recPaper != null) {
                ReadChapterAccBean readChapterAccBean = recPaper.getReadChapter();
                if (readChapterAccBean != null) {
                    boolean isRejected = StringUtils.parseBoolean(readChapterAccBean.getRejected());
                    if (isRejected) {
                        syncPraciticeScoreBean.initMultiDimension();
                        return true;
                    } else {
                        List<SentenceBean> senneBeans = readChapterAccBean.getSentenceList();
                        // Dimensions and content are set only for a non-empty sentence list. An
                        // empty or null list still returns false and records no words.
                        if (senneBeans != null && senneBeans.size() > 0) {
                            syncPraciticeScoreBean.setMultiDimension(readChapterAccBean);
                            syncPraciticeScoreBean.setContent(readChapterAccBean.getContent());
                            for (SentenceBean sentenceBean : senneBeans) {
                                // The single-bean getSentence returns its argument, so this
                                // reassignment keeps the loop variable.
                                sentenceBean = getSentence(0, readChapterAccBean.getContent(), sentenceBean);
                                mContentIndex = 0;
                                if (null != sentenceBean) {
                                    List<WordBean> wordBeans = sentenceBean.getWordList();
                                    String sentenceContent = sentenceBean.getContent();
                                    if (!StringUtils.strEmpty(sentenceContent)) {
                                        String[] word = sentenceContent.split("\\s+");
                                        // getWordBean may return a word later than i, but unlike
                                        // the chapter loop, i still advances by one. The cursor
                                        // carries over, so tokens already consumed are never
                                        // matched again.
                                        for (int i = 0; wordBeans != null && i < wordBeans.size(); i++) {
                                            WordBean wordBean = getWordBean(i, word, wordBeans);
                                            if (wordBean != null) {
                                                // This is called for every matched word, each time
                                                // with the same total score and content.
                                                syncPraciticeScoreBean.setContentScore(readChapterAccBean.getTotalScore(), readChapterAccBean.getContent());
                                                paresWordBean(wordBean, syncPraciticeScoreBean);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }
                } else {
                    syncPraciticeScoreBean.initMultiDimension();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取单个句子
     */
    private SentenceBean getSentence(int startPosi, String content, SentenceBean sentence) {
        if (null != sentence) {
            if (content != null && sentence.getContent() != null && content.contains(sentence.getContent())) {
                return sentence;
            }
        }
        return sentence;
    }

    /**
     * 按位置获取句子
     */
    private SentenceBean getSentence(int startPosi, String content, List<SentenceBean> senneBeans) {
        SentenceBean sentenceBean = null;
        if (senneBeans == null || senneBeans.isEmpty()) {
            return sentenceBean;
        }
        if (startPosi < senneBeans.size()) {
            sentenceBean = senneBeans.get(startPosi);
        }
        return sentenceBean;
    }

    /**
     * 单词朗读解析
     *
     * @param resultBean 百通测评结果对象
     * @return true rejected  false success
     */
    private boolean parseWordData(XmlResultBean resultBean, SyncPraciticeScoreBean syncPraciticeScoreBean) {
        // With no readChapter this falls back to parseSentenceData and, through it, to
        // parseChapterData, so the result is true. A null recPaper or sentence list also returns
        // true. A null accuracy bean returns false without resetting the dimensions.
        XmlResultBean.ReadChapterLanBean wordAccBean = resultBean.getReadChapter();
        if (wordAccBean != null) {
            XmlResultBean.RecPaperBean recPaper = wordAccBean.getRecPaper();
            if (recPaper != null) {
                ReadChapterAccBean readWordAccBean = recPaper.getReadChapter();
                if (readWordAccBean == null) {
                    return false;
                }
                boolean isRejected = StringUtils.parseBoolean(readWordAccBean.getRejected());
                if (isRejected) {
                    return true;
                } else {
                    List<SentenceBean> senneBeans = readWordAccBean.getSentenceList();
                    if (senneBeans != null) {
                        String content = readWordAccBean.getContent();
                        for (int i = 0; i < senneBeans.size(); i++) {
                            SentenceBean sentenceBean = getSentence(i, content, senneBeans);
                            if (sentenceBean != null) {
                                mContentIndex = 0;
                                List<WordBean> wordBeans = sentenceBean.getWordList();
                                // This matches against the whole item content rather than the
                                // sentence text, scanning from word 0 with the cursor reset. At
                                // most one entry is recorded per sentence.
                                if (!StringUtils.strEmpty(content)) {
                                    String[] word = content.split("\\s+");
                                    WordBean wordBean = getWordBean(0, word, wordBeans);
                                    if (wordBean != null) {
                                        syncPraciticeScoreBean.setContentScore(readWordAccBean.getTotalScore(), readWordAccBean.getContent());
                                        paresWordBean(wordBean, syncPraciticeScoreBean);
                                    }
                                }

                            }
                        }
                        return false;
                    }
                }
            }
            return true;
        }
        return parseSentenceData(resultBean, syncPraciticeScoreBean);
    }

    /**
     * 组装单词
     *
     * @param wordBean           百通测评结果对象
     * @param syncPraciticeScoreBean 需要展示的数据结构
     */
    private void paresWordBean(WordBean wordBean, SyncPraciticeScoreBean syncPraciticeScoreBean) {
        if (wordBean != null) {
            // Each call appends one entry holding the word text and its total score.
            SyncPraciticeScoreBean.SignalWordDetail signalWordDetail = new SyncPraciticeScoreBean.SignalWordDetail();
            syncPraciticeScoreBean.addSingleWordDetail(signalWordDetail);
            signalWordDetail.mWord = wordBean.getContent();
            signalWordDetail.mScore = wordBean.getTotalScore();
        }
    }

    /**
     * Scans words from startIndex and, for each word, tokens from mContentIndex, comparing the
     * word with the token after StringUtils.getSigleMatchWord. The first hit stamps the word with
     * index i+1 and moves the cursor past that token. Words with null content are skipped, and a
     * miss returns null without moving the cursor. Example, assuming tokens normalize to
     * themselves: tokens [a, b, c], cursor 1, words [x, c] from 0; x matches nothing and c matches
     * token 2, so c gets index 2 and the cursor becomes 3.
     */
    private WordBean getWordBean(int startIndex, String[] content, List<WordBean> wordBeans) {
        if (wordBeans == null || wordBeans.isEmpty()) {
            return null;
        }
        for (int i = startIndex; i < wordBeans.size(); i++) {
            WordBean wordBean = wordBeans.get(i);
            String temp = wordBean.getContent();
            if (temp != null) {
                for (int j = mContentIndex; j < content.length; j++) {
                    if (temp.equals(StringUtils.getSigleMatchWord(content[j]))) {
                        wordBean.setIndex(i + 1);
                        mContentIndex = j + 1;
                        return wordBean;
                    }

                }
            }
        }
        return null;
    }
}
