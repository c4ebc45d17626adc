/*
 * Shows the launch screen: a logo animation plays, then logged-in users are sent on to the start
 * screen after a timed delay and everyone else gets register and login buttons. When the screen is
 * the task root, it also sets config flags, requests the system config and, if the server's
 * privacy version is newer than the stored one, opens a privacy tip screen for a result. The two
 * jump flags settle the race between the timed jump and the privacy screen: whichever happens
 * first blocks the other. Every delayed step is posted on mHandler, so initData must run before
 * anything is posted.
 */
package com.zaltator.pupil.ui.main;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.bean.SystemConfigBean;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.system.SystemConfigRequest;
import com.zaltator.pupil.ui.loginregister.LoginActivity;
import com.zaltator.pupil.ui.loginregister.RegisterActivity;
import com.zaltator.pupil.ui.loginregister.UserPrivacyTipAct;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.LocationUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.utils.SystemInfoUtils;

/**
 * 启动页
 */

public class SplashScreenActivity extends BaseSimpleAct {

    /**
     * Logo view that playLogoAnim moves down and shrinks.
     */
    private ImageView mIvLogo;
    /**
     * Its drawable must be an AnimationDrawable, or the cast in playCatoon fails.
     */
    private ImageView mIvCatoon;
    /**
     * Shown only on the logged-in path by playText; its drawable must also be an
     * AnimationDrawable.
     */
    private ImageView mIvText;
    /**
     * Created in initData; onCreate's location post uses it, so initData has to run first.
     */
    private Handler mHandler;

    private TextView mTvRegister;
    private TextView mTvLogin;

