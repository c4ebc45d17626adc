/*
 * Carries one numbered chunk of audio belonging to a stream, and marks the chunk as the stream's
 * end when its byte array holds exactly one byte.
 */
package com.zaltator.pupil.model.audiostream;

public class AudioStreamPack {
    public String streamId;
    public int seqId;
    public boolean isEnd;
    public byte[] data;
    public AudioStreamPack(String streamId, int seqId, byte[] data){
        this.streamId = streamId;
        this.seqId = seqId;
        // A one-byte payload is the end marker: new byte[]{0} gives isEnd true, a 320-byte chunk
        // gives false, and a null array throws NullPointerException here.
        this.isEnd = data.length==1;
        this.data = data;
    }

    public boolean isEnd() {
        return isEnd;
    }

    @Override
    public String toString() {
        return "AudioStreamPack{" +
                "streamId='" + streamId + '\'' +
                ", seqId=" + seqId +
                ", isEnd=" + isEnd +
                ", data=" + data.length +
                '}';
    }
}
