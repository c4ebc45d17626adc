/*
 * Binds a list of homework entries to rows of one layout, and can add a trailing footer row that
 * shows a loading state or a pull-up prompt. getView reuses rows through a holder kept in the view
 * tag, then initShowView decides for each position whether to draw the footer or an entry. Entries
 * fall into unfinished, finished and expired kinds, and the kind picks the deadline text, the
 * completion-rate or score block, and which taps open the detail screen. The isEnableLoad and
 * isLoading flags control the footer and their setters refresh the list, while setData and
 * setFromTabTaskHistory do not, so a caller needs a separate notifyDataSetChanged for those to
 * show.
 */
package com.zaltator.pupil.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.ui.learn.work.WorkDetailAct;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.RatingStarView;

import java.util.ArrayList;
import java.util.List;

public class TabTaskAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts empty; setData may replace it with null, which getCount treats as zero rows and no
     * footer.
     */
    private List<HomeworkListRes.DataBean> mData = new ArrayList<>();

    /**
     ***用于判断显示哪种UI
     true:显示上拉加载view,false:显示需要呈现的数据
     **/
    private boolean isEnableLoad;
    /**
     * Read only while the footer is drawn, choosing between loading text with the icon visible and
     * prompt text with the icon invisible.
     */
    private boolean isLoading;


    /**
     * When true, rows get a 16dp top margin and only the last entry gets a bottom margin; when
     * false, each row gets only a 16dp bottom margin.
     */
    private boolean isFromTabTaskHistory;

    public TabTaskAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<HomeworkListRes.DataBean> mList) {
        this.mData = mList;
    }




    @Override
    public int getCount() {
        // Delegates with the current footer flag, so turning the footer on adds exactly one row
        // after the entries.
        return getCount(isEnableLoad);
    }

    @Override
    public Object getItem(int i) {
        return this.mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        TabTaskHolder tabTaskHolder;
        // The TabTaskHolder constructor stores itself as the view's tag, so no setTag is needed
        // here and the else branch can read it back.
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_task_work);

            tabTaskHolder = new TabTaskHolder(convertView);
        } else {
            tabTaskHolder = (TabTaskHolder) convertView.getTag();
        }

        initShowView(i,tabTaskHolder);
        return convertView;
    }

    public void setEnableLoad(boolean enableLoad) {
        this.isEnableLoad = enableLoad;
        notifyDataSetChanged();
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Example: 5 entries with the footer enabled gives 6 rows, the footer sitting at position 5; a
     * null list gives 0 either way.
     */
    private int getCount(boolean isEnableLoad) {
        int count = 0;

        if (isEnableLoad) {
            count = null == mData ? 0 : mData.size() + 1;
        } else {
            count = null == mData ? 0 : mData.size();
        }

        return count;
    }


    public void setFromTabTaskHistory(boolean isFromTabTaskHistory) {
        this.isFromTabTaskHistory = isFromTabTaskHistory;
    }

    private void initShowView(final int position, TabTaskHolder tabTaskHolder) {
        if (position < getCount()) {
            // The footer is always the last position: with 5 entries and the footer on, position 5
            // equals getCount() - 1.
            if (isEnableLoad && position == getCount() - 1) {
                // Entry views are hidden here because a reused row may still show a previous
                // entry.
                tabTaskHolder.mLayoutWork.setVisibility(View.GONE);
                tabTaskHolder.mTvTaskBegin.setVisibility(View.GONE);

                tabTaskHolder.mLayoutLoad.setVisibility(View.VISIBLE);
                if (isLoading) {
                    tabTaskHolder.mTvLoad.setText("加载中");
                    tabTaskHolder.mIvLoad.setVisibility(View.VISIBLE);
                } else {
                    tabTaskHolder.mTvLoad.setText("上拉加载");
                    tabTaskHolder.mIvLoad.setVisibility(View.INVISIBLE);
                }
            } else {
                HomeworkListRes.DataBean itemData = mData.get(position);
                // setBaseLayout also hides the footer views, undoing the footer branch when a
                // footer row is reused for an entry.
                setBaseLayout(itemData, tabTaskHolder,position);
                long end = itemData.getLongEnd();

                // Stores the entry id on the row under the layout id as key, so other code can
                // read it from the view.
                tabTaskHolder.mRootView.setTag(R.layout.item_task_work, itemData.getId());
                // A countdown is wanted for unfinished entries and for finished ones not yet
                // expired; expired-list entries skip it.
                boolean isShowHaveTime = false;
                if (itemData.isUnFinishedList()) {
                    isShowHaveTime = true;
                } else if (itemData.isFinishedList()) {
                    if (!itemData.isExpired()) {
                        isShowHaveTime = true;
                    }
                }
                String timeTip = "";
                if (isShowHaveTime) {
                    // Both times are divided by 1000 before the call, so the end time is read in
                    // milliseconds like currentTimeMillis and compared in seconds.
                    timeTip = DateUtils.getSpace2Time(end / 1000, System.currentTimeMillis() / 1000);
                    if (!StringUtils.strEmpty(timeTip)) {
                        // The suffix is added only to a non-empty countdown, so an empty result
                        // still reaches the fallback below.
                        timeTip += "后截止";
                    }
                }
                // Used when no countdown was wanted or the countdown came back empty.
                if (StringUtils.strEmpty(timeTip)) {
                    timeTip = StringUtils.getWorkTitle(end);
                }
                tabTaskHolder.mTvLastTime.setText(timeTip);

                if (itemData.isUnFinishedList() || itemData.isExpireList()) {
                    setCompleteRateLayout(itemData, tabTaskHolder);
                } else if (itemData.isFinishedList()) {
                    setScoreLayout(itemData, tabTaskHolder);
                }
            }

            // Listeners are set on every bind, footer rows included; the size check makes a tap on
            // the footer position do nothing, since it equals mData.size().
            tabTaskHolder.mTvTaskBegin.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View view, String clickTime) {
                    if (mData ==  null || position >= mData.size()) {
                        return;
                    }

                    HomeworkListRes.DataBean itemData = mData.get(position);
                    jumpWorkDetailAct(itemData);
                }
            });


            // The whole row opens details only for finished or expired entries; unfinished entries
            // open through the begin button, which setBaseLayout shows only for them.
            tabTaskHolder.mLayoutWork.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View view, String clickTime) {
                    if (mData ==  null || position >= mData.size()) {
                        return;
                    }

                    HomeworkListRes.DataBean itemData = mData.get(position);

                    if(itemData.isFinishedList() || itemData.isExpireList()){
                        jumpWorkDetailAct(itemData);
                    }
                }
            });
        }

    }

    /**
     * Passes the whole entry as an extra, so DataBean must be Parcelable or Serializable for this
     * putExtra call to compile.
     */
    private void jumpWorkDetailAct(HomeworkListRes.DataBean itemData) {
        Intent intent = new Intent(mContext, WorkDetailAct.class);
        intent.putExtra("key_homework_databean", itemData);
        mContext.startActivity(intent);
    }

    private void setScoreLayout(HomeworkListRes.DataBean itemData, TabTaskHolder tabTaskHolder) {
        tabTaskHolder.mTvComplete.setVisibility(View.GONE);
        tabTaskHolder.mLayoutHasScore.setVisibility(View.GONE);

        // The star bar is scaled against a maximum of 100, and the score text color follows the
        // same average point.
        tabTaskHolder.mRsvProg.setProg(100, itemData.getAvgPoint());
        tabTaskHolder.mTvScore.setTextColor( StringUtils.getColorByPoint(itemData.getAvgPoint()));
        String scoreTips = StringUtils.removeLastZero(itemData.getAvgPoint(), 2) + "分";

        tabTaskHolder.mLayoutHasScore.setVisibility(View.VISIBLE);
        tabTaskHolder.mTvScore.setText(scoreTips);

    }



    /**
     * Expired entries show a fixed string in color_c2; otherwise a positive completion shows a
     * percentage, for example 40 gives "已完成:40%", with an extra suffix once it reaches
     * MAX_COMPLETE_PROG; zero shows the not-started string in color_c2.
     */
    private void setCompleteRateLayout(HomeworkListRes.DataBean itemData, TabTaskHolder tabTaskHolder) {
        tabTaskHolder.mTvGapLine.setVisibility(View.VISIBLE);
        tabTaskHolder.mTvComplete.setVisibility(View.VISIBLE);
        tabTaskHolder.mLayoutHasScore.setVisibility(View.GONE);
        String tips;
        if (itemData.isExpireList()) {
            tips = mContext.getString(R.string.str_exam_unfinshed2);
            tabTaskHolder.mTvComplete.setTextColor(ContextCompat.getColor(mContext, R.color.color_c2));
        } else {
            if (itemData.getComplete() > 0) {
                tips = "已完成:" + itemData.getComplete() + "%";
                if (itemData.getComplete() >= EtsConstant.MAX_COMPLETE_PROG) {
                    tips += ",未交卷";
                }
                tabTaskHolder.mTvComplete.setTextColor(ContextCompat.getColor(mContext, R.color.text_12));
            } else {
                tips = mContext.getString(R.string.str_no_start);
                tabTaskHolder.mTvComplete.setTextColor(ContextCompat.getColor(mContext, R.color.color_c2));
            }
        }

        tabTaskHolder.mTvComplete.setText(tips);
    }

    /**
     * Resets the footer, title and begin button, then sets margins by changing the row's existing
     * layout params in place; the cast needs the row to sit in a FrameLayout.
     */
    private void setBaseLayout(HomeworkListRes.DataBean itemData, TabTaskHolder tabTaskHolder, int position) {
        tabTaskHolder.mLayoutLoad.setVisibility(View.GONE);
        tabTaskHolder.mLayoutWork.setVisibility(View.VISIBLE);
        tabTaskHolder.mTvExamTitle.setText(itemData.getName());

        if (itemData.isUnFinishedList()) {
            tabTaskHolder.mTvTaskBegin.setVisibility(View.VISIBLE);
        } else {
            tabTaskHolder.mTvTaskBegin.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabTaskHolder.mLayoutWork.getLayoutParams();
        if(isFromTabTaskHistory){
            params.topMargin = DisplayUtils.dp2Px(16);
            params.bottomMargin = 0;
            // Example in history mode with 3 entries: positions 0 and 1 get top 16dp and bottom 0,
            // position 2 gets top 16dp and bottom 16dp.
            if(position == mData.size()-1){
                params.bottomMargin = DisplayUtils.dp2Px(16);
            }

        }else {
            params.topMargin = 0;
            params.bottomMargin = DisplayUtils.dp2Px(16);
        }
    }

    /**
     * Looks up each child view once per inflated row and attaches itself to that row so later
     * binds skip findViewById.
     */
    public class TabTaskHolder {

        TextView mTvLastTime;//截止时间
        TextView mTvExamTitle;//作业标题
        TextView mTvComplete;//完成率
        TextView mTvGapLine;//分界线

        LinearLayout mLayoutHasScore;//有成绩显示布局
        TextView mTvScore;//作业总得分
        RatingStarView mRsvProg;//进度条

        LinearLayout mLayoutWork;
        RelativeLayout mLayoutLoad;
        TextView mTvLoad;
        ImageView mIvLoad;

        TextView mTvTaskBegin;
        View mRootView;
        TabTaskHolder(View rootView) {
            mRootView = rootView;
            mTvLastTime = (TextView) rootView.findViewById(R.id.tv_tab_task_last_time);
            mTvExamTitle = (TextView) rootView.findViewById(R.id.tv_tab_task_title);
            mTvComplete = (TextView) rootView.findViewById(R.id.tv_tab_task_complete);
            mTvGapLine = (TextView) rootView.findViewById(R.id.tv_gap_line);
            mLayoutHasScore = (LinearLayout) rootView.findViewById(R.id.layout_tab_task_has_score);
            mTvScore = (TextView) rootView.findViewById(R.id.tv_tab_task_score);
            mRsvProg = (RatingStarView) rootView.findViewById(R.id.rbv_tab_task_prog);

            mLayoutWork = (LinearLayout) rootView.findViewById(R.id.layout_work);
            mLayoutLoad = (RelativeLayout) rootView.findViewById(R.id.layout_load);
            // The load text and icon are looked up inside the load layout rather than the whole
            // row.
            mTvLoad = (TextView) mLayoutLoad.findViewById(R.id.tv_load);
            mIvLoad = (ImageView) mLayoutLoad.findViewById(R.id.iv_load);
            mTvTaskBegin = (TextView) mRootView.findViewById(R.id.tv_task_begin);
            rootView.setTag(this);
        }
    }
}
