/*
 * Parses a scoring result XML file into an XmlResultBean tree with a pull parser, handling one
 * start tag at a time. pointResXmlFileParse first cuts anything after the last closing xml_result
 * tag and rewrites the file, then walks the start events and hands each known tag to a handler.
 * The handlers share state through fields: preTag holds the name of the previous start tag in
 * document order, not the parent, because end tags are ignored. The current chapter, paper and
 * sentence beans are also kept in fields so that later tags can attach children to them. The
 * single shared instance reuses these fields on every call, so one parse must finish before the
 * next starts.
 */
package com.zaltator.pupil.request.point;

import android.util.Xml;

import com.zaltator.pupil.request.point.pointbase.resbean.ReadChapterAccBean;
import com.zaltator.pupil.request.point.pointbase.resbean.SentenceBean;
import com.zaltator.pupil.request.point.pointbase.resbean.WordBean;
import com.zaltator.pupil.request.point.pointbase.resbean.XmlResultBean;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.FileUtils;
import com.zaltator.pupil.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 批改结果解析辅助类
 */
public class PointResXmlHelper {
    private static final String LOG_TAG = "PointResXmlHelper";
    /**
     * Root of the current result. It is replaced at each xml_result start tag and set to null when
     * parsing throws, but it is not cleared when a new parse begins.
     */
    private XmlResultBean xmlResultBean = null;
    //暂存XmlPullParser
    private XmlPullParser xmlPullParser;
    /**
     * Name of the last start tag seen. It is updated after each tag's handler runs, so a handler
     * sees the tag that came before the current one.
     */
    private String preTag = "";
    private String attrName = "";
    private String attrValue = "";
    /**
     * Set when the first sentence of a parse is added, to record whether that sentence followed
     * read_word or read_chapter. Later sentences follow this choice instead of preTag, since their
     * preTag is usually word.
     */
    private String tempSentenceTag = "";

    /**
     * Current beans that child tags attach to. Each is replaced when its tag opens again, and none
     * is reset between parses.
     */
    private SentenceBean sentenceBean;
    private ReadChapterAccBean readChapterAccBean;
    private XmlResultBean.ReadChapterLanBean readChapterLanBean;
    private XmlResultBean.RecPaperBean recPaperBean;

    private static PointResXmlHelper instance = null;

    private PointResXmlHelper() {
    }

    /**
     * Created lazily on the first call, with no locking.
     */
    public static PointResXmlHelper getInstance(){
        if (instance == null){
            instance = new PointResXmlHelper();
        }
        return instance;
    }

