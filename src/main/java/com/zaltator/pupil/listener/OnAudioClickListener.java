/*
 * Base class with empty audio button handlers, each taking a QuestionBean.InfoBean; subclasses
 * override only those they need.
 */
package com.zaltator.pupil.listener;

import com.zaltator.pupil.request.resource.QuestionBean;

public class OnAudioClickListener {
	public void playRecordBtnClick(QuestionBean.InfoBean infoBean) {
	}

	public void playRecordUserAudio(QuestionBean.InfoBean infoBean) {
	}

	public void playOriginalAudio(QuestionBean.InfoBean infoBean) {
	}
}
