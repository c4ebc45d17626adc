/*
 * Shows a homework answer sheet as a list of parts, each part a grid of numbered question cells.
 * The outer adapter binds one part per row: it builds a new inner grid adapter for that part's
 * questions and tells it the part index before attaching it. The inner adapter colors each cell by
 * the average user score of the question's entries, numbers cells continuously across parts by
 * adding up the sizes of the earlier parts, and reports taps with the question's entity order. One
 * listener, shared by both levels, hears when the last cell of the last part is bound and when any
 * cell is tapped.
 */
package com.zaltator.pupil.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CustomGridView;

import java.util.List;

public class WorkDetailAnswerAdapter extends BaseAdapter {

    private int mHorizontalSpacing;
    /**
     * Outer list is parts, inner lists are the questions of each part; each inner list needs at
     * least one item because initView reads its first element for the title.
     */
    private List<List<QuestionBean>> mData;
    private OnAnswerDataListener mOnAnswerDataListener;

    public WorkDetailAnswerAdapter(int horizontalSpacing, List<List<QuestionBean>> data) {
        this.mHorizontalSpacing = horizontalSpacing;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return null == mData ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerHolder answerHolder;
        if (null == convertView) {
            convertView = UIUtils.getView(R.layout.item_work_detail_answer_select_grid);

            answerHolder = new AnswerHolder(convertView);
            convertView.setTag(answerHolder);
        } else {
            answerHolder = (AnswerHolder) convertView.getTag();
        }

        initView(position, answerHolder);
        return convertView;
    }

    /**
     * A new grid adapter is made on each bind, and its part index is set before setAdapter so its
     * getView sees the right index for numbering and the last-cell check.
     */
    public void initView(int position, AnswerHolder answerHolder) {
        List<QuestionBean> questionBeanList = mData.get(position);
        MyGridAdapter qAdapter = new MyGridAdapter(questionBeanList);
        qAdapter.setmParentIndex(position);
        answerHolder.mGridView.setAdapter(qAdapter);
        answerHolder.mGridView.setHorizontalSpacing(mHorizontalSpacing);

        // The part title comes from the first question's module name.
        answerHolder.mPartTitle.setText(questionBeanList.get(0).getModuleName());


    }

    public void setOnAnswerDataListener(OnAnswerDataListener onAnswerDataListener) {
        this.mOnAnswerDataListener = onAnswerDataListener;
    }

    private class MyGridAdapter extends BaseAdapter {

        private List<QuestionBean> mGridData;
        private int mParentIndex;

        private void setmParentIndex(int mParentIndex) {
            this.mParentIndex = mParentIndex;
        }

        private MyGridAdapter(List<QuestionBean> mGridData) {
            this.mGridData = mGridData;
        }

        @Override
        public int getCount() {
            return null == mGridData ? 0 : mGridData.size();
        }

        @Override
        public Object getItem(int position) {
            return mGridData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyGridHolder mGridHolder;
            if (null == convertView) {
                convertView = UIUtils.getViewByLayoutId(R.layout.item_work_detail_answer_select_grid_item);

                mGridHolder = new MyGridHolder(convertView);
                convertView.setTag(mGridHolder);
            } else {
                mGridHolder = (MyGridHolder) convertView.getTag();
            }

            // Fires when the last cell of the last part is bound; getView can run again for that
            // cell, so the listener may be called more than once.
            if (mParentIndex == mData.size() - 1) {
                if (position == mGridData.size() - 1
                ) {
                    if (mOnAnswerDataListener != null) {
                        mOnAnswerDataListener.onDataLoadFinished();
                    }
                }

            }


            initGridView(position, mGridHolder);
            return convertView;
        }

        private void initGridView(int position, MyGridHolder mGridHolder) {
            QuestionBean questionBean = mGridData.get(position);
            // Only scored entries add to the sum, but the divisor counts every entry: scores 4 and
            // 6 plus one unscored entry give 10 / 3, about 3.33. With no entries the average stays
            // 0 and the question id is used as the order.
            float avgScore = 0f;

            String entityOrder = questionBean.getId();
            if (questionBean.getInfo().size() > 0) {
                entityOrder = questionBean.getInfo().get(0).getEntityOrder();

                for (QuestionBean.InfoBean bean : questionBean.getInfo()) {
                    if (bean.hasScore()) {
                        avgScore += bean.getUserScore();
                    }
                }
                avgScore = avgScore / questionBean.getInfo().size();
            }
            mGridHolder.mTvNumStatus.setImageResource(StringUtils.getBgByPoint(avgScore));
            mGridHolder.mTvNumText.setTextColor(StringUtils.getColorByPoint(avgScore));
            // Copied into a final local so the anonymous click listener can capture it.
            final String finalEntityOrder = entityOrder;
            mGridHolder.mTvNumStatus.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View view, String clickTime) {
                    if (mOnAnswerDataListener != null) {
                        mOnAnswerDataListener.onAnswerClickPosition(finalEntityOrder);
                    }
                }
            });

            // sum the question counts of all preceding parts to get this part's start number
            int tempCount = 0;
            for (int j = mParentIndex; j > 0; j--) {
                tempCount += mData.get(j - 1).size();
            }
            // Example: parts of 5 and 3 questions, cell position 2 in part index 1 gives 5 + 2 + 1
            // = 8.
            String num = tempCount + position + 1 + "";
            mGridHolder.mTvNumText.setText(num);
        }
    }

    private class MyGridHolder {

        private ImageView mTvNumStatus;
        private TextView mTvNumText;

        MyGridHolder(View view) {
            mTvNumStatus = (ImageView) view.findViewById(R.id.tv_num_status);
            mTvNumText = (TextView) view.findViewById(R.id.tv_num_text);
        }
    }

    /**
     * Holds the part title and the grid for one outer row; getView stores it in the row's tag.
     */
    public class AnswerHolder {
        private TextView mPartTitle;
        private CustomGridView mGridView;

        AnswerHolder(View mRootView) {
            mPartTitle = (TextView) mRootView.findViewById(R.id.tv_parttitle);
            mGridView = (CustomGridView) mRootView.findViewById(R.id.customgrid);
        }

    }

    public interface OnAnswerDataListener {
        void onDataLoadFinished();

        void onAnswerClickPosition(String entityOrder);
    }
}
