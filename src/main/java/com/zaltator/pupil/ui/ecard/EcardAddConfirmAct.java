/*
 * Second step of adding an E card: shows the card details found by the earlier lookup step and
 * lets the user pick a class and confirm activation. onCreate reads the lookup result from the
 * intent and closes if it is missing. initData fills the texts and builds the class list, which
 * may also set chooseClassId. The confirm button checks that a class is chosen and asks in a
 * dialog, then confirmBind sends the stored account, hashed password and class id. On success this
 * same screen switches to its success layout and returns RESULT_OK to its caller.
 */
package com.zaltator.pupil.ui.ecard;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.resource.ResourceAddInfoRes;
import com.zaltator.pupil.request.resource.ResourceAddRequest;
import com.zaltator.pupil.request.resource.ResourceAddRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.List;
import java.util.Locale;

public class EcardAddConfirmAct extends BaseActivity {
    private TextView mTvRegion;
    private TextView mTvUserName;
    private TextView mTvActivateTime;
    private TextView mTvSuccessTime;
    private TextView mTvConfirm;
    private TextView mTvStart;
    private ImageView mIvBack;
    private ImageView mIvEcardRenew;
    private ImageView mIvTopBg;
    private FrameLayout mLayoutActivate;
    private LinearLayout mLayoutSuccess;
    private LinearLayout mLayoutClass;
    private ScrollView mScrollView;
    /**
     * Lookup result passed in by the previous screen. It carries the account and hashed password
     * that confirmBind sends again, plus the day count, expiry time, city and class list shown
     * here. It is never null once onCreate gets past its check.
     */
    private ResourceAddInfoRes resourceAddInfoRes;
    //选中的班级id
    private String chooseClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_add_confirm);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        SystemBarUtils.getInstance().setStatusBarFullMode(this);
        initIntent();
        // Without the lookup result nothing can be shown or sent, so the screen closes before any
        // view is looked up.
        if (resourceAddInfoRes == null) {
            FileLogUtils.i(LOG_TAG, "resourceAddInfoRes == null");
            finish();
            return;
        }
        initView();
        initData();
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key must match the one EcardAddInfoAct uses when it puts the result into the
            // bundle. A missing extra leaves the field null.
            resourceAddInfoRes = (ResourceAddInfoRes) intent.getSerializableExtra("key_resource_add_info_v2_res");
        }
    }

    private void initView() {
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvActivateTime = (TextView) findViewById(R.id.tv_activate_time);
        mTvSuccessTime = (TextView) findViewById(R.id.tv_success_time);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvStart = (TextView) findViewById(R.id.tv_start);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvEcardRenew = (ImageView) findViewById(R.id.iv_ecard_renew);
        mIvTopBg = (ImageView) findViewById(R.id.iv_top_bg);
        mLayoutActivate = (FrameLayout) findViewById(R.id.layout_activate);
        mLayoutSuccess = (LinearLayout) findViewById(R.id.layout_success);
        mLayoutClass = (LinearLayout) findViewById(R.id.layout_class);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);


        mTvConfirm.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                showConfirmDialog();
            }
        });

        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });

        mTvStart.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Opens the main tab screen from the success layout; this screen itself is not
                // finished here.
                Intent intent = new Intent(EcardAddConfirmAct.this, MainTabAct.class);
                startActivity(intent);
            }
        });
        // Sizes the header image to the full display width at a 375:240 width-to-height ratio,
        // using integer math in pixels. For example, width 1080 with dp2Px scaling by 3 gives 1080
        // * 720 / 1125 = 691. The params object is edited in place before the first layout pass.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvTopBg.getLayoutParams();
        params.width = DisplayUtils.getDisplayWidth();
        params.height = DisplayUtils.getDisplayWidth() * DisplayUtils.dp2Px(240) / DisplayUtils.dp2Px(375);


    }

    private void initData() {
        showRenewCard(resourceAddInfoRes.getAction());
        showCardTime(resourceAddInfoRes.getDay(), resourceAddInfoRes.getExpireTime());
        mTvRegion.setText(resourceAddInfoRes.getCityName());
        // EtsApplication.userInfo is read directly, so it must be set before this screen opens.
        mTvUserName.setText(EtsApplication.userInfo.getUserName());
        addClassView(resourceAddInfoRes.getClassList());
    }

    private void confirmBind() {
        // The progress indicator is hidden in both callbacks, so each outcome of the request
        // clears it.
        showLoadProgress();
        ResourceAddRequest req = new ResourceAddRequest(this);
        // The password sent is the already hashed value that the lookup step stored, not the text
        // the user typed.
        req.setAccount((resourceAddInfoRes.getAccount()));
        req.setMdPassword((resourceAddInfoRes.getPassword()));
        req.setClassId(chooseClassId);
        req.setUiDataListener(new UIDataListener<ResourceAddRes>() {
            @Override
            public void onSuccess(ResourceAddRes data) {
                hidenLoadProgress();

                showActivateSuccessView();
                // Tells EcardAddInfoAct to close too, so back from the success page does not return to the used card.
                setResult(RESULT_OK);
                EtsUtils.setMeTabFlushFlag(true);
                // Keeps the cached user region in step with the province and city the server
                // returns for the activated card.
                EtsApplication.userInfo.updateUserRegion(data.getProvinceName(), data.getProvinceId(), data.getCityName(), data.getCityId());

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                UIUtils.showShortToast("" + errorMessage);

            }
        });
        req.sendPostRequest();
    }

    /**
     * 展示激活确认弹框
     */
    private void showConfirmDialog() {
        // A class must be picked only when the list is non-empty. With one class, addClassView
        // preselects it. With none, chooseClassId stays null and the request goes out without a
        // class id. With several, the user has to tap one first.
        if (chooseClassId == null && resourceAddInfoRes.getClassList().size() != 0) {
            UIUtils.showShortToast("请选择你所在的班级");
            return;
        }
        // confirmBind runs only from the confirm button; the cancel button gets no listener.
        DialogUtils.showOkCancelNotCancelableDlg(EcardAddConfirmAct.this,
                getString(R.string.str_confirm_activate_tip),
                getString(R.string.str_btn_sure),
                getString(R.string.str_cancle), new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        confirmBind();
                    }
                }, null);
    }

    /**
     * 激活时长
     */
    private void showCardTime(int day, long expireTime) {
        // Locale.US keeps the day count in ASCII digits whatever the device language. expireTime
        // is a long, so multiplying it by 1000 before formatting cannot overflow an int.
        String cardTime =
                String.format(Locale.US, "激活E卡时长%d天，有效期延长至", day) +
                        DateUtils.formatDate((expireTime * 1000), "yyyy年MM月dd日");

        mTvActivateTime.setText(cardTime);
    }

    /**
     * 展示更新卡图标
     */
    private void showRenewCard(int action) {
        // Only action value 2 shows the renew icon; any other value hides it.
        if (action == 2) {
            mIvEcardRenew.setVisibility(View.VISIBLE);
        } else {
            mIvEcardRenew.setVisibility(View.GONE);
        }
    }

    /**
     * 展示激活成功页面
     */
    private void showActivateSuccessView() {
        // Switches this same screen to its success state. The activation form and the back arrow
        // are hidden, and the success block with the start button is shown.
        mIvTopBg.setBackgroundResource(R.mipmap.ic_add_ecard_success_top_bg);
        mLayoutActivate.setVisibility(View.GONE);
        mLayoutSuccess.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.GONE);

        showSuccessTime(resourceAddInfoRes.getDay(), resourceAddInfoRes.getExpireTime());

        // Resizes the header to a 375:343 ratio for the taller success background, computed the
        // same way as in initView.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvTopBg.getLayoutParams();
        params.width = DisplayUtils.getDisplayWidth();
        params.height = DisplayUtils.getDisplayWidth() * DisplayUtils.dp2Px(343) / DisplayUtils.dp2Px(375);
    }

    /**
     * 激活成功 时长显示
     */
    private void showSuccessTime(int day, long expireTime) {
        String cardTime;
        // Years are checked before months, so 365 gives 1年, 730 gives 2年, 90 gives 3个月 and 45
        // gives 45天. 360 is not a multiple of 365, so it becomes 12个月. A day count of 0 yields 0年.
        if (day % 365 == 0) {
            cardTime = day / 365 + "年";
        } else if (day % 30 == 0) {
            cardTime = day / 30 + "个月";
        } else {
            cardTime = day + "天";
        }
        cardTime = "激活时长：" + cardTime + "\n" + "有效期至：" + DateUtils.formatDate((expireTime * 1000), "yyyy-MM-dd");
        mTvSuccessTime.setText(cardTime);

    }

    /**
     * 添加班级条目布局
     */
    private void addClassView(List<ResourceAddInfoRes.ClassBean> classBeans) {
        // With several classes, each one becomes a tappable row that starts unselected, and
        // chooseClassId stays null until a row is tapped.
        if (classBeans.size() > 1) {
            for (int i = 0; i < classBeans.size(); i++) {
                // Each row gets its own selected and normal drawables, which its listener
                // captures. Bounds are set to 14dp because setCompoundDrawables draws with the
                // drawable's bounds, not its intrinsic size.
                final Drawable drawableSel = ContextCompat.getDrawable(this, R.mipmap.ic_class_sel);
                drawableSel.setBounds(0, 0, DisplayUtils.dp2Px(14), DisplayUtils.dp2Px(14));
                final Drawable drawableNor = ContextCompat.getDrawable(this, R.mipmap.ic_class_nor);
                drawableNor.setBounds(0, 0, DisplayUtils.dp2Px(14), DisplayUtils.dp2Px(14));
                final ResourceAddInfoRes.ClassBean classBean = classBeans.get(i);
                final TextView textView = new TextView(this);
                textView.setText(classBean.getTeacherName() + " | " + classBean.getClassName() + " | " + classBean.getSchoolName());
                textView.setTextColor(ContextCompat.getColor(this, R.color.color_c1));
                textView.setTextSize(12);
                textView.setMaxLines(1);
                textView.setPadding(DisplayUtils.dp2Px(10), 0, DisplayUtils.dp2Px(17), 0);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setBackgroundResource(R.drawable.shape_stroke_gray);
                textView.setGravity(Gravity.CENTER);
                textView.setCompoundDrawables(drawableNor, null, null, null);
                textView.setCompoundDrawablePadding(DisplayUtils.dp2Px(8));
                mLayoutClass.addView(textView);

                // addView gives the row LinearLayout params from the parent, which are then edited
                // in place. Each row is 50dp high, with 17dp side margins and 10dp below it, and
                // only the first row also gets a 50dp top margin.
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                textParams.height = DisplayUtils.dp2Px(50);
                if (i == 0) {
                    textParams.setMargins(DisplayUtils.dp2Px(17), DisplayUtils.dp2Px(50), DisplayUtils.dp2Px(17), DisplayUtils.dp2Px(10));
                } else {
                    textParams.setMargins(DisplayUtils.dp2Px(17), 0, DisplayUtils.dp2Px(17), DisplayUtils.dp2Px(10));
                }

                textView.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        chooseClassId = classBean.getId();
                        // Clears the highlight on every row, then highlights the tapped one, so
                        // one row looks selected at a time. Every child of mLayoutClass must be a
                        // TextView, or the cast throws.
                        for (int i = 0; i < mLayoutClass.getChildCount(); i++) {
                            TextView childLayout = (TextView) mLayoutClass.getChildAt(i);
                            childLayout.setBackgroundResource(R.drawable.shape_stroke_gray);
                            childLayout.setCompoundDrawables(drawableNor, null, null, null);
                            childLayout.setTextColor(ContextCompat.getColor(EcardAddConfirmAct.this, R.color.color_c1));
                        }
                        textView.setBackgroundResource(R.drawable.shape_solid_fff3d7_10);
                        textView.setCompoundDrawables(drawableSel, null, null, null);
                        textView.setTextColor(ContextCompat.getColor(EcardAddConfirmAct.this, R.color.color_choose_class));
                    }
                });
            }
        } else if (classBeans.size() == 1) {
            // A single class is chosen automatically and drawn already highlighted, with no click
            // listener, so the confirm check passes without a tap.
            chooseClassId = classBeans.get(0).getId();
            final ResourceAddInfoRes.ClassBean bean = classBeans.get(0);
            TextView textView = new TextView(this);
            textView.setText(bean.getTeacherName() + " | " + bean.getClassName() + " | " + bean.getSchoolName());
            textView.setTextColor(ContextCompat.getColor(this, R.color.color_choose_class));
            textView.setTextSize(12);
            textView.setMaxLines(1);
            textView.setPadding(DisplayUtils.dp2Px(10), 0, DisplayUtils.dp2Px(17), 0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setBackgroundResource(R.drawable.shape_solid_fff3d7_10);
            textView.setGravity(Gravity.CENTER);
            mLayoutClass.addView(textView);

            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textParams.height = DisplayUtils.dp2Px(50);
            // The lone row has no bottom margin, unlike the rows in the multi-class case.
            textParams.setMargins(DisplayUtils.dp2Px(17), DisplayUtils.dp2Px(50), DisplayUtils.dp2Px(17), 0);

        } else {
            // An empty list hides the whole scroll area, leaving no class to pick.
            mScrollView.setVisibility(View.GONE);
        }
    }
}
