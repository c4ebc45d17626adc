/*
 * Binds a list of sentence items to rows that each have a collapsed and an expanded layout.
 * getView recycles the row view and its holder, then draws only the row at currentIndex expanded,
 * through initOpenView; every other row goes through initCloseView. The caller drives the state
 * through setCurrentIndex and setCanOpenPage, and it gets clicks back through the
 * OnAudioClickListener set with setOnAudioClickListener. Rows are recycled, so each bind sets
 * every visibility, color and listener again, and nothing from an earlier item carries over.
 */
package com.zaltator.pupil.adapter;

import android.graphics.Color;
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
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.RatingStarView;
import com.zaltator.pupil.widget.RecordStatusView;
import com.zaltator.pupil.widget.text.RecordTextView;

import java.util.List;

public class MissionChapterRecordAdapter extends BaseAdapter {

    private List<QuestionBean.InfoBean> mData;
    private OnAudioClickListener mAudioClickListener;
    /**
     * The value -1 matches no position, so every row is drawn collapsed until an index is set.
     */
    private int currentIndex = -1;//默认全部显示
    /**
     * Rows at positions up to and including this value get white text in the collapsed state, and
     * later rows are dimmed.
     */
    private int canOpenPage = 0;

    public MissionChapterRecordAdapter(List<QuestionBean.InfoBean> data) {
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
        MissionChapterRecordHolder holder;
        if (convertView == null) {
            // The holder's constructor stores itself as the view's plain tag, which the else
            // branch reads back.
            convertView = UIUtils.getViewByLayoutId(R.layout.item_mission_chapter_record);
            holder = new MissionChapterRecordHolder(convertView);
        } else {
            holder = (MissionChapterRecordHolder) convertView.getTag();
        }

        // This keyed tag uses a resource id as its key, as Android requires, so the entity order
        // is stored next to the holder tag without replacing it.
        convertView.setTag(R.layout.item_mission_chapter_record, mData.get(position).getEntityOrder());
        if (position == currentIndex) {
            initOpenView(position, holder);
        } else {
            initCloseView(position, holder);
        }
        return convertView;
    }

    private void initCloseView(int position, MissionChapterRecordHolder holder) {
        // Returns without binding when there is no data or the position is past the end.
        if (mData == null || position >= mData.size()) {
            return;
        }
        QuestionBean.InfoBean infoBean = mData.get(position);

        // Both layouts are set on every bind, because a recycled view may last have been drawn
        // expanded.
        holder.mLayoutClose.setVisibility(View.VISIBLE);
        holder.mLayoutOpen.setVisibility(View.GONE);
        // The alpha 0x66 makes the text about 40% opaque white. For example, with canOpenPage 2,
        // positions 0, 1 and 2 are white and position 3 is dimmed.
        int cantain = position <= this.canOpenPage ? Color.WHITE : 0x66ffffff;
        holder.mRtvTextClose.setOriginalColor(cantain);
        holder.mRtvTextClose.setReadTextOriginal(infoBean.getContent());
        boolean hasScore = infoBean.hasScore();
        if (hasScore) {
            holder.mRsvProgressClose.setVisibility(View.VISIBLE);
            holder.mRsvProgressClose.setProg(100, infoBean.getUserScore());

            String colorText = MissionUtils.getInstance().getSentenceColorText(infoBean);
            holder.mRtvTextClose.setReadTextColor(colorText);
        } else {
            holder.mRsvProgressClose.setVisibility(View.GONE);
            // Clearing the color text and hiding the stars stops a recycled row from showing the
            // previous item's score.
            holder.mRtvTextClose.setReadTextColor("");
        }

        //收起状态恢复所有字体显示成原句状态
        holder.mRtvTextClose.setModeRepeat();
    }

