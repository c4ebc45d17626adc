/*
 * Holds the reply to one audio chunk: stream and sequence ids that match it to the chunk sent, an
 * error code, an end flag, a score, and result URLs or XML text. All fields are public and filled
 * by whoever builds it.
 */
package com.zaltator.pupil.model.audiostream;

public class AudioStreamRespPack {
    public String streamId;
    public int seqId;
    public int errCode;
    public boolean isEnd;
    public float score;
    public String xmlUrl;
    public String audioUrl;
    /**
     * Raw XML body, the only field toString leaves out.
     */
    public String xml;
    public int extraCode;

    @Override
    public String toString() {
        return "AudioStreamRespPack{" +
                "streamId='" + streamId + '\'' +
                ", seqId=" + seqId +
                ", errCode=" + errCode +
                ", isEnd=" + isEnd +
                ", score=" + score +
                ", xmlUrl='" + xmlUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", extraCode=" + extraCode +
                '}';
    }
}
