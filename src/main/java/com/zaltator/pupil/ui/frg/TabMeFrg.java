/*
 * Builds the "me" tab: it inflates the tab layout, binds the profile card and menu rows, wires
 * their clicks to other screens, and fills the card from the static EtsApplication.userInfo.
 * initView must run before initData or updateUIData, because both read view fields that only
 * initView sets. initView also calls initListener once all views are found. Whenever the tab
 * becomes visible, onResume and onHiddenChanged choose between asking the host MainTabAct to
 * update user info and simply redrawing from cached data. mReloadUserInfoOnResume carries a
 * member-center visit over to the next onResume.
 */
package com.zaltator.pupil.ui.frg;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.ui.ecard.EcardAddInfoAct;
import com.zaltator.pupil.ui.main.BaseFragment;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.ui.me.PreSetupAct;
import com.zaltator.pupil.ui.me.UserFeed2Act;
import com.zaltator.pupil.ui.me.UserFeedbackAct;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.utils.VersionUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.zaltator.pupil.widget.LineProgressAnim;
import com.zaltator.pupil.widget.NewScrollView;

/**
 * 功能：我tab界面
 */
public class TabMeFrg extends BaseFragment {

    // 个人信息布局
    private RelativeLayout mLayoutMeCard;
    /**
     * Experience bar for the current level, filled at the end of updateUIData from four userInfo
     * values.
     */
    private LineProgressAnim mLineProgress;
    private CircleImageView mCivUserHead;
    private TextView mTvUserName;
    private ImageView mIvIconMember;
    private TextView mTvMemberLevel;
    /**
     * Open-membership button, shown for vip 0, for any vip other than 0 or 1, and for vip 1 when
     * an e-card expiry day count is available.
     */
    private TextView mTvOpenMember;
    /**
     * Membership state label; for members with a known expiry count, updateUIData replaces the
     * plain text with an HTML days-left message.
     */
    private TextView mTvMemberState;

    // 会员中心
    private RelativeLayout mLayoutMember;
    // 学习卡激活
    private RelativeLayout mLayoutActivate;
    // 邀请同学使用
    private RelativeLayout mLayoutInvite;
    /**
     * Row that launches a separate app if it is installed, or otherwise the app market.
     */
    private RelativeLayout mLayoutSecondary;
    // 意见反馈
    private RelativeLayout mLayoutSuggestion;

