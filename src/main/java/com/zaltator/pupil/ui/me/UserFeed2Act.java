/*
 * Collects a user's feedback text and contact field, then sends them together with the app's
 * zipped file log. onCreate writes device and resource information into the log and closes it. The
 * submit button zips the log and uploads it, and each success callback in the chain starts the
 * next FeedbackSubmitRequest post. A progress indicator spans the chain; each failure hides it and
 * offers a dialog whose button retries the step that failed. A global-layout listener scrolls the
 * form so the focused field stays above the soft keyboard.
 */
package com.zaltator.pupil.ui.me;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.FeedbackSubmitRequest;
import com.zaltator.pupil.request.point.pointbase.UploadFileRes;
import com.zaltator.pupil.request.uploadfile.UploadFileHelper;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.SystemInfoUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.utils.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户反馈Activity
 */

public class UserFeed2Act extends BaseActivity {

    private EditText mEtFeedBackContent;
    private EditText mEtQQCode;
    private ScrollView layoutScrollView;
    /**
     * Kept in a field so the final success handler can delete the same zip that was uploaded.
     */
    private String zipFilePath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_feed2);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        int resId = EtsUtils.getResCurrId();
        // Writes system information, with the current resource id and its area string, into the
        // file log before closing it.
        FileLogUtils.i(LOG_TAG, SystemInfoUtils.getSystemInfo(this, "", resId + "", EtsUtils.getEngineAreaStr(resId + "")));
        FileLogUtils.close();
    }

    private void initView() {
        initTopBarView("", getString(R.string.str_me_feedback), "");
        layoutScrollView = (ScrollView) findViewById(R.id.layout_scrollview);
        mEtFeedBackContent = (EditText) findViewById(R.id.et_feedback_content);
        mEtQQCode = (EditText)findViewById(R.id.et_qq_code);
        Button mBtnCommitFeedBack = (Button) findViewById(R.id.btn_commit_feekback);

        mBtnCommitFeedBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String name) {
                commitFeedBack();
            }
        });
        // Runs on every layout pass, so the scroll is checked again each time the keyboard opens,
        // closes or resizes the window.
        layoutScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                layoutScrollView.getWindowVisibleDisplayFrame(r);
                // Root height minus the bottom of the visible frame; for example, a root of 1920
                // with visible bottom 1100 gives 820, which counts as the keyboard being shown.
                int heightDiff = layoutScrollView.getRootView().getHeight() - r.bottom;
                if (heightDiff > 100) { //软键盘是否弹出的临界值
                    int[] location = new int[2];
                    int scrollviewHeight = 0;
                    View focusView = getCurrentFocus();
                    if (focusView != null){//获取焦点的控件
                        focusView.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
                        // For example, a focused field with top 1000 and height 150 ends at 1150,
                        // which is 50 past the visible bottom of 1100, so the view scrolls down
                        // by 50.
                        scrollviewHeight = location[1] + focusView.getHeight() - r.bottom;//焦点控件底部超出可见区域的高度
                        // Scrolls only when the field's bottom lies below the visible area, so a
                        // negative amount never scrolls the form up.
                        if (r.bottom < location[1] + focusView.getHeight()){
                            layoutScrollView.scrollBy(0, scrollviewHeight);
                        }
                    }

                } else {
                    // With a difference of 100 or less the keyboard is treated as hidden and the
                    // form returns to the top.
                    layoutScrollView.scrollTo(0, 0);
                }

            }

        });
    }

    /**
     * 提交反馈信息
     */
    private void commitFeedBack() {
        // Submitting takes three steps: upload the zipped log, submit its link as type "11", then
        // submit the user's text as type "2". If the last step fails, its retry resends only
        // that submit.
        String content1 = mEtFeedBackContent.getText().toString();
        // Empty content shows a toast and sends nothing.
        if (StringUtils.strEmpty(content1)) {
            UIUtils.showShortToast("反馈内容不能为空");
            return;
        }

        zipFilePath = FileLogUtils.getZipFilePath();
        FileLogUtils.i(LOG_TAG, "commitFeedBack zipFilePath = " + zipFilePath);
        // Without a zip path, the method stops before any upload starts or progress appears.
        if (zipFilePath == null) {
            UIUtils.showShortToast(getString(R.string.str_zip_log_fail));
            return;
        }
        updateLogFile(zipFilePath);
        // The indicator shown here is hidden by the final success or by any failure in the chain.
        showLoadProgress();
    }


    private void feedbackSubmitRequest0() {
        final FeedbackSubmitRequest feedbackSubmitRequest0 = new FeedbackSubmitRequest(this);
        UIDataListener listener0 = new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                hidenLoadProgress();
                UIUtils.showShortToast("反馈成功");
                // The zip is deleted only after this last step succeeds, so failed attempts keep
                // it for their retries.
                FileLogUtils.deleteLogFile(zipFilePath);
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                DialogUtils.showFeedbackFailDialog(UserFeed2Act.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry builds a new request and reads both fields again, so text edited
                        // after a failure is what gets sent.
                        feedbackSubmitRequest0();
                    }

                });
            }
        };
        // Contact comes from the typed et_qq_code field, and the type is "2".
        feedbackSubmitRequest0.setContact(mEtQQCode.getText().toString());
        feedbackSubmitRequest0.setSystemType("2");
        feedbackSubmitRequest0.setFeedbackContent(mEtFeedBackContent.getText().toString());
        feedbackSubmitRequest0.setUiDataListener(listener0);
        feedbackSubmitRequest0.sendPostRequest();
    }

    private void updateLogFile(String zipFilePath) {
        UploadFileHelper uploadFileHelper = new UploadFileHelper();
        // The name joins phone, a timestamp to the second, app version, device model and OS
        // release with underscores; it is rebuilt on each call, so a retried upload gets a fresh
        // timestamp.
        String fileName = EtsApplication.userInfo.getPhone() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString() + "_" + VersionUtils.getVersionString() + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
        uploadFileHelper.uploadLogFile(this, zipFilePath, fileName, new UploadFileHelper.UploadFileListener() {
            @Override
            public void onResponse(UploadFileRes data) {
                // Upload success moves on to submitting the link; the progress indicator stays
                // visible.
                commitLogFileFeedBack(data);
            }

            @Override
            public void onFailure(String errorCode) {
                hidenLoadProgress();
                DialogUtils.showFeedbackFailDialog(UserFeed2Act.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry uploads the same zip path again.
                        updateLogFile(zipFilePath);
                    }

                });
            }
        });
    }


    private void commitLogFileFeedBack(UploadFileRes data) {
        final FeedbackSubmitRequest feedbackSubmitRequest = new FeedbackSubmitRequest(this);
        // This submission uses the account's phone as contact, not the typed field.
        feedbackSubmitRequest.setContact(EtsApplication.userInfo.getPhone());
        feedbackSubmitRequest.setSystemType("11");
        // The content is the uploaded file's link from getHttpString.
        feedbackSubmitRequest.setFeedbackContent(data.getHttpString());
        feedbackSubmitRequest.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                // The user's text is sent only after the log link has been accepted.
                feedbackSubmitRequest0();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                DialogUtils.showFeedbackFailDialog(UserFeed2Act.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry resends this same request object, carrying the same link,
                        // without uploading again.
                        feedbackSubmitRequest.sendPostRequest();
                    }

                });
            }
        });

        feedbackSubmitRequest.sendPostRequest();

    }
}
