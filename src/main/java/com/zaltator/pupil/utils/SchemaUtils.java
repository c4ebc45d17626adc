package com.zaltator.pupil.utils;

/**
 * The scoring kinds of a material's mark_type: a word, a sentence or a passage.
 */
public class SchemaUtils {
    public static final String READ_WORD = "read_word";
    public static final String READ_SENTENCE = "read_sentence";
    public static final String READ_CHAPTER = "read_chapter";

    public static boolean isReadWord(String markType) {
        return READ_WORD.equals(markType);
    }

    public static boolean isReadSentence(String markType) {
        return READ_SENTENCE.equals(markType);
    }

    public static boolean isReadChapter(String markType) {
        return READ_CHAPTER.equals(markType);
    }
}
