package com.zaltator.pupil.listener;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnViolentItemClickListener extends OnViolentLisenter
        implements AdapterView.OnItemClickListener {

    public abstract void onItemClick(View view, int position);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Like OnViolentClickListener: taps within 500 ms of the last accepted one are dropped.
        if (!isViolentClick()) {
            onItemClick(view, position);
        }
    }
}
