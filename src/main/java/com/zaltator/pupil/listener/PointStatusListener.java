/*
 * Base class with empty callbacks for point errors and for syncing scores: a success list, a
 * finish flag, and a failure with an error code, a failWavs string and beans.
 */
package com.zaltator.pupil.listener;

import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.request.sync.SyncScoreBean;

import java.util.List;

public class PointStatusListener {
	public void pointError(QuestionBean.InfoBean infoBean, int pointType, String errCode) {

	}

	/** 上传成功回调 */
	public void syncScoreSuccess(List<SyncScoreBean> syncScoreBeanList) {

	}

	/** 上传完成回调 */
	public void syncFinish(boolean issuccess) {

	}

	/** 上传失败回调 */
	public void syncScoreError(String errCode, String failWavs,
			List<SyncScoreBean> syncScoreBeans) {

	}
}
