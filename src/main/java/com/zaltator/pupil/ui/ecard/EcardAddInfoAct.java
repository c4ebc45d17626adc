/*
 * First step of adding an E card: the user enters a card account and password. The code checks
 * that both are non-empty, hashes the password together with the account and sends a lookup
 * request. On success, the response, with the account and hashed password added, goes to
 * EcardAddConfirmAct, which is started for a result. Any non-zero result from that screen is
 * passed on to this screen's caller, and this screen closes. Some error codes open dialogs or
 * close the screen, and a layout listener hides the card info block while the visible window is
 * much shorter than the root view.
 */
package com.zaltator.pupil.ui.ecard;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.resource.ResourceAddInfoRequest;
import com.zaltator.pupil.request.resource.ResourceAddInfoRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EncryptionUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.utils.VersionUtils;

public class EcardAddInfoAct extends BaseActivity {
    private EditText mEtAccount;
    private EditText mEtPassword;
    private TextView mTvAddCard;
    private FrameLayout mRlRootView;
    private TextView mTvCardInfo;
    private ImageView mIvCardImg;
    private TextView mTvActivate;
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_add_info);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        SystemBarUtils.getInstance().setStatusBarFullMode(this);
        initView();
    }

    private void initView() {
        mEtAccount = (EditText) findViewById(R.id.et_user_account);
        mEtPassword = (EditText) findViewById(R.id.et_user_password);
        mTvAddCard = (TextView) findViewById(R.id.tv_add_E_card);
        mTvAddCard.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                addCard();
            }
        });
        mRlRootView = (FrameLayout) findViewById(R.id.rl_root_view);
        mTvCardInfo = (TextView) findViewById(R.id.tv_e_card_info);
        mIvCardImg = (ImageView) findViewById(R.id.iv_e_card_img);
        mTvActivate = (TextView) findViewById(R.id.tv_activate);
        mIvBack = (ImageView) findViewById(R.id.iv_back);

        // Runs on every layout change and compares the bottom of the visible frame with the root
        // view height. A gap over one third is treated as the keyboard being open. For example,
        // root 1920 and bottom 1100 give 820 > 640, so the info text, card image and activate text
        // are hidden. They are shown again once the gap shrinks.
        mRlRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = getWindow().getDecorView().getRootView()
                                .getHeight();
                        int heightDifference = screenHeight - r.bottom;
                        if (heightDifference > screenHeight / 3) {
                            //隐藏
                            mTvCardInfo.setVisibility(View.GONE);
                            mIvCardImg.setVisibility(View.GONE);
                            mTvActivate.setVisibility(View.GONE);
                        } else {
                            //显示
                            mTvCardInfo.setVisibility(View.VISIBLE);
                            mIvCardImg.setVisibility(View.VISIBLE);
                            mTvActivate.setVisibility(View.VISIBLE);
                        }
                    }
                });

        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });
        // Uses the same full-width 375:240 header sizing as the confirm screen.
        ImageView ivTopBg = (ImageView) findViewById(R.id.iv_top_bg);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivTopBg.getLayoutParams();
        params.width = DisplayUtils.getDisplayWidth();
        params.height = DisplayUtils.getDisplayWidth() * DisplayUtils.dp2Px(240) / DisplayUtils.dp2Px(375);

    }

    /**
     * 点击添加卡
     */
    private void addCard() {
        // Both inputs are trimmed before the empty check, so whitespace-only input is rejected and
        // surrounding spaces are never sent.
        final String cardAccount = mEtAccount.getText().toString().trim();
        if (StringUtils.strEmpty(cardAccount)) {
            UIUtils.showShortToast("E卡账号不能为空");
            return;
        }
        String cardPassword = mEtPassword.getText().toString().trim();
        if (StringUtils.strEmpty(cardPassword)) {
            UIUtils.showShortToast("E卡密码不能为空");
            return;
        }
        addCardInfo(cardAccount, cardPassword);
    }

    /**
     * 添加E卡账号
     */
    private void addCardInfo(final String cardAccount, final String cardPassword) {
        showLoadProgress();
        FileLogUtils.i(LOG_TAG, "addCardInfo");
        // The password concatenated with the account is hashed and lowercased, then cut to
        // characters 8 through 23, 16 characters in all. The digest string must be at least 24
        // characters long, or substring throws. Only this value is sent as the password, and the
        // confirm screen reuses it.
        final String md5mid16 = EncryptionUtils.md5(cardPassword + cardAccount).toLowerCase().substring(8, 24);
        ResourceAddInfoRequest resourceAddInfoRequest = new ResourceAddInfoRequest(this);
        resourceAddInfoRequest.setAccount(cardAccount);
        resourceAddInfoRequest.setMdPassword(md5mid16);
        resourceAddInfoRequest.setUiDataListener(new UIDataListener<ResourceAddInfoRes>() {
            @Override
            public void onSuccess(ResourceAddInfoRes data) {
                hidenLoadProgress();
                Intent intent = new Intent(EcardAddInfoAct.this, EcardAddConfirmAct.class);
                Bundle bundle = new Bundle();
                // The account and hashed password are stored on the response so that the confirm
                // screen can send them again in its own request without asking the user.
                data.setAccount(cardAccount);
                data.setPassword(md5mid16);
                // The key must match the one EcardAddConfirmAct.initIntent reads.
                bundle.putSerializable("key_resource_add_info_v2_res", data);
                intent.putExtras(bundle);
                // Uses request code 0; onActivityResult does not check the request code.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                // Code 40006 sets EtsConstant.RESULT_ECARD_ADD_HAS as the result and closes the
                // screen, so the caller sees this case. Codes 40025 and 40026 open dialogs and
                // keep the screen open.
                if (TextUtils.equals("40006", errorCode)) {
                    UIUtils.showShortToast("" + errorMessage);
                    setResult(EtsConstant.RESULT_ECARD_ADD_HAS);
                    finish();
                } else if (TextUtils.equals("40025", errorCode)) {
                    openEtsMiddleDialog();
                } else if (TextUtils.equals("40026", errorCode)) {
                    //已激活其他地区的E卡,不能再激活本地区的E卡
                    openRefuseActivationDialog();
                } else {
                    UIUtils.showShortToast("" + errorMessage);
                }
            }
        });
        resourceAddInfoRequest.sendPostRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogUtils.i(LOG_TAG, "onActivityResult  requestCode==" + requestCode + "  resultCode==" + resultCode);
        // RESULT_CANCELED is 0, so a plain back from the confirm screen keeps this screen open.
        // RESULT_OK after activation is forwarded to the caller and closes this screen too.
        if (resultCode != 0) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * 中学e卡
     */
    private void openEtsMiddleDialog() {
        // Checked once when the dialog opens and captured for the button, so the button label and
        // the action it takes always agree.
        final boolean isEtsSecondary = VersionUtils.checkEtsSecondaryExist();
        String strConfirm;
        if (isEtsSecondary) {
            strConfirm = "前往E听说中学";
        } else {
            strConfirm = "下载E听说中学";
        }
        DialogUtils.showOkDialog(EcardAddInfoAct.this, "你输入的是E听说中学E卡哦，请使用E听说中学激活", strConfirm,
                new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        if (isEtsSecondary) {
                            VersionUtils.goToEtsSecondary(EcardAddInfoAct.this);
                        } else {
                            VersionUtils.goToMarket(EcardAddInfoAct.this);
                        }
                    }
                }, null);
    }

    /**
     * 已激活其他地区E卡时的拒绝弹框
     */
    private void openRefuseActivationDialog() {
        // The city comes from the cached user info, and the phone number is appended after a
        // newline. The dialog's single button has no listener.
        String message = String.format("你已经激活%s地区的E卡，不能同时激活两个地区的学习资源，如有疑问请咨询客服电话：\n", EtsApplication.userInfo.getUserCityName())
                + EtsUtils.getCustomerServicePhone();
        DialogUtils.showOkNotCancelDialog(this, message, "我知道了", null);
    }
}