    private RelativeLayout mLayoutSetting;
    /**
     * Set by the member-center click and cleared in onResume just before act.updateUserInfo runs,
     * so each visit causes one reload; onHiddenChanged neither reads nor clears it.
     */
    private boolean mReloadUserInfoOnResume;
    /**
     * Top bar whose alpha follows the scroll position of mScrollView.
     */
    private FrameLayout mLayoutTopBar;
    private NewScrollView mScrollView;

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_tab_me);
    }

    @Override
    public void initView() {
        mScrollView = (NewScrollView)mRootView.findViewById(R.id.scorllview);
        // 个人信息
        mCivUserHead = (CircleImageView) mRootView.findViewById(R.id.civ_userhead);
        mLineProgress = (LineProgressAnim) mRootView.findViewById(R.id.line_progress);
        mIvIconMember = (ImageView) mRootView.findViewById(R.id.iv_icon_member);
        mTvUserName = (TextView) mRootView.findViewById(R.id.tv_username);
        mTvMemberLevel = (TextView) mRootView.findViewById(R.id.tv_level);
        mTvOpenMember = (TextView) mRootView.findViewById(R.id.tv_open_membership);
        mTvMemberState = (TextView) mRootView.findViewById(R.id.tv_member_state);

        // 布局
        mLayoutMeCard = (RelativeLayout) mRootView.findViewById(R.id.layout_me_card);
        mLayoutMember = (RelativeLayout) mRootView.findViewById(R.id.layout_member_center);
        mLayoutActivate = (RelativeLayout) mRootView.findViewById(R.id.layout_ecard_activate);
        mLayoutInvite = (RelativeLayout) mRootView.findViewById(R.id.layout_invite_classmates);
        mLayoutSecondary = (RelativeLayout) mRootView.findViewById(R.id.layout_ets_secondary);
        mLayoutSuggestion = (RelativeLayout) mRootView.findViewById(R.id.layout_suggestions);
        mLayoutTopBar = (FrameLayout) mRootView.findViewById(R.id.layout_topbar);
        mLayoutSetting = (RelativeLayout) mRootView.findViewById(R.id.layout_setting);
        // Listeners are attached only after every layout field is assigned, because initListener
        // dereferences them directly.
        initListener();
        mScrollView.setScrollListener(new NewScrollView.OnScrollListener() {
            @Override
            public void onScrollY(int scrollY) {
                // Alpha rises linearly over the first 200 scroll units and then stays opaque:
                // scrollY 50 gives 0.25, 100 gives 0.5, and 200 or more gives 1.
                if (scrollY < 200) {
                    float alpah = scrollY / 200.0f;
                    mLayoutTopBar.setAlpha(alpah);
                } else {
                    mLayoutTopBar.setAlpha(1);
                }
            }
        });

        // The card is the display width minus 14dp, and its height keeps a 362:152 ratio. For
        // example, on a 1080px screen where 14dp is 28px, width is 1052 and height is 1052*304/724
        // = 441 after integer division.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayoutMeCard.getLayoutParams();
        params.width = (DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(14));
        params.height = (params.width * DisplayUtils.dp2Px(152)) / DisplayUtils.dp2Px(362);

    }

    /**
     * Each handler disables its view while it starts the action and re-enables it afterwards.
     */
    private void initListener() {
        // 个人信息卡片点击事件
        mLayoutMeCard.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutMeCard.setEnabled(false);
                // The cast assumes the hosting context is a MainTabAct; any other host throws
                // ClassCastException here.
                MainTabAct act = (MainTabAct)getContext();
                act.jumpEditUserInfo();
                mLayoutMeCard.setEnabled(true);
            }
        });

        // 开通会员点击事件
        mTvOpenMember.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mTvOpenMember.setEnabled(false);
                MainTabAct act = (MainTabAct)getContext();
                // Opens the same screen as the member-center row, but this handler does not set
                // mReloadUserInfoOnResume.
                act.jumpMemberCenterAct();
                mTvOpenMember.setEnabled(true);
            }
        });

        mLayoutSetting.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutSetting.setEnabled(false);
                jumSettingAct();
                mLayoutSetting.setEnabled(true);
            }
        });

        // 会员中心
        mLayoutMember.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutMember.setEnabled(false);
                MainTabAct act = (MainTabAct)getContext();
                act.jumpMemberCenterAct();
                // On return from the member center, the host is asked to reload user info so that a
                // membership change can be shown.
                mReloadUserInfoOnResume = true;
                mLayoutMember.setEnabled(true);
            }
        });

        // 学习卡激活
        mLayoutActivate.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutActivate.setEnabled(false);
                // The e-card activation screen is started directly from the fragment rather than
                // through MainTabAct.
                startActivity(new Intent(getContext(), EcardAddInfoAct.class));
                mLayoutActivate.setEnabled(true);
            }
        });

        // 邀请同学使用
        mLayoutInvite.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutInvite.setEnabled(false);
                // This handler only writes a log entry.
                FileLogUtils.i(TabMeFrg.this.LOG_TAG, "邀请同学使用");
                mLayoutInvite.setEnabled(true);
            }
        });

        mLayoutSecondary.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutSecondary.setEnabled(false);
                jumpEtsSecondard();
                mLayoutSecondary.setEnabled(true);
            }
        });

        // 意见反馈
        mLayoutSuggestion.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutSuggestion.setEnabled(false);
                jumpFeedBackAct();
                mLayoutSuggestion.setEnabled(true);
            }
        });

    }

    @Override
    public void initData() {
        // The first render uses the cached userInfo with no refresh request.
        updateUIData();
    }

    /**
     * 根据会员信息更新ui
     */
    public void updateUIData() {
        // 初始化个人信息
        mCivUserHead.setAvatarUrl(EtsApplication.userInfo.getUserCoverLink(), R.mipmap.ic_member_head_green);
        mTvUserName.setText(EtsApplication.userInfo.getUserName());
        // vip 0 shows "not upgraded" and hides the member icon with INVISIBLE, so its space is
        // kept. vip 1 shows "upgraded" and removes the open button with GONE. Any other value is
        // treated as expired and uses the a3 state color.
        int vip = EtsApplication.userInfo.getUserVip();
        if (vip == 0) {
            mTvUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c1));
            mIvIconMember.setVisibility(View.INVISIBLE);
            mTvOpenMember.setVisibility(View.VISIBLE);
            mLayoutMeCard.setBackgroundResource(R.mipmap.ic_me_nonmember_bg);// 未开通会员
            mTvMemberState.setText("未升级");
            mTvMemberState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c1));
        } else if (vip == 1) {
            mTvUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_membership));// 会员名字颜色;
            mIvIconMember.setVisibility(View.VISIBLE);
            mIvIconMember.setBackgroundResource(R.mipmap.ic_me_member);
            mTvOpenMember.setVisibility(View.GONE);
            mLayoutMeCard.setBackgroundResource(R.mipmap.ic_me_member_bg);// 已开通会员
            mTvMemberState.setText("已升级");
            mTvMemberState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c1));
        } else {
            mTvUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c1));
            mIvIconMember.setVisibility(View.VISIBLE);
            mIvIconMember.setBackgroundResource(R.mipmap.ic_me_nonmember);
            mTvOpenMember.setVisibility(View.VISIBLE);
            mLayoutMeCard.setBackgroundResource(R.mipmap.ic_me_nonmember_bg);// 会员已过期
            mTvMemberState.setText("已过期");
            mTvMemberState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_a3));
        }
        mTvMemberLevel.setText("Lv" + EtsApplication.userInfo.getUserLevel()); // 设置用户等级

        // Only for vip 1 with a non-empty day count: a value of "5" makes the label read that five
        // days remain, with the 5 in #FF6268, and it brings back the open button that the vip 1
        // branch hid.
        String date = EtsUtils.getEcardExpiredDay();
        if (vip == 1 && !TextUtils.isEmpty(date)) {
            String memberState = String.format("还有<font color='#FF6268'>%s</font>天到期", date);
            mTvMemberState.setText(Html.fromHtml(memberState));// 过期天数
            mTvOpenMember.setVisibility(View.VISIBLE);
        }

        // Arguments go in this order: current level max exp, current level exp, level-up exp, then
        // the user's total exp.
        mLineProgress.setProgWithText(
                EtsApplication.userInfo.getCurrentLevelMaxExp(),
                EtsApplication.userInfo.getCurrentLevelExp(),
                EtsApplication.userInfo.getLevelUpExp(),
                EtsApplication.userInfo.getUserExp());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tab fragment hidden by the host still receives onResume, so this check stops a hidden
        // tab from refreshing.
        if (!isHidden()) {
            MainTabAct act = (MainTabAct)getActivity();
            boolean meFlushPersonData = EtsUtils.getMeTabFlushFlag();
            // The persisted flush flag or the member-center flag makes the host update user info;
            // otherwise the card is redrawn from cached data. This method never clears the flush
            // flag.
            if (meFlushPersonData || mReloadUserInfoOnResume) {
                mReloadUserInfoOnResume = false;
                // Reaching this branch assumes the activity is a MainTabAct, as in the click
                // handlers.
                act.updateUserInfo();
            }else{
                updateUIData();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden() after super matches the hidden argument, so this runs only when the tab is
        // shown. Unlike onResume, it ignores mReloadUserInfoOnResume.
        if (!isHidden()) {
            MainTabAct act = (MainTabAct)getActivity();
            boolean meFlushPersonData = EtsUtils.getMeTabFlushFlag();
            if (meFlushPersonData) {
                act.updateUserInfo();
            }else{
                updateUIData();
            }
        }
    }

    public void jumpFeedBackAct() {
        // Android 5.0 (API 21) and later get UserFeedbackAct; older releases get UserFeed2Act.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Intent intent = new Intent(getContext(), UserFeedbackAct.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getContext(), UserFeed2Act.class);
            startActivity(intent);
        }
    }

    public void jumSettingAct() {
        Intent intent = new Intent(getContext(), PreSetupAct.class);
        // Started for a result with request code 0.
        startActivityForResult(intent,0);
    }

    private void jumpEtsSecondard() {
        // VersionUtils decides whether the other app exists; if it does not, the market is opened
        // with the same context.
        if(VersionUtils.checkEtsSecondaryExist()){
            VersionUtils.goToEtsSecondary(getContext());
        }else{
            VersionUtils.goToMarket(getContext());
        }
    }
}
