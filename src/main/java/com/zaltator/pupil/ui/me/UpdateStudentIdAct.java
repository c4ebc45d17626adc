/*
 * Edit screen for the student number. It pre-fills the field from EtsApplication.userInfo, and on
 * save posts the trimmed value with the current resource id through EcardEditInfoRequest. The
 * in-memory user info changes and RESULT_OK is returned only after the server reports success, so
 * on failure the caller keeps the old number.
 */
package com.zaltator.pupil.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.resource.EcardEditInfoRequest;
import com.zaltator.pupil.request.resource.EcardEditInfoRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

public class UpdateStudentIdAct extends BaseActivity {

    private EditText mEtStudentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_student_id);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    private void initView() {
        initTopBarView("", getString(R.string.str_edit_no), "");
        mEtStudentId = findViewById(R.id.et_student_id);

        TextView tvSave = findViewById(R.id.tv_save);
        tvSave.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                saveUpdateStudentId();
            }
        });
    }

    private void initData() {
        // userInfo is read directly, so it must already be set when this screen opens.
        mEtStudentId.setText(EtsApplication.userInfo.getStudentNo());
    }

    private void saveUpdateStudentId() {
        // Trimming makes input of only spaces count as empty: "  " becomes "", which shows the
        // not-empty toast and sends nothing.
        final String studentNo = mEtStudentId.getText().toString().trim();
        if (StringUtils.strEmpty(studentNo)) {
            UIUtils.showShortToast(R.string.str_studentno_not_empty);
        } else {
            EcardEditInfoRequest request = new EcardEditInfoRequest(this);
            request.setNumber(studentNo);
            request.setResourceId(EtsUtils.getResCurrId());
            request.setUiDataListener(new UIDataListener<EcardEditInfoRes>() {
                @Override
                public void onSuccess(EcardEditInfoRes data) {
                    // The local copy is updated only here, after the server has accepted the
                    // value. studentNo is final so this callback can capture it.
                    EtsApplication.userInfo.setStudentNo(studentNo);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    // On error the screen stays open with the typed text still in the field, and
                    // the server's message is shown.
                    hidenLoadProgress();
                    UIUtils.showShortToast(errorMessage);
                }
            });
            request.sendPostRequest();
        }
    }
}
