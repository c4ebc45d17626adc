/*
 * Shows a question's items as a scrollable list with a title header and a "next" footer, letting
 * the learner move between items, play the reference audio or their own recording, and record an
 * answer. initData fills mData from the question and computes mOpenPageMaxIndex, which limits how
 * far the learner may jump. Item clicks and record-status events then move the adapter's current
 * index and refresh the list. Playback and recording controls are reached through getHolder, which
 * can only find rows currently on screen. While any item is recording or in point status, item
 * switching and automatic advancing are held back, and the footer's next button is enabled only
 * once every item has a score.
 */
package com.zaltator.pupil.ui.frg;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.MissionChapterRecordAdapter;
import com.zaltator.pupil.listener.OnAudioClickListener;
import com.zaltator.pupil.listener.OnViolentItemClickListener;
import com.zaltator.pupil.logic.AudioPlayHelper;
import com.zaltator.pupil.model.event.AutoPlayAudioEvent;
import com.zaltator.pupil.model.event.RecordStatusBean;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseMissionFragment;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MissionRecordChapterFrg extends BaseMissionFragment {
    private ListView mLvChapter;
    private QuestionBean mQuestionBean;
    private MissionChapterRecordAdapter mAdapter;
    private List<QuestionBean.InfoBean> mData;

    private TextView mTvShowNext;
    private RelativeLayout mLayoutNext;
    /**
     * Highest item index the learner may select: the number of leading scored items, capped at the
     * last index, so the first unscored item can be reached but nothing past it.
     */
    private int mOpenPageMaxIndex = 0;
    /**
     * Mirrors whether the footer's next button is enabled; a footer click only calls
     * showNextQuestion when this is true.
     */
    private boolean isShowNext = false;


    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mission_record_chapter);
    }

    @Override
    public void initView() {
        mLvChapter = (ListView) mRootView.findViewById(R.id.lv_chapter);
    }

    @Override
    public void initData() {
        mQuestionBean = getQuestionBean();
        mData = new ArrayList<>();
        if (mQuestionBean != null) {
            mData.addAll(mQuestionBean.getInfo());
        }
        // Must run after mData is filled and before the adapter is built, because the adapter
        // starts with mOpenPageMaxIndex as both the current index and the open limit, so the list
        // opens on the first unscored item.
        getCanOpenPageIndex();
        mAdapter = new MissionChapterRecordAdapter(mData);
        mAdapter.setCurrentIndex(mOpenPageMaxIndex);
        mAdapter.setCanOpenPage(mOpenPageMaxIndex);
        // Header and footer are added before setAdapter, the order older ListView versions
        // require. The header shifts every item down one position, hence the +1 in each
        // setSelection call.
        mLvChapter.addHeaderView(getHeaderView(mQuestionBean));
        mLvChapter.addFooterView(getFooterView());
        mLvChapter.setAdapter(mAdapter);
        mLvChapter.setSelection(mAdapter.getCurrentIndex() + 1);
        mAdapter.setOnAudioClickListener(audioClickListener);
        mLvChapter.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //position - 1数据的索引
                FileLogUtils.i(LOG_TAG,"onItemClick position = " + position);
                // Position 0 is the header and is ignored, positions 1 to size are items, and size
                // + 1 is the footer. With 4 items, position 5 is the footer and position 3 maps to
                // index 2.
                if (position > 0 && mData != null && mData.size() > 0) {
                    if (position > mData.size()) {//footerView
                        if (isShowNext) {
                            showNextQuestion();
                        }
                        return;
                    }
                    int index = position - 1;
                    // A tap is ignored when it hits the current item, when it hits an item beyond
                    // mOpenPageMaxIndex, or when any item is recording or in point status.
                    if (index != mAdapter.getCurrentIndex()) {
                        //可点击的顺序
                        if (index <= mOpenPageMaxIndex) {
                            //非跟读状态
                            if (!isRecordOrPoint()) {
                                AudioPlayHelper.getInstance().stop();
                                mAdapter.setCurrentIndex(index);
                                mAdapter.notifyDataSetChanged();
                                mLvChapter.setSelection(mAdapter.getCurrentIndex() + 1);
                                if (mQuestionBean != null && MissionUtils.getInstance()
                                        .needPlayAudio(mQuestionBean.getType())) {
                                    if (index <= mQuestionBean.getInfo().size() - 1) {
                                        final QuestionBean.InfoBean infoBean = mQuestionBean.getInfo().get(index);
                                        // Playback is posted 50 ms later so that getHolder scans
                                        // the list after the refresh and selection above have been
                                        // laid out. If the row is not on screen by then, nothing
                                        // plays.
                                        mLvChapter.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MissionChapterRecordAdapter.MissionChapterRecordHolder holder =
                                                        getHolder(infoBean.getEntityOrder());
                                                if (holder != null) {
                                                    playAudio(holder.mIvAudio, infoBean.getEntityOrder(),
                                                            infoBean.getAudioUrl());
                                                }
                                            }
                                        }, 50);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public View getHeaderView(QuestionBean questionBean) {
        View convertView = UIUtils.getViewByLayoutId(R.layout.layout_mission_title_header);
        TextView questionType = (TextView) convertView.findViewById(R.id.tv_question_type);
        TextView questionTitle = (TextView) convertView.findViewById(R.id.tv_question_title);
        if (questionBean != null) {
            questionType.setText(questionBean.getTypeName());
            questionTitle.setText(questionBean.getDescription());
        }
        return convertView;
    }

    /**
     * Builds the footer in its disabled state, with the dimmed 0x19FFFFFF background and
     * isShowNext cleared; resetNextBtnStatus enables it later. It also stores mTvShowNext and
     * mLayoutNext, which resetNextBtnStatus depends on.
     */
    public View getFooterView() {
        View convertView = UIUtils.getViewByLayoutId(R.layout.layout_mission_title_footer);
        mTvShowNext = (TextView) convertView.findViewById(R.id.tv_show_next);
        mLayoutNext = (RelativeLayout) convertView.findViewById(R.id.layout_next);
        mTvShowNext.setVisibility(View.VISIBLE);
        mTvShowNext.setEnabled(false);
        mLayoutNext.setBackgroundColor(0x19FFFFFF);
        isShowNext = false;
        setNextText(mTvShowNext);
        return convertView;
    }

    /**
     * 判断是否有题目正在录音或处于Point状态
     */
    public boolean isRecordOrPoint() {
        if (mData != null) {
            for (QuestionBean.InfoBean infoBean :
                    mData) {
                if (infoBean.isStatusRecord() || infoBean.isStatusPoint()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取可打开的最大index
     */
    public void getCanOpenPageIndex() {
        // Leaves mOpenPageMaxIndex unchanged when there is no question or the question has no
        // items.
        if (mQuestionBean == null || mQuestionBean.getInfo().size() == 0) return;
        int maxCanOpenIndex = 0;
        int allShowCount = mQuestionBean.getInfo().size();//总共的页数
        for (QuestionBean.InfoBean infoBean :
                mQuestionBean.getInfo()) {
            //获取到没有分数的时候就退出遍历
            if (!infoBean.hasScore()) {
                break;
            }
            maxCanOpenIndex++;
        }
        // When every item is scored, the count equals the size: 4 of 4 scored gives 4, which is
        // trimmed to index 3. With 2 of 4 scored the result is 2, the first unscored item.
        if (maxCanOpenIndex >= allShowCount) {
            maxCanOpenIndex = allShowCount - 1;
        }
        mOpenPageMaxIndex = maxCanOpenIndex;
    }

    /**
     * 根据entityOrder 获取界面中对应的holder
     */
    public MissionChapterRecordAdapter.MissionChapterRecordHolder getHolder(String entityOrder) {
        // Only rows currently attached to the list are scanned, so an item scrolled off screen
        // yields null. Each row keeps its entityOrder as a tag under the item layout id and its
        // holder as the plain tag.
        if (mLvChapter != null && !StringUtils.strEmpty(entityOrder)) {
            for (int i = 0; i < mLvChapter.getChildCount(); i++) {
                View childView = mLvChapter.getChildAt(i);
                // Appending an empty string turns a missing tag, as on the header and footer rows,
                // into the text "null" instead of throwing.
                String order = childView.getTag(R.layout.item_mission_chapter_record) + "";
                if (StringUtils.equals2Str(entityOrder, order)) {
                    return (MissionChapterRecordAdapter.MissionChapterRecordHolder) childView.getTag();
                }
            }
        }
        return null;
    }

    /**
     * 根据entityOrder 获取对应的Bean
     */
    public QuestionBean.InfoBean getInfoBean(String entityOrder) {
        if (mQuestionBean != null) {
            for (QuestionBean.InfoBean infoBean :
                    mQuestionBean.getInfo()) {
                if (StringUtils.equals2Str(entityOrder, infoBean.getEntityOrder())) {
                    return infoBean;
                }
            }
        }
        return null;
    }

    /**
     * 录音按钮点击时触发
     */
    public void recordBtnClick(final QuestionBean.InfoBean bean) {
        FileLogUtils.i(LOG_TAG, "recordBtnClick start");
        if (bean == null) {
            FileLogUtils.i(LOG_TAG, "recordBtnClick bean == null");
        } else {
            if (AudioPlayHelper.getInstance() != null) {
                AudioPlayHelper.getInstance().stop();
            }
            if (bean.isStatusRecord()) {
                //停止录音
                FileLogUtils.i(LOG_TAG, "recordBtnClick stopRecord");
                stopRecord();
            } else {
                //开始录音
                FileLogUtils.i(LOG_TAG, "recordBtnClick startRecord");
                // The item is marked as recording before the 200 ms pause, so isRecordOrPoint
                // reports it straight away. A second click on the same item then takes the stop
                // branch.
                bean.setStatusRecord(true);
                SystemClock.sleep(200);
                stopPlay();
                startRecord(bean);
            }
        }
    }

    /**
     * Row callbacks from the adapter. Each playback path first resets the other audio button, so
     * only one of the two buttons on a row shows as playing.
     */
    private OnAudioClickListener audioClickListener = new OnAudioClickListener() {
        @Override
        public void playOriginalAudio(QuestionBean.InfoBean infoBean) {
            //点击播放原音
            MissionChapterRecordAdapter.MissionChapterRecordHolder holder = getHolder(infoBean.getEntityOrder());
            if (holder != null) {
                resetRecordUserAudio(holder.mIvUserRecord);
                holder.mIvUserRecord.setImageResource(R.drawable.selector_record_user_play);
                playAudio(holder.mIvAudio, infoBean.getEntityOrder(), infoBean.getAudioUrl());
            }
        }

        @Override
        public void playRecordUserAudio(QuestionBean.InfoBean infoBean) {
            //点击播放用户录音
            MissionChapterRecordAdapter.MissionChapterRecordHolder holder = getHolder(infoBean.getEntityOrder());
            if (holder != null) {
                resetOriginalAudio(holder.mIvAudio);
                playUserAudio(holder.mIvUserRecord, infoBean.getEntityOrder(), infoBean.getUserAudio());
            }
        }

        @Override
        public void playRecordBtnClick(QuestionBean.InfoBean infoBean) {
            //点击录音按钮
            recordBtnClick(infoBean);
        }

    };

    /**
     * 更改按钮样式
     */
    public void resetNextBtnStatus() {
        if (mTvShowNext == null) return;
        if (mQuestionBean == null) return;
        // The loop stops at the first unscored item, or at the first scored item that is recording
        // or in point status. So the button is enabled only when every item has a score and none
        // is busy. A question with no items also enables it.
        boolean allFinished = true;
        boolean recordOrPoint = false;
        for (QuestionBean.InfoBean infoBean :
                mQuestionBean.getInfo()) {
            //只要有一个没有分数就直接跳出，表示不能继续
            if (!infoBean.hasScore()) {
                allFinished = false;
                break;
            }
            if (infoBean.isStatusRecord() || infoBean.isStatusPoint()) {
                recordOrPoint = true;
                break;
            }
        }
        isShowNext = allFinished && !recordOrPoint;
        mTvShowNext.setVisibility(View.VISIBLE);
        mTvShowNext.setEnabled(isShowNext);
        // An enabled button gets a transparent background (0); a disabled one keeps the dimmed
        // 0x19FFFFFF from getFooterView.
        mLayoutNext.setBackgroundColor(isShowNext ? 0 : 0x19FFFFFF);
    }

    @Override
    protected void getRecordStatusEvent(RecordStatusBean bean) {
        if (mQuestionBean != null) {
            String entityOrder = bean.getEntityOrder();
            QuestionBean.InfoBean infoBean = getInfoBean(entityOrder);
            // Only events for an item of this question that ask for a view refresh are handled.
            if (infoBean != null && bean.isFlushView() && mAdapter != null) {
                FileLogUtils.i(LOG_TAG, "getRecordStatusEvent entityOrder= " + bean.getEntityOrder());
                // The item's new score can raise how far the learner may go, so the limit is
                // recomputed before any advance.
                getCanOpenPageIndex();
                boolean needFlushSelection = false;
                if (!isRecordOrPoint()) {
                    // Advances when the reported item scored 90 or more, or was attempted at least
                    // 5 times, and nothing is recording. The step is one item capped by the open
                    // limit: current 1 with limit 3 moves to 2, and current 3 with limit 3 stays
                    // at 3.
                    if (infoBean.getUserScore() >= 90 || infoBean.getCurrentCount() >= 5) {
                        int currentIndex = Math.min(mAdapter.getCurrentIndex() + 1, mOpenPageMaxIndex);
                        needFlushSelection = true;

                        FileLogUtils.i(LOG_TAG, "getRecordStatusEvent currentIndex = " + currentIndex
                                + " mOpenPageMaxIndex = " + mOpenPageMaxIndex);
                        mAdapter.setCurrentIndex(currentIndex);
                    }
                }
                mAdapter.setCanOpenPage(mOpenPageMaxIndex);
                mAdapter.notifyDataSetChanged();
                resetNextBtnStatus();
                // Scrolls only after an advance, so a plain status refresh leaves the scroll
                // position as it was.
                if (needFlushSelection) {
                    mLvChapter.setSelection(mAdapter.getCurrentIndex() + 1);
                }
            }
        }
    }

    @Override
    protected void getAutoPlayAudioEvent(AutoPlayAudioEvent bean) {
        // Acts only on the reference-audio button of a visible row: a reset event goes through
        // resetOriginalAudio, any other event starts the play animation, and rows off screen are
        // skipped.
        MissionChapterRecordAdapter.MissionChapterRecordHolder holder = getHolder(bean.getEntityOrder());
        if (holder != null) {
            if (bean.isReset()) {
                resetOriginalAudio(holder.mIvAudio);
            } else {
                startPlayAnimation(holder.mIvAudio);
            }
        }
    }

}
