/*
 * Message center screen. It first shows the cached notification list, read on a background thread,
 * and then fetches the first 100 entries from the network. A successful fetch replaces the list,
 * caches it, updates the unread count and posts CenterMsgChangedEvent. Marking messages read,
 * either one on tap or all through the top-right button, sends a NotifyReadRequest and updates the
 * local items, the cache and the count at once without waiting for the reply. Tapping an item
 * returns its action and account id to the caller as the activity result and closes the screen.
 * newMsgNum and mRes are shared between the fetch callbacks and the read handling.
 */
package com.zaltator.pupil.ui.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.Empty2TaskAdapter;
import com.zaltator.pupil.adapter.MessageCenterAdapter;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.listener.OnViolentItemClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.bean.NotifyDetailBean;
import com.zaltator.pupil.model.event.CenterMsgChangedEvent;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.msg.NotifyListBean;
import com.zaltator.pupil.request.msg.NotifyListRequest;
import com.zaltator.pupil.request.msg.NotifyListRes;
import com.zaltator.pupil.request.msg.NotifyReadRequest;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.ThreadUtils;
import com.zaltator.pupil.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAct extends BaseActivity {

    /**
     * Backing list handed to the adapter once; it is cleared and refilled in place so the adapter
     * keeps seeing the same instance.
     */
    private List<NotifyListBean> mData;
    /**
     * Last loaded response: a placeholder, then the cache, then the latest network result.
     * readMsgShow changes its items and writes it back to the cache.
     */
    private NotifyListRes mRes;
    private MessageCenterAdapter mAdapter;
    private ListView mLvMsgCenter;
    /**
     * Pixel height given to the empty-list placeholder, computed in initData.
     */
    private int mHeight;
    /**
     * Unread count shown to the bottom navigation through EtsUtils.setCenterMsgNum.
     */
    private int newMsgNum;


    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_center);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();

    }

    public void initView() {
        initTopBarView("", getString(R.string.str_msg_center), getString(R.string.str_msg_all_read));

        //调整ViewGroup的宽高
        mLayoutTopBarLeft.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp2Px(80), RelativeLayout.LayoutParams.MATCH_PARENT));
        // The right-hand container also gets a fixed 80dp width, is pinned to the parent's right
        // edge and fills the height, matching the left one.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutTopBarRight.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.width = DisplayUtils.dp2Px(80);
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        // The button is disabled only while the read request is built and sent. readMsgPost does
        // not wait for a reply, so the button is enabled again right away.
        mTvTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String BtnType) {
                //未读消息，点击事件才有效
                mTvTopBarRight.setEnabled(false);
                if(newMsgNum>0){
                    // Position -1 means every message, which readMsgPost sends as id "0".
                    readMsgPost(-1);
                }
                mTvTopBarRight.setEnabled(true);
            }
        });

        mLvMsgCenter = (ListView) findViewById(R.id.lv_msg_center);


        mData = new ArrayList<>();

        mAdapter = new MessageCenterAdapter(this, mData);
        mLvMsgCenter.setAdapter(mAdapter);

        mLvMsgCenter.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Guards against taps that arrive before data loads or after a refresh has
                    // shrunk the list.
                    if (mData == null || mData.size() == 0 || position >= mData.size()) {
                        FileLogUtils.i(LOG_TAG, "mData is null or position >= mData.size()");
                        return;
                    }

                    NotifyListBean notifyListBean = mData.get(position);
                    FileLogUtils.i(LOG_TAG, "onItemClick: " + notifyListBean.toString());

                    if (!mData.get(position).isRead()) {
                        // mark as read locally without waiting for the server reply
                        readMsgPost(position);
                    }

                    // The item's detail field is parsed as JSON. If parsing gives null, the screen
                    // stays open and only logs; a parse exception is caught and logged below.
                    NotifyDetailBean notifyDetailBean = JsonUtils.fromJson(notifyListBean.getDetail(), NotifyDetailBean.class);
                    if (notifyDetailBean != null) {
                        Intent intent = new Intent(MessageCenterAct.this, MainTabAct.class);
                        intent.putExtra("key_notify_action", notifyListBean.getAction());
                        intent.putExtra("key_notify_ecard_id", notifyDetailBean.getAccountId());


                        FileLogUtils.i(LOG_TAG, "action = " + notifyListBean.getAction() + ",accountId = " + notifyDetailBean.getAccountId());
                        // The intent names MainTabAct but is never started. It only carries the
                        // action and account id back to the caller under RESULT_MSG_CENTER_BACK.
                        setResult(EtsConstant.RESULT_MSG_CENTER_BACK, intent);

                        finish();


                    } else {
                        FileLogUtils.i(LOG_TAG, "NotifyDetailBean == null");
                    }
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "Exception" + e.getMessage());
                }
            }
        });


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.top_bar_background);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the same network fetch, which also stops the spinner on
                // success or error.
                getNetData();
            }
        });
    }

    public void initData() {
        // Placeholder so mRes is not null before the background load. The cache read that follows
        // may replace it with null.
        mRes = new NotifyListRes();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the cache off the UI thread. newMsgNum is taken from it only when a cache
                // exists.
                mRes = EtsUtils.getNotifyListData();
                if(mRes!=null){
                    newMsgNum = mRes.getNewCount();
                }

                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cached list is shown first, then the network fetch starts; both run
                        // on the UI thread in that order.
                        flushVIew(mRes);
                        getNetData();
                    }
                });

            }
        });

        // Example: on a 1920 px display at density 3, 45dp is 135 px. With a 72 px status bar, the
        // placeholder gets 1920 − 135 − 72 = 1713 px.
        mHeight = DisplayUtils.getDisplayHeight() - UIUtils.dip2px(45) - DisplayUtils.getSystemStatusBarHeight(this);
    }

    public void getNetData() {
        showLoadProgress();
        NotifyListRequest notifyListRequest = new NotifyListRequest(this);
        // Asks for page 0 with 100 entries, so at most the first 100 notifications are listed.
        notifyListRequest.setPageIndex(0);
        notifyListRequest.setPageSize(100);
        notifyListRequest.setStatus(0);
        notifyListRequest.setUiDataListener(new UIDataListener<NotifyListRes>() {
            @Override
            public void onSuccess(NotifyListRes data) {
                // data is used without a null check. The list and view updates are posted to the
                // UI thread, while the count, the cache and the event are set directly in the
                // callback.
                mRes = data;

                hidenLoadProgress(false);
                newMsgNum = data.getNewCount();
                EtsUtils.setNotifyListData(data);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flushVIew(mRes);
                        setEmptyView(mRes);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

                //通知下侧导航页面变化

                EtsUtils.setCenterMsgNum(newMsgNum);
                // Listeners such as the bottom navigation re-read the count stored just above.
                EventBus.getDefault().post(new CenterMsgChangedEvent());
            }

            @Override
            public void onError(String errorCode, String errormMessage) {
                // mRes keeps its previous value here, so the empty view follows the cached or
                // placeholder data.
                UIUtils.showShortToast(errormMessage);
                hidenLoadProgress(false);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setEmptyView(mRes);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        notifyListRequest.sendPostRequest();
    }

    public void flushVIew(NotifyListRes data) {
        // A non-null response must have a non-null list. Both branches clear mData first, so an
        // empty or null response leaves the list empty.
        if (data != null && data.getList().size() > 0) {
            mData.clear();
            mData.addAll(data.getList());
            mAdapter.notifyDataSetChanged();
        } else {
            mData.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A negative position marks everything read with id "0" and zeroes the count; otherwise the
     * tapped item's id is sent and the count drops by one. Any reply is ignored, and the local
     * state changes right after sending. Example: if the count is already 0 and an unread item is
     * tapped, it becomes −1 and is clamped back to 0.
     */
    public void readMsgPost(int position) {
        NotifyReadRequest notifyReadRequest = new NotifyReadRequest(this);
        if (position < 0) {
            notifyReadRequest.setId("0");
            newMsgNum = 0;
        } else {
            notifyReadRequest.setId(mData.get(position).getId());
            newMsgNum--;
        }
        notifyReadRequest.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {


            }

            @Override
            public void onError(String errorCode, String errormMessage) {

            }
        });

        notifyReadRequest.sendPostRequest();

        if (newMsgNum < 0) {
            newMsgNum = 0;
        }

        readMsgShow(position);
    }

    /**
     * Writes status 1 to the touched items, either all items or only the one at position, then
     * refreshes the adapter at once.
     */
    public void readMsgShow(int position) {
        if (position < 0) {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                mData.get(i).setStatus(1);
            }

        } else {
            mData.get(position).setStatus(1);
        }

        mAdapter.notifyDataSetChanged();


        //数据缓存起来
        if (mRes != null) {
            if (position < 0) {
                for (NotifyListBean notifyListBean : mRes.getList()) {
                    notifyListBean.setStatus(1);
                }
            } else {
                // Uses the same position in mRes's list, relying on mData having been filled from
                // mRes in flushVIew.
                mRes.getList().get(position).setStatus(1);
            }
            // Stores the adjusted count with the list so the next cached load starts from it.
            mRes.setNewCount(newMsgNum);
            EtsUtils.setNotifyListData(mRes);
        }


        //通知下侧导航页面变化

        EtsUtils.setCenterMsgNum(newMsgNum);
        // Posted even when mRes is null, so the bottom navigation still gets the new count.
        EventBus.getDefault().post(new CenterMsgChangedEvent());

    }

    /**
     * 设置空白下的占位
     */
    private void setEmptyView(NotifyListRes data) {
        // Swaps the whole adapter. An empty result shows a single placeholder of height mHeight,
        // and the next fetch with items puts mAdapter back.
        if (data != null && data.getList().size() > 0) {
            mLvMsgCenter.setAdapter(mAdapter);
        } else {
            mLvMsgCenter.setAdapter(new Empty2TaskAdapter(    mHeight));
        }
    }
}
