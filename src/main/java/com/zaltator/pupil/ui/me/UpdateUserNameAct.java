/*
 * Edits the user's name: the field starts with the current name, and saving checks the input and
 * hands the trimmed name back to the caller in the "update_username" result extra, without sending
 * any request itself. For users with a teacher it also shows how many name changes remain.
 */
package com.zaltator.pupil.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

/**
 * 修改用户名
 */
public class UpdateUserNameAct extends BaseActivity {

    private EditText mEtUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_update_username);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {

        initTopBarView("", "修改姓名", "");

        mEtUserName = (EditText) findViewById(R.id.et_username);

        mEtUserName.setText(EtsApplication.userInfo.getUserName());

        TextView mTvSaveUserName = (TextView) findViewById(R.id.tv_save_user_name);

        mTvSaveUserName.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                saveUpdateUserName();
            }
        });

        TextView tvChangeNameNumber = (TextView) findViewById(R.id.tv_change_number);

        // The remaining-change count is filled in only for users with a teacher; otherwise the
        // text view keeps its layout default.
        if (EtsUtils.getIsAddTeacher()) {

            tvChangeNameNumber.setText(getString(R.string.str_can_change_name_number, EtsApplication.userInfo.getCanChangeName()));
        }

    }

    private void saveUpdateUserName() {

        String username = mEtUserName.getText().toString();
        // The empty check runs on the raw text, but the length limit counts the trimmed text: "
        // Ann  " passes with length 3, while eleven characters are rejected.
        if (StringUtils.strEmpty(username)) {
            UIUtils.showShortToast("用户名不能为空");
        } else if (username.trim().length() > 10) {
            UIUtils.showShortToast("名字太长了噢");
        } else {
            Intent intent = new Intent();
            // The trimmed name goes under the key that UpdateUserInfoAct.onActivityResult reads,
            // along with RESULT_OK.
            intent.putExtra("update_username", username.trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
