/*
 * Response to the audio scoring request; it carries the seq_id field, which Gson maps into seqId.
 */
package com.zaltator.pupil.request.point.pointbase;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

public class AudioMarkRes extends BaseRespone{

    @SerializedName("seq_id")
    private String seqId;

    public String getSeqId(){
        return seqId;
    }

    @Override
    public String toString() {
        return "AudioMarkRes{" +
                "seqId='" + seqId + '\'' +
                '}';
    }
}
