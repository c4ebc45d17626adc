/*
 * Two callbacks for a sync: success gets a QuestionBean list, and error gets a code and a message.
 */
package com.zaltator.pupil.listener;

import com.zaltator.pupil.request.resource.QuestionBean;

import java.util.List;

public interface OnSyncStructListener {
    void onSuccess(List<QuestionBean> questionBeanList);
    void onError(String code, String msg);
}
