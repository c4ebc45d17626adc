package com.zaltator.pupil.request.baserequest;

import com.zaltator.pupil.model.BaseRespone;

/**
 * 请求结果的回调, 在主线程执行.
 */
public abstract class UIDataListener<T extends BaseRespone> {

    /** data 为接口返回的 data, 没有 data 时为 null. */
    public abstract void onSuccess(T data);

    public void onError(String errorCode, String errorMessage) {
    }

    /** dataJson 为接口返回的 data 的 JSON 文本, 没有 data 时为 "{}". */
    public void onError(String errorCode, String errorMessage, String dataJson) {
        onError(errorCode, errorMessage);
    }
}
