package com.zaltator.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for a speech scoring engine, which can't be had here. It scores what it can hear
 * without recognising words: how much of the recording is voiced (20 ms frames above an energy
 * floor) against the time the material's words need, and, for each word, how much of its slot
 * (the reading time shared evenly from the first voiced frame) is voiced. Silence is rejected.
 * Scores are 0 to 5; the result is an xml_result document as the app's result parser reads it.
 */
class SpeechScorer {
    static final int RATE = 16000;
    private static final int FRAME = RATE / 50;
    /** Mean absolute amplitude above which a 20 ms frame counts as voiced. */
    private static final int VOICED_LEVEL = 500;
    private static final double SECONDS_PER_WORD = 0.4;
    private static final double MIN_VOICED_SECONDS = 0.2;

    static class Result {
        final float score;
        final boolean rejected;
        final String xml;

        Result(float score, boolean rejected, String xml) {
            this.score = score;
            this.rejected = rejected;
            this.xml = xml;
        }
    }

    static Result score(byte[] pcm, String text, String markType) {
        boolean[] voiced = voicedFrames(pcm);
        int first = -1;
        int last = -1;
        int count = 0;
        for (int i = 0; i < voiced.length; i++) {
            if (voiced[i]) {
                count++;
                last = i;
                if (first < 0) {
                    first = i;
                }
            }
        }
        List<String> sentences = sentences(text == null ? "" : text.trim(), markType);
        List<String> words = new ArrayList<>();
        for (String s : sentences) {
            words.addAll(words(s));
        }
        int n = Math.max(1, words.size());
        double voicedSeconds = count / 50.0;
        double expected = Math.max(0.5, SECONDS_PER_WORD * n);
        boolean rejected = voicedSeconds < MIN_VOICED_SECONDS;

        float[] wordScores = new float[words.size()];
        float total = 0;
        float coverage = 0;
        if (!rejected) {
            coverage = (float) Math.min(1.0, voicedSeconds / expected);
            double slot = Math.max(expected * 50, last - first + 1) / n;
            float sum = 0;
            for (int w = 0; w < n; w++) {
                int from = first + (int) Math.round(w * slot);
                int to = first + (int) Math.round((w + 1) * slot);
                int on = 0;
                for (int f = from; f < to && f < voiced.length; f++) {
                    if (voiced[f]) {
                        on++;
                    }
                }
                float fraction = to > from ? on / (float) (to - from) : 0;
                float s = round1(5 * Math.min(1f, fraction / 0.7f));
                if (w < wordScores.length) {
                    wordScores[w] = s;
                }
                sum += s;
            }
            total = round1(0.5f * 5 * coverage + 0.5f * sum / n);
        }
        return new Result(total, rejected, xml(text == null ? "" : text.trim(), markType, sentences, wordScores,
                total, coverage, rejected));
    }

    static boolean[] voicedFrames(byte[] pcm) {
        int frames = pcm.length / 2 / FRAME;
        boolean[] voiced = new boolean[frames];
        for (int f = 0; f < frames; f++) {
            long sum = 0;
            for (int i = 0; i < FRAME; i++) {
                int at = (f * FRAME + i) * 2;
                sum += Math.abs((short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8)));
            }
            voiced[f] = sum / FRAME > VOICED_LEVEL;
        }
        return voiced;
    }

    /** A passage is read sentence by sentence; a word or a sentence is one. */
    static List<String> sentences(String text, String markType) {
        if ("read_chapter".equals(markType)) {
            List<String> out = new ArrayList<>();
            for (String s : text.split("(?<=[.!?])\\s+")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
            return out;
        }
        return text.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(text));
    }

    /** A sentence's words as the app matches them: lower case, without the punctuation around them. */
    static List<String> words(String sentence) {
        List<String> out = new ArrayList<>();
        for (String token : sentence.split("\\s+")) {
            String w = token.replaceAll("^[^A-Za-z0-9]+|[^A-Za-z0-9]+$", "").toLowerCase(Locale.ROOT);
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    private static String xml(String text, String markType, List<String> sentences, float[] wordScores,
                              float total, float coverage, boolean rejected) {
        boolean isWord = "read_word".equals(markType);
        String outer = isWord ? "read_word" : "read_chapter".equals(markType) ? "read_chapter" : "read_sentence";
        String inner = isWord ? "read_word" : "read_chapter";
        float accuracy = 0;
        int spoken = 0;
        for (float s : wordScores) {
            accuracy += s;
            if (s > 0) {
                spoken++;
            }
        }
        accuracy = wordScores.length == 0 ? 0 : round1(accuracy / wordScores.length);
        float integrity = wordScores.length == 0 ? 0 : round1(5f * spoken / wordScores.length);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xml_result>");
        x.append('<').append(outer).append("><rec_paper><").append(inner)
                .append(" content=\"").append(esc(text)).append('"');
        if (!isWord) {
            x.append(" accuracy_score=\"").append(accuracy).append('"')
                    .append(" fluency_score=\"").append(round1(5 * coverage)).append('"')
                    .append(" integrity_score=\"").append(integrity).append('"')
                    .append(" standard_score=\"").append(accuracy).append('"');
        }
        x.append(" is_rejected=\"").append(rejected).append('"')
                .append(" total_score=\"").append(total).append("\">");
        int w = 0;
        for (String sentence : sentences) {
            x.append("<sentence content=\"").append(esc(sentence)).append("\">");
            for (String word : words(sentence)) {
                float s = w < wordScores.length ? wordScores[w] : 0;
                w++;
                x.append("<word content=\"").append(esc(word)).append("\" dp_message=\"")
                        .append(s > 0 ? "0" : "16").append("\" total_score=\"").append(s).append("\"/>");
            }
            x.append("</sentence>");
        }
        x.append("</").append(inner).append("></rec_paper></").append(outer).append("></xml_result>");
        return x.toString();
    }

    private static float round1(float v) {
        return Math.round(v * 10) / 10f;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
