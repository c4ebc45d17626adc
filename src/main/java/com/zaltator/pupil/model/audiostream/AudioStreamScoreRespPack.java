/*
 * Reply to a scoring request, carrying the stream id it answers and an error code.
 */
package com.zaltator.pupil.model.audiostream;

public class AudioStreamScoreRespPack {
    public String streamId;
    public int errCode;

    @Override
    public String toString() {
        return "AudioStreamScoreRespPack{" +
                "streamId='" + streamId + '\'' +
                ", errCode=" + errCode +
                '}';
    }
}
