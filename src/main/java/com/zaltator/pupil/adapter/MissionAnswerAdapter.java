/*
 * Lays out one square grid cell per question, numbered from 1, whose background image and text
 * colour come from the question's average score. getView recycles rows through a holder that tags
 * itself onto the view. initView computes the score and sets the cell's width and height to the
 * width given at construction.
 */
package com.zaltator.pupil.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.List;

public class MissionAnswerAdapter extends BaseAdapter {
    private List<QuestionBean> mData;
    /**
     * Side length in pixels of every cell, used for both width and height.
     */
    private int mViewWidth;
    
    public MissionAnswerAdapter(int width, List<QuestionBean> data) {
        mViewWidth = width;
        mData = data;
    }
    
    @Override
    public int getCount() {
        return (null == mData) ? 0 : mData.size();
    }
    
    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MissionAnswerHolder missionAnswerHolder = null;
        if (view == null) {
            view = UIUtils.getViewByLayoutId(R.layout.item_mission_answer_grid);
            missionAnswerHolder = new MissionAnswerHolder(view);
        } else {
            missionAnswerHolder = (MissionAnswerHolder) view.getTag();
        }
        
        initView(position, missionAnswerHolder);
        return view;
    }
    
    public void initView(int pos, MissionAnswerHolder missionAnswerHolder) {
        if (mData != null) {
            if (pos < mData.size()) {
                QuestionBean questionBean = mData.get(pos);
                //获取分数
                float sumScore = 0;
                int score = 0;
                int count = questionBean.getInfo().size();
                // The average divides by every info entry, including those with no score, which
                // count as 0. For example, scores of 80 and 90 plus one unscored entry give (80 +
                // 90) / 3 = 56.67, truncated to 56. With no entries the score stays 0.
                if (count > 0) {
                    for (QuestionBean.InfoBean infoBean : questionBean.getInfo()) {
                        if (infoBean.hasScore()) {
                            sumScore += infoBean.getUserScore();
                        }
                    }
                    score = (int) (sumScore / count);
                }
                //初始化垫图及字体颜色
                missionAnswerHolder.mTvNumStatus.setImageResource(StringUtils.getBgByPoint(score));
                missionAnswerHolder.mTvNumText.setTextColor(StringUtils.getColorByPoint(score));
                //初始化字符
                String text = pos + 1 + "";
                missionAnswerHolder.mTvNumText.setText(text);
                //设置外框宽高相同
                ViewGroup.LayoutParams params = missionAnswerHolder.mLayoutContent.getLayoutParams();
                params.width = mViewWidth;
                params.height = mViewWidth;
                // Assigning the params back makes the view lay itself out again at the new size.
                missionAnswerHolder.mLayoutContent.setLayoutParams(params);
            }
        }
        
    }
    
    public class MissionAnswerHolder {
        private FrameLayout mLayoutContent;
        private ImageView mTvNumStatus;
        private TextView mTvNumText;
        
        MissionAnswerHolder(View itemView) {
            mLayoutContent = (FrameLayout) itemView.findViewById(R.id.layout_content);
            mTvNumStatus = (ImageView) itemView.findViewById(R.id.tv_num_status);
            mTvNumText = (TextView) itemView.findViewById(R.id.tv_num_text);
            itemView.setTag(this);
        }
    }
}
