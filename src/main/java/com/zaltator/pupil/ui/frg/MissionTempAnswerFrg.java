/*
 * Answer page that only inflates one fixed layout; initView and initData are empty, so it binds no
 * question data and handles no clicks.
 */
package com.zaltator.pupil.ui.frg;

import android.view.View;

import com.zaltator.pupil.R;
import com.zaltator.pupil.ui.main.BaseMissionAnswerFragment;
import com.zaltator.pupil.utils.UIUtils;

/**
 * @Description: 用于待开发界面的答案
 */
public class MissionTempAnswerFrg extends BaseMissionAnswerFragment {

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.layout_mission_temp);
    }


    @Override
    public void initView() {

    }



    @Override
    public void initData() {

    }



}
