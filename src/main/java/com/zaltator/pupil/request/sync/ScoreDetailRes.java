package com.zaltator.pupil.request.sync;

import com.zaltator.pupil.model.BaseRespone;

import java.util.ArrayList;
import java.util.List;

/**
 * The pupil's stored answers of a homework or set (ets-pri/score/detail).
 */
public class ScoreDetailRes extends BaseRespone {

    private List<ScoreDetailItemBean> detail;

    public List<ScoreDetailItemBean> getDetail() {
        if (detail == null) {
            detail = new ArrayList<>();
        }
        return detail;
    }
}
