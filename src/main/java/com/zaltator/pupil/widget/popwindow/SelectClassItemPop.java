/*
 * A full-screen popup that lists classes plus a trailing cancel entry and reports the chosen class
 * to an OnSelectItemListener. setData copies the caller's list into mData, which the adapter
 * shares, appends the cancel entry and sizes the list. Opening fades the content in and then
 * slides the list up; closing by a background tap slides the list down, fades the content out and
 * only then dismisses. Choosing an item dismisses right away without animation, and the cancel
 * entry is never reported.
 */
package com.zaltator.pupil.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.request.classes.ClassBean;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectClassItemPop extends PopupWindow {
    /**
     * Root inflated from the layout, holding the list and the tappable content layer.
     */
    private View mPopuWindowView;
    private ListView mListView;

    /**
     * Same list instance the adapter holds, so setData edits it in place rather than replacing it.
     */
    private List<ClassBean> mData;
    private SelectClassItemAdapter mAdapter;
    private Activity mActivity;

    private OnSelectItemListener selectItemListener;
    private RelativeLayout mLayoutContent;


    public SelectClassItemPop(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }


    public void initView() {
        mPopuWindowView = UIUtils.getViewByLayoutId(R.layout.dlg_select_userinfo_item_pop);
        mListView = (ListView) mPopuWindowView.findViewById(R.id.lv);
        mLayoutContent = (RelativeLayout) mPopuWindowView.findViewById(R.id.pop_layout);//根据需求让想要加动画效果的view，实现动画效果
        mData = new ArrayList<>();
        mAdapter = new SelectClassItemAdapter(mData);
        mListView.setAdapter(mAdapter);
        setContentView(mPopuWindowView);
        // Fills the screen so a tap anywhere outside the list lands on mLayoutContent.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Window animation is replaced by null_anim so only the view animations below run.
        setAnimationStyle(R.anim.null_anim);
        //点击动画
        mLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Dismissal waits for the hide animation chain to finish; see hideViewAnimation.
                hideViewAnimation();//隐藏动画
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The last entry is always the cancel item added by setData, so it only closes the
                // popup.
                if (position != mData.size() - 1) {
                    if (selectItemListener != null) {
                        selectItemListener.onSelectItem(position, mData.get(position));
                    }
                }
            }
        });

    }

    public void setData(List<ClassBean> data) {
        // A null list is treated as empty, which still leaves the cancel entry as the only row.
        List<ClassBean> mTempData = new ArrayList<>();
        ClassBean cancelBean = new ClassBean();
        cancelBean.setId("0");
        cancelBean.setName("取消");
        if (data != null) {
            for (ClassBean itemBean : data) {
                mTempData.add(itemBean);
            }
        }
        mData.clear();
        mData.addAll(mTempData);
        // Cancel is appended after the classes so it always sits at the last position.
        mData.add(cancelBean);
        mAdapter.notifyDataSetChanged();
        //不超过5条按条数计算高度，超过则固定为5条的高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        // Rows are counted at 50dp each up to five, e.g. 3 classes plus cancel give 200dp; beyond
        // five the list stays at 250dp and scrolls.
        if (mData.size() <= 5) {
            lp.height = DisplayUtils.dp2Px(mData.size() * 50);
        } else {
            lp.height = DisplayUtils.dp2Px(250);

        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Calling show while already showing closes the popup with the animated hide instead.
        if (isShowing()) {
            hideViewAnimation();
        } else {
            super.showAtLocation(parent, gravity, x, y);
            showViewAnimation();
        }
    }

    /**
     * 显示动画效果
     */
    public void showViewAnimation() {
        // The list stays hidden while the content fades in so it can slide in afterwards.
        mListView.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);//透明度
        alphaAnimation.setDuration(100);
        // Fill-after keeps the content at full opacity once the 100ms fade ends.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //内部有一个可以滑动的动画
                mListView.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.pop_selecteitem_bottom2top_anim);
                anim.setDuration(400);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mListView.setAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mLayoutContent.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * 隐藏动画效果
     */
    public void hideViewAnimation() {
        // Reverse of the show sequence: a 400ms slide down, then a 200ms fade, then dismiss.
        final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.pop_selecteitem_top2bottom_anim);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mListView.setVisibility(View.GONE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);//透明度
                alphaAnimation.setDuration(200);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The popup closes only here, once both hide animations have completed.
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mLayoutContent.setAnimation(alphaAnimation);
                alphaAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The slide starts when the list is next drawn, as setAnimation schedules it rather than
        // starting it.
        mListView.setAnimation(animation);
    }

    /**
     * 设置监听
     *
     * @param onSelectItemListener
     */
    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        selectItemListener = onSelectItemListener;
    }

    public class SelectClassItemAdapter extends BaseAdapter {

        private List<ClassBean> mList;

        public SelectClassItemAdapter(List<ClassBean> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            // Views handed back by ListView reuse the holder stored in their tag, avoiding another
            // findViewById.
            if (convertView == null) {
                convertView = UIUtils.getViewByLayoutId(R.layout.item_selector_userinfo, parent);
                holder = new MyHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            holder.mTvTitle.setText(mList.get(position).getName());
            return convertView;
        }
    }

    /**
     * Caches the title view of one row so recycled rows can be rebound.
     */
    public class MyHolder {
        private View convertView;
        private TextView mTvTitle;

        public MyHolder(View convertView) {
            this.convertView = convertView;
            mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        }
    }

    public interface OnSelectItemListener {
        /**
         * Receives the list position and class of the selected row; never called for the cancel
         * entry.
         */
        void onSelectItem(int position, ClassBean itemBean);
    }
}
