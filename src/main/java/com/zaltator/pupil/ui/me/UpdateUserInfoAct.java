/*
 * Shows the signed-in user's profile (name, masked phone, region, level and experience, class
 * details), all read from the shared EtsApplication.userInfo, and sends each editable row to a
 * dialog or to a child screen started for a result. onActivityResult dispatches on the request
 * code: a returned name is sent to the server and written to userInfo and the label only on
 * success; student number and region results re-read userInfo; a phone change logs the user out.
 * The isUpdateUserName flag stops the name editor from opening while a name request is pending.
 * showClassInfo picks the joined or not-joined class layout at start and again whenever a
 * ClassCheckRes event arrives.
 */
package com.zaltator.pupil.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.classes.ClassCheckRes;
import com.zaltator.pupil.request.loginregister.UserChangeInfoRequest;
import com.zaltator.pupil.request.loginregister.UserInfoRequest;
import com.zaltator.pupil.request.report.LogCollectorReportRequest;
import com.zaltator.pupil.ui.loginregister.LoginActivity;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SysSharePrefUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;

/**
 * 个人资料修改
 */
public class UpdateUserInfoAct extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult; each child screen has its own value, so
     * onActivityResult can tell which edit finished.
     */
    public static final int REQUEST_UPDATE_USERNAME = 1;
    public static final int REQUEST_UPDATE_STUDENTID = 2;
    private static final int REQUEST_CHANGE_PHONE = 3;
    private static final int REQUEST_CHANGE_REGION = 4;
    /**
     * True from the moment a name change is sent until its success or error callback runs;
     * updateUserName ignores taps while it is set.
     */
    private boolean isUpdateUserName;
    private RelativeLayout mLayoutUserAvatar;
    private RelativeLayout mLayoutUserName;
    private RelativeLayout mLayoutPhone;
    private RelativeLayout mLayoutRegion;
    private RelativeLayout mLayoutClass;

    private RelativeLayout mLayoutSchool;
    private RelativeLayout mLayoutTeacher;
    private RelativeLayout mLayoutStudentId;

    private TextView mTvUserName;
    private TextView mTvRegion;
    private TextView mTvClass;
    private TextView mTvSchool;
    private TextView mTvTeacher;
    private TextView mTvStudentId;
    private TextView mTvPhone;
    private TextView mTvMemberLevel;
    private TextView mTvAddClassTip;
    private CircleImageView mCivAvatar;
    /**
     * Kept in a field so the success callback of the name request can write the same value into
     * userInfo and the label; set to an empty string when the result carries no name.
     */
    private String username;//修改后的用户名
    private ImageView mIvClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_update_user_info);

        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        // initView must run first, because initData writes into the views that initView looks up.
        initView();
        initData();
    }

    public void initView() {

        initTopBarView("", "修改资料", "");

        mLayoutUserAvatar = (RelativeLayout) findViewById(R.id.layout_user_avatar);
        mLayoutUserName = (RelativeLayout) findViewById(R.id.layout_user_name);
        mLayoutPhone = (RelativeLayout) findViewById(R.id.layout_set_phone);
        mLayoutRegion = (RelativeLayout) findViewById(R.id.layout_set_region);
        mLayoutClass = (RelativeLayout) findViewById(R.id.layout_set_class);

        mLayoutSchool = (RelativeLayout) findViewById(R.id.layout_school);
        mLayoutTeacher = (RelativeLayout) findViewById(R.id.layout_teacher);
        mLayoutStudentId = (RelativeLayout) findViewById(R.id.layout_student_id);

        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvClass = (TextView) findViewById(R.id.tv_class);
        mTvSchool = (TextView) findViewById(R.id.tv_school);
        mTvTeacher = (TextView) findViewById(R.id.tv_teacher);
        mTvStudentId = (TextView) findViewById(R.id.tv_student_id);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvMemberLevel = (TextView) findViewById(R.id.tv_member_level);
        mTvAddClassTip = (TextView) findViewById(R.id.tv_add_class_tip);

        mCivAvatar = (CircleImageView) findViewById(R.id.civ_user_avatar);
        mIvClass = (ImageView) findViewById(R.id.iv_class);

        // Listeners are attached only after every row field has been assigned, since the handlers
        // refer to those fields.
        initListener();
    }

    private void initData() {

        isUpdateUserName = false;

        mTvUserName.setText(EtsApplication.userInfo.getUserName());
        // Holds the masked number, or an empty string when the stored phone fails the format
        // check.
        mTvPhone.setText(getOldPhoneTip());
        mTvRegion.setText(EtsApplication.userInfo.getUserRegion());

        updateMemberLevel();
        showClassInfo();

    }

    private void initListener() {

        mLayoutUserName.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Each row handler disables its row around the action and re-enables it once the
                // call returns, so the disable lasts only for that call.
                mLayoutUserName.setEnabled(false);
                updateUserName();
                mLayoutUserName.setEnabled(true);
            }
        });

        mLayoutPhone.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutPhone.setEnabled(false);
                changePhone();
                mLayoutPhone.setEnabled(true);

            }
        });

        mLayoutRegion.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutRegion.setEnabled(false);
                openChangeRegionDialog();
                mLayoutRegion.setEnabled(true);

            }
        });

        mLayoutClass.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutClass.setEnabled(false);
                // The class row opens the main tab screen with key_go_tab_task set to true;
                // showClassInfo enables this row only when no class has been joined.
                Intent intent = new Intent(UpdateUserInfoAct.this, MainTabAct.class);
                intent.putExtra("key_go_tab_task", true);
                startActivity(intent);
                mLayoutClass.setEnabled(true);
            }
        });

        mLayoutStudentId.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutStudentId.setEnabled(false);
                updateStudentId();
                mLayoutStudentId.setEnabled(true);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as the user backing out of a child screen, leaves the page
        // unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_UPDATE_USERNAME) {//修改了用户名
                // The name comes back from UpdateUserNameAct already trimmed and length-checked; a
                // missing extra turns into an empty name before the request is built.
                username = data.getStringExtra("update_username");
                if (username == null) {
                    username = "";
                }
                updateUserNameReq();

            } else if (requestCode == REQUEST_UPDATE_STUDENTID) {//修改了学号
                // The student number is read again from userInfo, not from the result intent.
                mTvStudentId.setText(EtsApplication.userInfo.getStudentNo());
            } else if (requestCode == REQUEST_CHANGE_PHONE) {//修改手机号转登录
                // A successful phone change ends the session and returns the user to the login
                // screen.
                logout();
            } else if (requestCode == REQUEST_CHANGE_REGION) {//更改地区
                mTvRegion.setText(EtsApplication.userInfo.getUserRegion());
            }

        }

    }

    /**
     * 显示等级和经验值
     */
    private void updateMemberLevel() {

        // Example: level 3 with 120 experience gives "Lv3 | 120g".
        String memberLevelStr = "Lv" + EtsApplication.userInfo.getUserLevel() + " | " + EtsApplication.userInfo.getUserExp() + "g";
        mTvMemberLevel.setText(memberLevelStr);
    }

    /**
     * 修改用户名
     */
    private void updateUserName() {

        // While a name request is pending, taps on the name row do nothing.
        if (!isUpdateUserName) {

            // Only users with a teacher who have zero changes left get the toast; users without a
            // teacher can always open the editor.
            if (EtsUtils.getIsAddTeacher() && EtsApplication.userInfo.getCanChangeName() == 0) {
                //无修改次数
                UIUtils.showShortToast(getString(R.string.str_no_change_name_time));
            } else {
                Intent intent = new Intent(this, UpdateUserNameAct.class);
                startActivityForResult(intent, REQUEST_UPDATE_USERNAME);
            }

        }

    }

    /**
     * 修改用户名
     */
    private void updateUserNameReq() {

        // Set before sending; both callbacks clear it, so the name row unlocks whether the request
        // succeeds or fails.
        isUpdateUserName = true;

        UserChangeInfoRequest userChangeInfoRequest = new UserChangeInfoRequest(this);
        userChangeInfoRequest.setUser_name(username);
        userChangeInfoRequest.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                isUpdateUserName = false;

                EtsApplication.userInfo.setUserName(username);
                // The remaining change count drops by one only when isNotVip() is false, e.g. 2
                // becomes 1; otherwise it stays as it was.
                int canChangeName = EtsApplication.userInfo.getCanChangeName();
                if (!EtsApplication.userInfo.isNotVip()) {
                    EtsApplication.userInfo.setCanChangeName(--canChangeName);
                }

                // The label changes only after the server accepts the name, so a failed request
                // leaves the old name on screen.
                mTvUserName.setText(username);
                //首页头部用户名显示
                EtsUtils.setMeTabFlushFlag(true);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On error the stored name and label keep their old values, and clearing the flag
                // lets the user try again.
                isUpdateUserName = false;
                UIUtils.showShortToast(errorMessage);
            }
        });
        userChangeInfoRequest.sendPostRequest();

    }


    /**
     * Hides the middle of the stored phone number. For an 11-digit number, length/3 is 3, so
     * characters 0 to 2 are kept, the tail starts at index 3*2+1 = 7 and keeps the last four, and
     * "****" replaces characters 3 to 6.
     */
    private String getOldPhoneTip() {
        String oldPhone = EtsApplication.userInfo.getPhone();

        String phone = "";

        if (StringUtils.isPhone(oldPhone)) {
            phone = oldPhone.substring(0, oldPhone.length() / 3) + "****" + oldPhone.substring(oldPhone.length() / 3 * 2 + 1, oldPhone.length());
        }
        return phone;
    }

    private void changePhone() {
        // The progress indicator stays up until one of the two callbacks hides it.
        showLoadProgress();

        // Fetches fresh user info from the server to decide whether the phone may be changed now,
        // instead of trusting the cached userInfo.
        UserInfoRequest request = new UserInfoRequest(this);
        request.setUiDataListener(new UIDataListener<UserInfoRes>() {
            @Override
            public void onSuccess(final UserInfoRes data) {
                FileLogUtils.i(LOG_TAG, "changePhone onSuccess  " + (data == null));
                hidenLoadProgress();
                // The dialog is opened through runUiThread; a null response only hides the
                // progress indicator and shows nothing.
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            // A value of 1 allows a change and shows the confirm dialog; any other
                            // value shows when the phone was last changed and the old number.
                            if (data.getCanChangePhone() == 1) {
                                openChangePhoneDialog();
                            } else {
                                openNotChangePhoneDialog(data.getLastChangePhone(), data.getOldPhone());
                            }
                        }
                    }
                });

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "changePhone onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }

    private void openNotChangePhoneDialog(String date, String oldPhone) {
        // The format string is filled with the date first and the old phone second.
        String msg = getString(R.string.str_change_phone_tip_2, date, oldPhone);
        DialogUtils.showOkDialog(this, msg, getString(R.string.str_know), null);
    }

    private void openChangePhoneDialog() {
        DialogUtils.showOkCancelDlg(this, getString(R.string.str_change_phone),
                getString(R.string.str_change_phone_tip),
                getString(R.string.str_change_phone),
                getString(R.string.str_cancle),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming opens ChangePhoneAct; if it returns RESULT_OK,
                        // onActivityResult logs the user out.
                        startChangePhone();
                    }
                });
    }

    private void startChangePhone() {
        Intent intent = new Intent(this, ChangePhoneAct.class);
        startActivityForResult(intent, REQUEST_CHANGE_PHONE);
    }

    private void logout() {

        // The logout report is sent before userInfo.logout() clears the local user state.
        LogCollectorReportRequest.init().setType("logout").sendReport();

        EtsApplication.userInfo.logout();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // The login screen is started and this page finished before the cache files and shared
        // preferences are wiped.
        finish();

        //清楚缓存数据
        FileDirUtils.deleteCacheData();
        //清除共享
        SysSharePrefUtils.clear();

    }


    private void openChangeRegionDialog() {

        DialogUtils.showOkCancelDlg(this,
                "提示",
                "修改地区会更改对应的学习资源，你确定要修改吗？",
                "修改",
                "取消",
                true, new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {

                        // Closes the confirm dialog before opening the region screen or scheduling
                        // the refusal dialog.
                        DialogUtils.hidDlg();

                        // A change is allowed when getUserVip() is 0 or the account is internal;
                        // any other VIP value is refused.
                        boolean isCanChange = false;
                        //非vip或内部账号可以修改
                        if (EtsApplication.userInfo.getUserVip() == 0 || EtsApplication.userInfo.isInnerAccount()) {
                            isCanChange = true;
                        } else {
                            isCanChange = false;
                        }

                        if (isCanChange) {
                            Intent intent = new Intent(UpdateUserInfoAct.this, ChangeRegionAct.class);
                            startActivityForResult(intent, REQUEST_CHANGE_REGION);
                        } else {
                            // The refusal dialog is posted through mMainHandler to open 500 ms
                            // later instead of at once.
                            mMainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openRefuseChangeRegionDialog();
                                }
                            }, 500);
                        }
                    }
                });
    }

    /**
     * 高级用户不能修改地区的说明窗口
     */
    private void openRefuseChangeRegionDialog() {
        String cityName = EtsApplication.userInfo.getUserCityName();
        StringBuilder stringBuilder = new StringBuilder();
        // Fills the message with the user's city name, then the customer service phone is appended
        // after its line break.
        String msg = String.format("你已是%s地区的高级用户，不能再修改地区，如有疑问请咨询客服电话：\n", cityName);
        stringBuilder.append(msg);
        stringBuilder.append(EtsUtils.getCustomerServicePhone());

        DialogUtils.showOkNotCancelDialog(this, stringBuilder.toString(), "我知道了", null);
    }

    /**
     * 设置添加班级信息
     */
    private void showClassInfo() {
        // A class counts as joined only when the current resource id is positive and a teacher has
        // been added; e.g. a resource id of 0 gives the not-joined layout even when the teacher
        // flag is set.
        boolean isAddClass = false;
        int resId = EtsUtils.getResCurrId();
        if (resId > 0 && EtsUtils.getIsAddTeacher()) {
            isAddClass = true;
        } else {
            isAddClass = false;
        }

        // The row is enabled exactly when no class is joined; both branches below set the same
        // value again.
        mLayoutClass.setEnabled(!isAddClass);

        if (isAddClass) {
            mLayoutClass.setEnabled(false);

            mTvClass.setText(EtsApplication.userInfo.getClassName());
            mTvSchool.setText(EtsApplication.userInfo.getSchoolName());
            // The teacher's name is followed by the str_teacher suffix.
            mTvTeacher.setText(EtsApplication.userInfo.getTeacherName() + getString(R.string.str_teacher));
            mTvStudentId.setText(EtsApplication.userInfo.getStudentNo());

            // With a class joined, the class icon is hidden and the school, teacher and student
            // number rows plus the tip are shown, which makes the student number row reachable.
            mIvClass.setVisibility(View.GONE);
            mLayoutSchool.setVisibility(View.VISIBLE);
            mLayoutTeacher.setVisibility(View.VISIBLE);
            mLayoutStudentId.setVisibility(View.VISIBLE);
            mTvAddClassTip.setVisibility(View.VISIBLE);

        } else {
            mLayoutClass.setEnabled(true);

            mLayoutSchool.setVisibility(View.GONE);
            mLayoutTeacher.setVisibility(View.GONE);
            mLayoutStudentId.setVisibility(View.GONE);
            mTvAddClassTip.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a ClassCheckRes event by logging it and rebuilding the class rows from userInfo; a
     * null event is ignored.
     */
    public void onEventMainThread(ClassCheckRes event) {
        if (event != null) {
            FileLogUtils.i(LOG_TAG, event.toString());

            showClassInfo();
        }
    }

    private void updateStudentId() {
        // The new number is picked up in onActivityResult under REQUEST_UPDATE_STUDENTID.
        Intent intent = new Intent(this, UpdateStudentIdAct.class);
        startActivityForResult(intent, REQUEST_UPDATE_STUDENTID);
    }
}
