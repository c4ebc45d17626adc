/*
 * Feeds a list exactly one row that cannot be clicked. getView inflates item_empty2_task only when
 * no recycled view is offered, and gives the row the height passed to the constructor.
 */
package com.zaltator.pupil.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zaltator.pupil.R;
import com.zaltator.pupil.utils.UIUtils;

/**
 * Placeholder for an empty list: one row of the given height saying there is nothing to show.
 */
public class Empty2TaskAdapter extends BaseAdapter {

    /**
     * Row height in pixels, used as the row's layout height; the width is always MATCH_PARENT.
     */
    private int mHeight;

    public Empty2TaskAdapter(int height) {
        mHeight = height;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false keeps the placeholder row from taking clicks or selection.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_empty2_task);
        }
        // Set on every call, not only after inflating, so a recycled view also gets this adapter's
        // height.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
        return convertView;
    }
}
