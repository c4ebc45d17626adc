/*
 * Binds a list of notification messages to rows showing time, title and text, with a red dot for
 * messages not yet read. Rows are recycled: a new row gets a holder that tags itself onto the
 * view, and a reused row reads that holder back before initView fills it in.
 */
package com.zaltator.pupil.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.request.msg.NotifyListBean;
import com.zaltator.pupil.utils.UIUtils;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<NotifyListBean> mData;
    
    public MessageCenterAdapter(Context context, List<NotifyListBean> data) {
        mContext = context;
        // The caller's list is kept by reference, so changes to it appear after
        // notifyDataSetChanged without needing a setter.
        mData = data;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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
        MessageCenterHolder mCenterHolder = null;
        if (view == null) {
            view = UIUtils.getViewByLayoutId(R.layout.item_msg_center, viewGroup);
            // There is no setTag here because the holder's constructor tags the row itself, and
            // the reuse branch below depends on that.
            mCenterHolder = new MessageCenterHolder(view);
        } else {
            mCenterHolder = (MessageCenterHolder) view.getTag();
        }
        
        initView(position, mCenterHolder);
        return view;
        
    }
    
    public void initView(int pos, MessageCenterHolder centerHolder) {
        if (mData != null) {
            // With a position past the end, or a null list, the holder's views are left as they
            // were.
            if (pos < mData.size()) {
                NotifyListBean msgBean = mData.get(pos);
                centerHolder.mTvMsgTime.setText(msgBean.getCreate());
                centerHolder.mTvMsgTitle.setText(msgBean.getTitle());
                centerHolder.mTvMsgDetail.setText(msgBean.getText());
                // Both branches set visibility because a recycled row may still show the previous
                // message's dot.
                if (msgBean.isRead()) {
                    centerHolder.mVRedCircle.setVisibility(View.GONE);
                } else {
                    centerHolder.mVRedCircle.setVisibility(View.VISIBLE);
                }
            }
        }
        
    }
    
    protected class MessageCenterHolder {
        private FrameLayout mLayoutMsgRead;
        private View mVRedCircle;
        private TextView mTvMsgTitle;
        private TextView mTvMsgTime;
        private TextView mTvMsgDetail;
        
        public MessageCenterHolder(View itemView) {
            
            mLayoutMsgRead = (FrameLayout) itemView.findViewById(R.id.layout_msg_center_read);
            mVRedCircle = itemView.findViewById(R.id.v_msg_center_red_circle);
            mTvMsgTitle = (TextView) itemView.findViewById(R.id.tv_msg_center_title);
            mTvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_center_time);
            mTvMsgDetail = (TextView) itemView.findViewById(R.id.tv_msg_center_detail);
            itemView.setTag(this);
        }
    }
}