    private void initOpenView(int position, MissionChapterRecordHolder holder) {

        if (mData == null || position >= mData.size()) {
            return;
        }
        int totalSize = mData.size();

        final QuestionBean.InfoBean infoBean = mData.get(position);

        boolean hasScore = infoBean.hasScore();

        holder.mLayoutClose.setVisibility(View.GONE);
        holder.mLayoutOpen.setVisibility(View.VISIBLE);

        //未录制评分的没有进度条，未录制跟读的没有进度条
        if (infoBean.isNotRecordPoint() && hasScore) {
            // The stars show only when the item is not in the point status and has a score.
            holder.mRsvProgressOpen.setVisibility(View.VISIBLE);
            holder.mRsvProgressOpen.setProg(100, infoBean.getUserScore());
        } else {
            // INVISIBLE keeps the stars' space in the layout, unlike GONE in the collapsed state.
            holder.mRsvProgressOpen.setVisibility(View.INVISIBLE);
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mRsvProgressOpen.getLayoutParams();
        // The margin is set on every bind, so a recycled row that last showed a recite item gets
        // its 16dp back.
        lp.bottomMargin = infoBean.isReciteType() ? 0 : DisplayUtils.dp2Px(16);
        holder.mRsvProgressOpen.setLayoutParams(lp);


        holder.mRtvTextOpen.setReadTextOriginal(infoBean.getContent());
        // Starts empty so that an unscored item or one in the point status clears the colors left
        // from an earlier bind.
        String colorText = "";
        if (infoBean.isNotRecordPoint() && hasScore) {
            colorText = MissionUtils.getInstance().getSentenceColorText(infoBean);
        }
        holder.mRtvTextOpen.setReadTextColor(colorText);

        //处理背诵状态的文本显示效果
        if (infoBean.isReciteType()) {
            //评测中，打开状态显示原句
            if (infoBean.isStatusPoint() || infoBean.isStatusRecord()) {
                holder.mRtvTextOpen.setModeReciteOpen();
            } else {
                holder.mRtvTextOpen.setModeReciteClose();
            }
        } else {
            holder.mRtvTextOpen.setModeRepeat();
        }

        //录制状态的处理
        if (infoBean.isStatusPoint()) {
            // While in the point or recording status, both play buttons are hidden, so neither
            // audio can be started in these states.
            holder.mRsvRecord.setRecordPointStatus();
            holder.mIvAudio.setVisibility(View.GONE);
            holder.mIvUserRecord.setVisibility(View.GONE);

        } else if (infoBean.isStatusRecord()) {
            holder.mRsvRecord.setRecordIngStatus();
            holder.mIvAudio.setVisibility(View.GONE);
            holder.mIvUserRecord.setVisibility(View.GONE);
        } else {
            // In the idle status, the original-audio button is always shown, and the user's
            // recording button only once a score exists.
            holder.mRsvRecord.setRecordCount(infoBean.getCurrentCount());

            holder.mIvAudio.setVisibility(View.VISIBLE);
            holder.mIvUserRecord.setVisibility(hasScore ? View.VISIBLE : View.GONE);
        }

        //设置播放按钮
        holder.mIvAudio.setImageResource(R.drawable.selector_play_audio);
        holder.mIvUserRecord.setImageResource(R.drawable.selector_record_user_play);

        // Shows a 1-based position over the total, for example "3/5" for position 2 of five items.
        String numberStr = (position + 1) + "/" + totalSize;
        holder.mTvNumber.setText(numberStr);

        //设置事件监听
        holder.mRsvRecord.setOnRecordClickListener(new RecordStatusView.OnRecordClickListener() {
            @Override
            public void onClick() {
                if (mAudioClickListener != null) {
                    mAudioClickListener.playRecordBtnClick(infoBean);
                }
            }
        });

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

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCanOpenPage(int pageIndex) {
        canOpenPage = pageIndex;
    }

    /**
     * Holds the row's child views, which are looked up once per inflated view and reused on each
     * later bind.
     */
    public class MissionChapterRecordHolder {
        private LinearLayout mLayoutClose;
        private RatingStarView mRsvProgressClose;
        private RecordTextView mRtvTextClose;
        private LinearLayout mLayoutOpen;
        private RatingStarView mRsvProgressOpen;
        private RecordTextView mRtvTextOpen;
        private RecordStatusView mRsvRecord;
        public ImageView mIvUserRecord;
        public ImageView mIvAudio;
        private TextView mTvNumber;

        MissionChapterRecordHolder(View view) {
            //收起状态
            mLayoutClose = view.findViewById(R.id.layout_close);
            mRsvProgressClose = view.findViewById(R.id.rsv_progress_close);
            mRtvTextClose = view.findViewById(R.id.rtv_text_close);
            //展开状态
            mLayoutOpen = view.findViewById(R.id.layout_open);
            mRsvProgressOpen = view.findViewById(R.id.rsv_progress_open);
            mRtvTextOpen = view.findViewById(R.id.rtv_text_open);
            mRsvRecord = view.findViewById(R.id.rsv_record);
            mIvUserRecord = view.findViewById(R.id.iv_user_record_play);
            mIvAudio = view.findViewById(R.id.iv_audio_play);
            mTvNumber = view.findViewById(R.id.tv_number);

            view.setTag(this);
        }
    }
}
