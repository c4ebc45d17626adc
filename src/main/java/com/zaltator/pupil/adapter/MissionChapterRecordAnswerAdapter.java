/*
 * Binds a list of sentence items to rows that are always drawn in the expanded form, with a star
 * score, colored sentence text, a position counter and two play buttons. getView recycles the row
 * and its holder, then initOpenView fills every part from the item at that position. Clicks on the
 * buttons go to the OnAudioClickListener set with setOnAudioClickListener.
 */
package com.zaltator.pupil.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnAudioClickListener;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.RatingStarView;
import com.zaltator.pupil.widget.text.RecordTextView;

import java.util.List;

public class MissionChapterRecordAnswerAdapter extends BaseAdapter {

    private List<QuestionBean.InfoBean> mData;
    private OnAudioClickListener mAudioClickListener;

    public MissionChapterRecordAnswerAdapter(List<QuestionBean.InfoBean> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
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
        MissionChapterRecordAnswerHolder holder;
        if (convertView == null) {
            // The holder's constructor stores itself as the view's plain tag, which the else
            // branch reads back when the view is recycled.
            convertView = UIUtils.getViewByLayoutId(R.layout.item_mission_chapter_record_answer);
            holder = new MissionChapterRecordAnswerHolder(convertView);
        } else {
            holder = (MissionChapterRecordAnswerHolder) convertView.getTag();
        }

        // The entity order goes under a keyed tag, with the layout's resource id as the key, so
        // the holder tag stays in place.
        convertView.setTag(R.layout.item_mission_chapter_record_answer, mData.get(position).getEntityOrder());

        initOpenView(position, holder);
        return convertView;
    }

    private void initOpenView(int position, MissionChapterRecordAnswerHolder holder) {

        // Returns without binding when there is no data or the position is past the end.
        if (mData == null || position >= mData.size()) {
            return;
        }
        int totalSize = mData.size();

        final QuestionBean.InfoBean infoBean = mData.get(position);

        // An item with no score shows zero stars instead of keeping the stars of an earlier bind.
        int score = 0;
        if (infoBean.hasScore()) {
            score = infoBean.getUserScore();
        }
        holder.mRsvProgressOpen.setProg(100, score);

        holder.mRtvTextOpen.setReadTextOriginal(infoBean.getContent());
        // Unlike the collapsible adapter, the color text is always computed, whether or not the
        // item has a score.
        holder.mRtvTextOpen.setReadTextColor(MissionUtils.getInstance().getSentenceColorText(infoBean));
        holder.mRtvTextOpen.setModeRepeat();

        // Shows a 1-based position over the total, for example "1/4" for position 0 of four items.
        String numberStr = (position + 1) + "/" + totalSize;
        holder.mTvNumber.setText(numberStr);

        //设置播放按钮
        holder.mIvAudio.setImageResource(R.drawable.selector_play_audio);
        holder.mIvUserRecord.setImageResource(R.drawable.selector_record_user_play);

        // Listeners are rebuilt on every bind and capture this row's item. The listener field is
        // read only when a click happens, so it may be set after binding.
        holder.mIvUserRecord.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String title) {
                if (mAudioClickListener != null){
                    mAudioClickListener.playRecordUserAudio(infoBean);
                }
            }
        });
        holder.mIvAudio.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String title) {
                if (mAudioClickListener != null){
                    mAudioClickListener.playOriginalAudio(infoBean);
                }
            }
        });

    }

    public void setOnAudioClickListener(OnAudioClickListener clickListener) {
        mAudioClickListener = clickListener;
    }

    /**
     * Holds the looked-up child views so that recycled rows skip findViewById.
     */
    public class MissionChapterRecordAnswerHolder {
        private LinearLayout mLayoutOpen;
        private RatingStarView mRsvProgressOpen;
        private RecordTextView mRtvTextOpen;
        public ImageView mIvUserRecord;
        public ImageView mIvAudio;
        private TextView mTvNumber;

        MissionChapterRecordAnswerHolder(View view) {
            //展开状态
            mLayoutOpen = view.findViewById(R.id.layout_open);
            mRsvProgressOpen = view.findViewById(R.id.rsv_progress_open);
            mRtvTextOpen = view.findViewById(R.id.rtv_text_open);
            mIvUserRecord = view.findViewById(R.id.iv_user_record_play);
            mIvAudio = view.findViewById(R.id.iv_audio_play);
            mTvNumber = view.findViewById(R.id.tv_number);

            view.setTag(this);
        }
    }
}
