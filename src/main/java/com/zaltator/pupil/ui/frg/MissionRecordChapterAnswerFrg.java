/*
 * Lists every info entry of a recorded chapter question for review, under a header with the
 * question's type name and description. Each row can play the original audio or the user's
 * recording. The click comes back here, where the row's holder is found among the visible list
 * items by entity order. The other audio icon is set back to its idle image before playback
 * starts.
 */
package com.zaltator.pupil.ui.frg;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.MissionChapterRecordAnswerAdapter;
import com.zaltator.pupil.listener.OnAudioClickListener;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseMissionAnswerFragment;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MissionRecordChapterAnswerFrg extends BaseMissionAnswerFragment {
    /**列表*/
    private ListView mLvChapter;

    /**
     * Both callbacks do nothing when the row is off screen, since getHolder only finds attached
     * rows.
     */
    private OnAudioClickListener audioClickListener = new OnAudioClickListener() {
        @Override
        public void playOriginalAudio(QuestionBean.InfoBean infoBean) {
            //播放原声
            MissionChapterRecordAnswerAdapter.MissionChapterRecordAnswerHolder holder =  getHolder(infoBean.getEntityOrder());
            if(holder != null){
                // Resets the user-recording icon to its play image while the original audio plays;
                // the callback below does the reverse.
                holder.mIvUserRecord.setImageResource(R.drawable.selector_record_user_play);
                playAudio(holder.mIvAudio,infoBean.getAudioUrl());
            }
        }

        @Override
        public void playRecordUserAudio(QuestionBean.InfoBean infoBean) {
            //播放用户录音
            MissionChapterRecordAnswerAdapter.MissionChapterRecordAnswerHolder holder =  getHolder(infoBean.getEntityOrder());
            if(holder != null){
                holder.mIvAudio.setImageResource(R.drawable.selector_play_audio);
                playUserAudio(holder.mIvUserRecord,infoBean.getUserAudio());
            }
        }
    };



    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mission_record_chapter_answer);
    }

    @Override
    public void initView() {
        mLvChapter = (ListView)mRootView.findViewById(R.id.lv_chapter);
    }

    @Override
    public void initData() {
        QuestionBean mQuestionBean = getQuestionBean();
        List<QuestionBean.InfoBean> mData = new ArrayList<>();
        // A missing question gives an empty list that still shows the header, with its texts left
        // unset.
        if(mQuestionBean != null){
            mData.addAll(mQuestionBean.getInfo());
        }
        MissionChapterRecordAnswerAdapter mAdapter = new MissionChapterRecordAnswerAdapter(mData);
        // The header is added before setAdapter, because ListView on older Android versions only
        // accepts headers before an adapter is set.
        mLvChapter.addHeaderView(getHeaderView(mQuestionBean));
        mLvChapter.setAdapter(mAdapter);
        mAdapter.setOnAudioClickListener(audioClickListener);
    }

    public View getHeaderView(QuestionBean questionBean){
        View view = UIUtils.getViewByLayoutId(R.layout.layout_mission_title_header);
        TextView mTvQuestionType = (TextView)view.findViewById(R.id.tv_question_type);
        TextView mTvQuestionTitle = (TextView)view.findViewById(R.id.tv_question_title);
        if(questionBean != null){
            mTvQuestionType.setText(questionBean.getTypeName());
            mTvQuestionTitle.setText(questionBean.getDescription());
        }
        return view;
    }

    public MissionChapterRecordAnswerAdapter.MissionChapterRecordAnswerHolder getHolder(String entityOrder){
        // Only views currently attached to the list are searched, the header included. The entity
        // order is read from a tag keyed by the row layout id, where a null tag becomes the string
        // "null", and the holder comes from the plain tag.
        if(mLvChapter != null && !StringUtils.strEmpty(entityOrder)){
            for(int index = 0; index < mLvChapter.getChildCount(); index++){
                View itemView = mLvChapter.getChildAt(index);
                String order = itemView.getTag(R.layout.item_mission_chapter_record_answer)+"";
                if(StringUtils.equals2Str(entityOrder,order)){
                    Object object = itemView.getTag();
                    return (MissionChapterRecordAnswerAdapter.MissionChapterRecordAnswerHolder) object;
                }
            }
        }
        return null;
    }




}
