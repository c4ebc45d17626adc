/*
 * Callbacks for a streamed audio scoring session. Start gets a score pack, evaluation and append
 * get stream packs, and error gets no details.
 */
package com.zaltator.pupil.listener;

import com.zaltator.pupil.model.audiostream.AudioStreamRespPack;
import com.zaltator.pupil.model.audiostream.AudioStreamScoreRespPack;

public interface  AudioScoreListener {
    void onAudioStreamStarted(AudioStreamScoreRespPack audioStreamScoreRespPack);
    void onAudioStreamEvaluated(AudioStreamRespPack audioStreamRespPack);
    void onAudioStreamAppended(AudioStreamRespPack audioStreamRespPack);
    void onAudioStreamError();
}
