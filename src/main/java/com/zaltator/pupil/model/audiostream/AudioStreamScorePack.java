/*
 * Describes the scoring request that accompanies an audio stream: the stream, category, text to
 * mark, region, paper and question.
 */
package com.zaltator.pupil.model.audiostream;

public class AudioStreamScorePack {
    /**
     * Starts as "0"; emptyValue replaces only nulls, so this default survives it.
     */
    public String streamId = "0";
    public String category;
    public String markText;
    public String region;
    public String paperId;
    public String questId;

    /**
     * Turns each null string field into the empty string and keeps non-null values, so after this
     * call no field is null.
     */
    public void emptyValue() {
        if(streamId == null) streamId ="";
        if(category == null) category ="";
        if(markText == null) markText ="";
        if(region == null) region ="";
        if(paperId == null) paperId ="";
        if(questId == null) questId ="";
    }

    @Override
    public String toString() {
        // Leaves out markText.
        return "AudioStreamScorePack{" +
                "streamId='" + streamId + '\'' +
                ", category='" + category + '\'' +
                ", region='" + region + '\'' +
                ", paperId='" + paperId + '\'' +
                ", questId='" + questId + '\'' +
                '}';
    }
}
