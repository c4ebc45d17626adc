/*
 * Lists a book's units, each with a name, earned stars out of the total, a begin, continue or
 * finished marker, and a flag on the unit matching exerciseUnitId. Data is copied in by
 * setUnitList, and initializeViews rebinds every part of a row because rows are recycled. A tap
 * opens MissionMapAct for the unit through startActivityForResult on the hosting Activity, so the
 * result returns to that Activity.
 */
package com.zaltator.pupil.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.resource.BookUnitListRes.UnitBean;
import com.zaltator.pupil.ui.learn.mission.MissionMapAct;
import com.zaltator.pupil.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MissionBookUnitAdapter extends BaseAdapter {
    /**
     * This is an Activity rather than a plain Context because startActivityForResult is called on
     * it.
     */
    private Activity context;
    private ArrayList<UnitBean> unitData = new ArrayList<>();
    /**
     * Compared with each unit's id to decide the flag; it stays null until setExerciseUnitId is
     * called.
     */
    private String exerciseUnitId;
    
    public MissionBookUnitAdapter(Activity context) {
        this.context = context;
    }
    
    /**
     * Replaces the contents of the adapter's own list but does not call notifyDataSetChanged, so
     * the caller does that to redraw.
     */
    public void setUnitList(List<UnitBean> list) {
        unitData.clear();
        unitData.addAll(list);
    }
    
    @Override
    public int getCount() {
        return unitData.size();
    }
    
    @Override
    public UnitBean getItem(int position) {
        return unitData.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A holder is created and tagged only for new rows; recycled rows reuse theirs.
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_sync_mission);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(position, (ViewHolder) convertView.getTag());
        return convertView;
    }
    
    private void initializeViews(final int position, final ViewHolder holder) {
        final UnitBean unitBean = unitData.get(position);
        holder.tvMissionName.setText(unitBean.getName());
        // For example, 3 stars earned out of 6 shows "3/6".
        String scoreStr = unitBean.getStarCount() + "/" + unitBean.getStarTotalCount();//3/6
        holder.tvScore.setText(scoreStr);
        // Zero stars greys out both the icon and the score, and any earned star switches to the
        // yellow style.
        if (unitBean.getStarCount() == 0) {
            holder.ivStar.setBackgroundResource(R.mipmap.ic_gray_star);
            holder.tvScore.setTextColor(ContextCompat.getColor(context, R.color.color_c2));
        } else {
            holder.ivStar.setBackgroundResource(R.mipmap.ic_yellow_star);
            holder.tvScore.setTextColor(ContextCompat.getColor(context, R.color.color_sync_star_score));
        }
        boolean stopJumpIntent = false;
        // Three states are checked in order: no completed sets shows the begin label, a finished
        // unit shows the finish icon, and otherwise the continue label is formatted with the
        // completed and total set counts. A completeCount of 0 wins even when isFinishUnit is
        // true. Text size is set in every branch because a recycled row keeps the last one.
        if (unitBean.getCompleteCount() == 0) {
            holder.tvStart.setVisibility(View.VISIBLE);
            holder.tvStart.setText(context.getString(R.string.str_unit_begin));
            holder.ivFinish.setVisibility(View.GONE);
            holder.tvStart.setTextSize(14f);
        } else if (unitBean.isFinishUnit()) {
            holder.ivFinish.setVisibility(View.VISIBLE);
            holder.tvStart.setVisibility(View.GONE);
            holder.tvStart.setTextSize(12f);
            stopJumpIntent = true;
        } else {
            holder.tvStart.setVisibility(View.VISIBLE);
            holder.tvStart.setText(context.getString(R.string.str_unit_continue, unitBean.getCompleteCount(), unitBean.getSetCount()));
            holder.ivFinish.setVisibility(View.GONE);
            holder.tvStart.setTextSize(12f);
        }
        // TextUtils.equals treats two nulls as equal, so a null unit id matches a null
        // exerciseUnitId.
        holder.ivFlag.setVisibility(TextUtils.equals(unitBean.getId(), exerciseUnitId) ? View.VISIBLE : View.GONE);
        // A finished unit opens from a tap anywhere on the row, and any other unit only from the
        // start label. The opposite listener is cleared each time because a recycled row may still
        // carry it from another unit.
        if (stopJumpIntent) {
            holder.tvStart.setOnClickListener(null);
            holder.rootView.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    jumpMissionMapAct(position, unitBean);
                }
            });
        } else {
            holder.rootView.setOnClickListener(null);
            holder.tvStart.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    jumpMissionMapAct(position, unitBean);
                }
            });
        }
    }
    
    private void jumpMissionMapAct(int position, UnitBean unitBean) {
        Intent intent = new Intent(context, MissionMapAct.class);
        intent.putExtra("key_mission_unit_id", unitBean.getId());
        intent.putExtra("key_mission_unit_name", unitBean.getName());
        intent.putExtra("key_mission_unit_index", position);
        // The Activity gets request code 2 back in onActivityResult, and the extras carry the unit
        // id, name and list position.
        context.startActivityForResult(intent, 2);
    }
    
    public void setExerciseUnitId(String exerciseUnitId) {
        this.exerciseUnitId = exerciseUnitId;
    }
    
    protected class ViewHolder {
        private View rootView;
        private TextView tvMissionName;
        private ImageView ivStar;
        private TextView tvScore;
        private ImageView ivFinish;
        private ImageView ivFlag;
        private TextView tvStart;
        
        ViewHolder(View view) {
            rootView = view;
            tvMissionName = (TextView) view.findViewById(R.id.tv_mission_name);
            ivStar = (ImageView) view.findViewById(R.id.iv_star);
            tvScore = (TextView) view.findViewById(R.id.tv_score);
            ivFinish = (ImageView) view.findViewById(R.id.iv_finish);
            ivFlag = (ImageView) view.findViewById(R.id.iv_flag);
            tvStart = (TextView) view.findViewById(R.id.tv_start);
        }
    }
}
