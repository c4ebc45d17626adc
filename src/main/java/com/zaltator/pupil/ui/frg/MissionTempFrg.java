/*
 * Question page that only inflates one fixed layout; initView and initData do nothing, so no
 * question data is shown and no clicks are handled.
 */
package com.zaltator.pupil.ui.frg;

import android.view.View;

import com.zaltator.pupil.R;
import com.zaltator.pupil.ui.main.BaseMissionFragment;
import com.zaltator.pupil.utils.UIUtils;

/**
 * @Description: 用于待开发界面
 */
public class MissionTempFrg extends BaseMissionFragment {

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
