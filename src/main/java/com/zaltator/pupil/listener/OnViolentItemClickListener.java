/*
 * Turns the platform's four-argument item click into the two-argument onItemClick(view, position).
 * It calls that method only when the inherited isViolentClick() returns false.
 */
package com.zaltator.pupil.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表项点击, 过滤 500 毫秒内的连续点击 (与 OnViolentClickListener 共用时间窗).
 */
public abstract class OnViolentItemClickListener extends OnViolentLisenter
        implements AdapterView.OnItemClickListener {

    public abstract void onItemClick(View view, int position);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isViolentClick()) {
            onItemClick(view, position);
        }
    }
}
