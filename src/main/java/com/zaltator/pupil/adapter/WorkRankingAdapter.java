/*
 * Renders a ranking list of names, rank numbers and scores. getView inflates a row once and keeps
 * its holder in the tag, then initializeViews fills it from the entry at that position. The top
 * three ranks show a medal image in place of the rank number, only the first row shows the top
 * divider, and the score color comes from the score's share of the total set through
 * setTotalScore. Neither setter refreshes the list, so a caller needs notifyDataSetChanged after
 * changing data or the total.
 */
package com.zaltator.pupil.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.model.bean.PointRankListInfoBean;
import com.zaltator.pupil.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业排行榜列表
 */

public class WorkRankingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private List<PointRankListInfoBean.DataBean> listData = new ArrayList<>();
    /**
     * Stays 0 until setTotalScore is called, and while it is not positive the score color is left
     * unchanged.
     */
    private float mTotalScore;

    public WorkRankingAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setListData(List<PointRankListInfoBean.DataBean> listData) {
        this.listData = listData;
    }

   public void setTotalScore(float totalScore){
        this.mTotalScore = totalScore;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public PointRankListInfoBean.DataBean getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, and the new holder is stored as the tag so reused rows go
            // straight to binding.
            convertView = layoutInflater.inflate(R.layout.item_work_ranking, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final int position, ViewHolder holder) {
        PointRankListInfoBean.DataBean item = getItem(position);
        if(item == null){
            return;
        }
        holder.tvName.setText(item.getName());
        holder.tvRank.setText(item.getRank()+"");
        holder.tvScore.setText(StringUtils.removeLastZero(item.getScore(), 2)+"分");

        // Only the first row shows the divider; the else branch hides it on reused rows.
        if (position == 0) {
            holder.viewFirstDivider.setVisibility(View.VISIBLE);
        } else {
            holder.viewFirstDivider.setVisibility(View.GONE);
        }


        // Resets to the image state on each bind because rows are reused, and ranks above 3 switch
        // back to the text below.
        holder.ivRank.setVisibility(View.VISIBLE);
        holder.tvRank.setVisibility(View.GONE);

        if (item.getRank() == 1) {
            holder.ivRank.setImageResource(R.mipmap.ic_work_rank_1);
        } else if (item.getRank() == 2) {
            holder.ivRank.setImageResource(R.mipmap.ic_work_rank_2);
        } else if (item.getRank() == 3) {
            holder.ivRank.setImageResource(R.mipmap.ic_work_rank_3);
        } else {
            holder.ivRank.setVisibility(View.GONE);
            holder.tvRank.setVisibility(View.VISIBLE);
        }

        // Thresholds are inclusive: 80 of 100 gives 0.8 and the excellent color, 72 of 100 gives
        // 0.72 and the good color, and 50 gives the bad color.
        if (mTotalScore > 0) {
            float rate = item.getScore() / mTotalScore;
            if (rate >= 0.8) {
                holder.tvScore.setTextColor(ContextCompat.getColor(context, R.color.color_score_excellent));
            } else if ( rate >= 0.6) {
                holder.tvScore.setTextColor(ContextCompat.getColor(context, R.color.color_score_good));
            } else {
                holder.tvScore.setTextColor(ContextCompat.getColor(context, R.color.color_score_bad));
            }
        }

    }

    /**
     * Caches the row's child views once per inflated row so binding skips repeated lookups.
     */
    protected class ViewHolder {

        private TextView tvRank;
        private ImageView ivRank;
        private TextView tvName;
        private TextView tvScore;
        private View viewFirstDivider;

        public ViewHolder(View view) {
            tvRank = (TextView) view.findViewById(R.id.tv_rank);
            ivRank = (ImageView) view.findViewById(R.id.iv_rank);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvScore = (TextView) view.findViewById(R.id.tv_score);
            viewFirstDivider = view.findViewById(R.id.view_first_divider);
        }
    }

}