    /**
     * Set when the timed jump to the start screen fires; judgePrivacyVersion reads it and then
     * skips the privacy screen.
     */
    private boolean isJumpStartAct =false;
    /**
     * Set when the privacy screen opens; the timed jump reads it and stands down, leaving
     * navigation to onActivityResult.
     */
    private boolean isJumpPrivacyAct =false;
    /**
     * Server privacy version as text; it is stored locally only after the user agrees.
     */
    private String mPrivacyVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash_screen);
        initView();
        initData();

        FileLogUtils.i(LOG_TAG,"systemInfo = " + SystemInfoUtils.getAppInfo(this)
                + "\r\ngetBaseFold APP_BASE_USER_DIR = " + FileDirUtils.APP_BASE_USER_DIR
                + "\r\nHAS_LOG = 7"
                + "\r\nOPEN_TC_AGENT = 1"
                + "\r\nHOST_IP = " + SystemConstant.HOST_IP);

        // When the splash is not the root of its task, it finishes at once, before any config,
        // privacy or location work, so the existing task shows instead.
        if (!isTaskRoot()){
            FileLogUtils.i(LOG_TAG,"the activity is not taskroot,finish.");
            finish();
        } else {
            //用户投诉
            EtsUtils.setConfigUserComplain("1");
            //政策控制
            EtsUtils.setConfigPolicyControl("1");
            //实名验证
            EtsUtils.setConfigNameValidate("1");
            // Name reminder is the only flag set to "0" here; the other five are "1".
            EtsUtils.setConfigNameRemind("0");
            //评语
            EtsUtils.setConfigEduComment("1");

            EtsUtils.setConfigUpdateNewMethod("1");

            // The request runs asynchronously, so its callback may reach judgePrivacyVersion
            // before or after the timed jump.
            getSystemConfigInfo();

            // Location starts 2000 ms after creation; onDestroy's clearing of mHandler drops this
            // post if the splash closes first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLocation();
                }
            }, 2000);
        }
    }

    public void initView() {

        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mIvCatoon = (ImageView) findViewById(R.id.iv_login_catoon);
        mIvText = (ImageView) findViewById(R.id.iv_login_text);

        mTvRegister = (TextView) findViewById(R.id.tv_register);
        mTvLogin = (TextView) findViewById(R.id.tv_login);

        mTvRegister.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                userRegister();
            }
        });
        mTvLogin.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                userLogin();
            }
        });

    }


    private void initData() {
        // The callback returns false and nothing here sends messages; the handler only runs posted
        // Runnables.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });


        if (EtsApplication.userInfo.isLogined()) {
            // 已经登录过
            playHaveLogin();
            // The 2600 ms delay lets the logo animation (300 ms offset plus 1000 ms) finish and
            // the cartoon started at 1300 ms play before leaving.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the privacy screen is already open, nothing happens here, and
                    // onActivityResult does the jump after agreement.
                    if (!isJumpPrivacyAct){
                        isJumpStartAct =true;
                        Intent intent = EtsUtils.getStartIntent(SplashScreenActivity.this);
                        startActivity(intent);

                        SplashScreenActivity.this.finish();
                    }
                }
            }, 2600);
        } else {
            // 还没登录过
            playFirstLogin();
        }
    }

    public void startLocation(){
        LocationUtils.getInstance().startLocation(this);
    }

    public void getSystemConfigInfo() {
        FileLogUtils.i(LOG_TAG, "getSystemConfigInfo 0");
        SystemConfigRequest systemConfigRequest = new SystemConfigRequest(this);
        systemConfigRequest.setUiDataListener(new UIDataListener<SystemConfigBean>() {
            @Override
            public void onSuccess(SystemConfigBean data) {
                FileLogUtils.i(LOG_TAG, "getSystemConfigInfo 1");
                EtsUtils.setSystemConfigBeanInfo(data);

                FileLogUtils.i(LOG_TAG, "getSystemConfigInfo 2");

                if (data != null){
                    mPrivacyVersion = data.getMobilePrivacyVersion();
                    judgePrivacyVersion();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });

        systemConfigRequest.sendPostRequest();
    }

    public void judgePrivacyVersion(){
        String local_version = EtsUtils.getPrivacyVersion();
        // Both versions are compared as ints, e.g. local "2" and net "3" opens the tip, while net
        // "3" and local "3" does not.
        int net_version = StringUtils.parseInt(mPrivacyVersion);
        int local_version_int = StringUtils.parseInt(local_version);
        FileLogUtils.i(LOG_TAG, "judgePrivacyVersion [ local = " + local_version
                + " , net = " + mPrivacyVersion +"]");

        // The net version must be positive, so a missing config value never triggers the tip.
        if (net_version > 0 && net_version > local_version_int) {
            FileLogUtils.i(LOG_TAG, "judgePrivacyVersion isJumpStartAct = " + isJumpStartAct);
            // If the timed jump already fired, the tip is skipped this launch; the stored version
            // is unchanged, so the check repeats next launch.
            if (!isJumpStartAct) {
                isJumpPrivacyAct =true;
                Intent intent = new Intent(this, UserPrivacyTipAct.class);
                // onActivityResult checks only the result code, not this request code 0.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FileLogUtils.i(LOG_TAG, "onActivityResult mPrivacyVersion = " + mPrivacyVersion);
        // 用户同意隐私政策
        if (resultCode == EtsConstant.RESULT_PRIVACY_AGREE){
            // Storing the net version here is what stops the tip from showing again for the same
            // version.
            EtsUtils.setPricacyVersion(mPrivacyVersion);
            // The timed jump stood down because isJumpPrivacyAct was set, so a logged-in user is
            // sent on from here.
            if (EtsApplication.userInfo.isLogined()) {
                Intent intent = EtsUtils.getStartIntent(this);
                startActivity(intent);
                SplashScreenActivity.this.finish();
            } else {
                // The buttons may already be showing from playFirstLogin; playCatoon restarts the
                // cartoon from its first frame.
                playCatoon();
                playLoginBtn();
            }
        }else {
            // Any result other than agreement closes the splash.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A splash that closes early, by back or as a second launch, leaves no timed jump behind.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 第一次登录的时候的动画
     */
    private void playFirstLogin() {

        // Logo movement starts after its 300 ms offset and lasts 1000 ms.
        playLogoAnim();

        // 1300 ms matches the end of the logo animation.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCatoon();
                playLoginBtn();
            }
        }, 1300);
    }

    /**
     * 已经登陆过的时候的动画
     */
    private void playHaveLogin() {
        playLogoAnim();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCatoon();
                // Logged-in users see the text animation instead of the buttons.
                playText();
            }
        }, 1300);
    }

    /**
     * 播放logo动画
     */
    private void playLogoAnim() {

        AnimationSet animationSet = new AnimationSet(true);
        // Fill-after keeps the logo at its final position and size once the animation ends.
        animationSet.setFillAfter(true);

        // Example: if the display height is 1920 px and dp2Px(365) gives 1095 px, the logo moves
        // down (1920 - 1095) * 1.66 = 1369.5 px.
        float translateY = (DisplayUtils.getDisplayHeight() - DisplayUtils.dp2Px(365)) * 1.66f;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, translateY);
        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(new DecelerateInterpolator(1.5f));

        // Shrinks to 60% about the view's own centre, so the logo stays centred while it moves.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.6f, 1, 0.6f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setStartOffset(300);

        mIvLogo.startAnimation(animationSet);
    }

    /**
     * 播放登录按钮的动画
     */
    private void playLoginBtn() {
        // Both buttons are made visible first; fill-after then leaves them at full alpha in their
        // final place.
        mTvRegister.setVisibility(View.VISIBLE);
        mTvLogin.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);

        // Slides each button up from 10 dp below its layout position.
        TranslateAnimation transAnimation = new TranslateAnimation(0, 0
                , DisplayUtils.dp2Px(10), 0);
        transAnimation.setDuration(1000);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);

        animationSet.addAnimation(transAnimation);
        animationSet.addAnimation(alphaAnimation);

        // Both buttons share one set, so they fade and slide in together.
        mTvRegister.startAnimation(animationSet);
        mTvLogin.startAnimation(animationSet);
    }

    /**
     * 播放卡通动画
     */
    private void playCatoon() {
        mIvCatoon.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) mIvCatoon.getDrawable();
        // start() alone would not reset a running animation; stopping first makes a second call,
        // as from onActivityResult, replay from the first frame.
        if (anim.isRunning()) {
            anim.stop();
        }
        anim.start();
    }

    /**
     * 播放文字动画
     */
    private void playText() {
        mIvText.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) mIvText.getDrawable();
        if (anim.isRunning()) {
            anim.stop();
        }
        anim.start();
    }

    private void userRegister(){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        // Finishing means back from the register screen does not return to the splash.
        finish();
    }

    private void userLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing means back from the login screen does not return to the splash.
        finish();
    }

}