    /**
     * Returns the parsed result, or null when the path is empty, the file is missing or empty, no
     * closing xml_result tag is found, or parsing throws.
     */
    public XmlResultBean pointResXmlFileParse(String xmlFilePath) {
        // Only these two tracking fields are reset on each call; the bean fields keep the last
        // parse's values until they are overwritten.
        preTag = "";
        tempSentenceTag = "";
        if (!StringUtils.strEmpty(xmlFilePath)) {
            File xmlFile = new File(xmlFilePath);
            if (!xmlFile.exists()) {//文件不存在
                FileLogUtils.i(LOG_TAG, "pointResXmlFileParse NotExists:[xmlFilePath==" + xmlFilePath + "]");
            } else {
                String xml = FileUtils.file2Str(xmlFilePath);
                if (!StringUtils.strEmpty(xml)) {
                    //查找</xml_result>最后位置
                    int nLast = xml.lastIndexOf("</xml_result>");
                    if (nLast == -1) {// 未找到</xml_result>
                        // The file is left untouched when the closing tag is missing.
                        return null;
                    } else {
                        // 读取正确内容
                        if (xml.length() != (nLast + "</xml_result>".length())) {
                            // The parser reads the file, not this string, so the file itself must
                            // be rewritten for the cut to take effect. For example, a
                            // 100-character file whose closing tag starts at 80 is cut to 80 + 13
                            // = 93 characters.
                            xml = xml.substring(0, nLast + "</xml_result>".length());
                            FileUtils.deleteFile(xmlFilePath);
                            FileUtils.saveStringToFile(xml, xmlFilePath);
                        }
                    }

                    InputStream bais = null;
                    try {
                        bais = new FileInputStream(xmlFile);
                        //初始化xmlPullParser
                        xmlPullParser = Xml.newPullParser();//由android.util.Xml创建一个XmlPullParser实例
                        xmlPullParser.setInput(bais, "UTF-8");//设置输入流 并指明编码方式

                        int eventType = xmlPullParser.getEventType();//读取事件
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    String tag = xmlPullParser.getName();
                                    if ("xml_result".equals(tag)) {
                                        // Each xml_result start tag replaces the root.
                                        xmlResultBean = new XmlResultBean();
                                    } else if ("read_word".equals(tag)) {
                                        handleReadWordTag();
                                    } else if ("rec_paper".equals(tag)) {
                                        handleRecPaperTag();
                                    } else if ("sentence".equals(tag)) {
                                        handleSentenceTag();
                                    } else if ("word".equals(tag)) {
                                        handleWordTag();
                                    } else if ("read_sentence".equals(tag)) {
                                        // read_sentence always opens a new top-level chapter on
                                        // the root, unlike read_word and read_chapter, which check
                                        // the tag before them.
                                        readChapterLanBean = new XmlResultBean.ReadChapterLanBean();
                                        xmlResultBean.setReadChapter(readChapterLanBean);
                                    } else if ("read_chapter".equals(tag)) {
                                        handleReadChapter();
                                    }
                                    // Set after dispatch, so the handlers compare against the
                                    // previous tag and not this one.
                                    preTag = tag;
                                    break;
                                // End tags and text events carry nothing here, which is why preTag
                                // follows document order rather than nesting.
                                case XmlPullParser.END_TAG:
                                    break;
                            }
                            //下一个事件
                            eventType = xmlPullParser.next();
                        }
                    } catch (Exception e) {
                        // Any failure, including a malformed document, discards the partial
                        // result.
                        FileLogUtils.i(LOG_TAG, "pointResXmlFileParse Exception:[xmlFilePath==" + xmlFilePath + "]");
                        xmlResultBean = null;
                    } finally {
                        // Closes the stream on every path out of the try block.
                        FileUtils.close(bais);
                    }
                    return xmlResultBean;
                }
            }
        }

        return null;
    }

    /**
     * read_chapter is handled at two levels. Directly after xml_result it starts the top-level
     * chapter; directly after rec_paper it is the scored chapter, whose attributes are copied as
     * strings into a new ReadChapterAccBean. After any other tag nothing happens, and unknown
     * attribute names are ignored.
     */
    private void handleReadChapter() {
        if ("xml_result".equals(preTag)) {
            readChapterLanBean = new XmlResultBean.ReadChapterLanBean();
            xmlResultBean.setReadChapter(readChapterLanBean);
        } else if ("rec_paper".equals(preTag)) {
            readChapterAccBean = new ReadChapterAccBean();
            recPaperBean.setReadChapter(readChapterAccBean);
            int size = xmlPullParser.getAttributeCount();
            for (int i = 0; i < size; i++) {
                String attributeName = xmlPullParser.getAttributeName(i);
                attrName = attributeName;
                String attributeValue = xmlPullParser.getAttributeValue(i);
                attrValue = attributeValue;
                if ("accuracy_score".equals(attrName)) {
                    readChapterAccBean.setAccuracyScore(attrValue);
                } else if ("content".equals(attrName)) {
                    readChapterAccBean.setContent(attrValue);
                } else if ("fluency_score".equals(attrName)) {
                    readChapterAccBean.setFluencyScore(attrValue);
                } else if ("integrity_score".equals(attrName)) {
                    readChapterAccBean.setIntegrityScore(attrValue);
                } else if ("is_rejected".equals(attrName)) {
                    readChapterAccBean.setRejected(attrValue);
                } else if ("standard_score".equals(attrName)) {
                    readChapterAccBean.setStandardScore(attrValue);
                } else if ("total_score".equals(attrName)) {
                    readChapterAccBean.setTotalScore(attrValue);
                }
            }
        }
    }

    /**
     * Builds a word from its content, dp_message and total_score attributes. A word without
     * dp_message keeps a null message and so fails the filter below. Kept words go to whichever
     * sentence is current.
     */
    private void handleWordTag() {
        WordBean wordBean = new WordBean();
        int size = xmlPullParser.getAttributeCount();
        for (int i = 0; i < size; i++) {
            String attributeName = xmlPullParser.getAttributeName(i);
            attrName = attributeName;
            String attributeValue = xmlPullParser.getAttributeValue(i);
            attrValue = attributeValue;

            if ("content".equals(attrName)) {
                wordBean.setContent(attrValue);
            } else if ("dp_message".equals(attrName)) {
                wordBean.setDpMessage(attrValue);
            } else if ("total_score".equals(attrName)) {
                wordBean.setTotalScore(attrValue);
            }
        }
        //只加入dpMessage为0或16的单词
        if ("0".equals(wordBean.getDpMessage()) || "16".equals(wordBean.getDpMessage()))
            sentenceBean.getWordList().add(wordBean);
    }

    /**
     * Every sentence tag gets a fresh bean. The first sentence of a parse uses the tag before it
     * to decide whether sentences join the chapter list. If it follows neither read_word nor
     * read_chapter, tempSentenceTag stays empty and the sentence becomes current without being
     * listed, so the next sentence makes the same check again.
     */
    private void handleSentenceTag() {
        sentenceBean = new SentenceBean();
        if (StringUtils.strEmpty(tempSentenceTag)) {
            if ("read_word".equals(preTag)) {
                tempSentenceTag = preTag;
                readChapterAccBean.getSentenceList().add(sentenceBean);
            } else if ("read_chapter".equals(preTag)) {
                tempSentenceTag = preTag;
                readChapterAccBean.getSentenceList().add(sentenceBean);
            }
        } else {
            if ("read_word".equals(tempSentenceTag)) {
                readChapterAccBean.getSentenceList().add(sentenceBean);
            } else if ("read_chapter".equals(tempSentenceTag)) {
                readChapterAccBean.getSentenceList().add(sentenceBean);
            }
        }
        // Only the content attribute is kept.
        int size = xmlPullParser.getAttributeCount();
        for (int i = 0; i < size; i++) {
            String attributeName = xmlPullParser.getAttributeName(i);
            attrName = attributeName;
            String attributeValue = xmlPullParser.getAttributeValue(i);
            attrValue = attributeValue;

            if ("content".equals(attrName)) {
                sentenceBean.setContent(attrValue);
            }

        }
    }

    /**
     * Creates the paper and attaches it to the current top-level chapter when the previous tag was
     * read_word, read_sentence or read_chapter. Otherwise the paper is still current but attached
     * to nothing.
     */
    private void handleRecPaperTag() {
        recPaperBean = new XmlResultBean.RecPaperBean();
        if ("read_word".equals(preTag)) {
            readChapterLanBean.setRecPaper(recPaperBean);
        } else if ("read_sentence".equals(preTag)) {
            readChapterLanBean.setRecPaper(recPaperBean);
        } else if ("read_chapter".equals(preTag)) {
            readChapterLanBean.setRecPaper(recPaperBean);
        }
    }

    /**
     * Works like handleReadChapter for word reading. After xml_result it opens the top-level
     * chapter; after rec_paper it creates the scored bean, reading only content, is_rejected and
     * total_score.
     */
    private void handleReadWordTag() {
        if ("xml_result".equals(preTag)) {
            readChapterLanBean = new XmlResultBean.ReadChapterLanBean();
            xmlResultBean.setReadChapter(readChapterLanBean);
        } else if ("rec_paper".equals(preTag)) {
            readChapterAccBean = new ReadChapterAccBean();
            recPaperBean.setReadChapter(readChapterAccBean);
            int size = xmlPullParser.getAttributeCount();
            for (int i = 0; i < size; i++) {
                String attributeName = xmlPullParser.getAttributeName(i);
                attrName = attributeName;
                String attributeValue = xmlPullParser.getAttributeValue(i);
                attrValue = attributeValue;
                if ("content".equals(attrName)) {
                    readChapterAccBean.setContent(attrValue);
                } else if ("is_rejected".equals(attrName)) {
                    readChapterAccBean.setRejected(attrValue);
                } else if ("total_score".equals(attrName)) {
                    readChapterAccBean.setTotalScore(attrValue);
                }
            }
        }
    }
}
