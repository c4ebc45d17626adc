/*
 * A screen where the pupil picks which of a teacher's classes to join before going on to
 * AddClassEditInfoAct. It reads the teacher and class list from the launching intent and shows the
 * teacher's avatar, name and school. When there is exactly one class it selects that class itself;
 * otherwise the user picks one from SelectClassItemPop. The Next button checks the class's locked
 * flag and its id, then passes the ids and beans on to the next screen. This screen copies the
 * child's result code and closes unless the child was cancelled.
 */
package com.zaltator.pupil.ui.addteacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.classes.ClassBean;
import com.zaltator.pupil.request.classes.ClassFindRes;
import com.zaltator.pupil.request.classes.TeacherBean;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.zaltator.pupil.widget.popwindow.SelectClassItemPop;

import java.util.ArrayList;
import java.util.List;

public class AddClassConfirmClassAct extends BaseActivity {

    private CircleImageView teacherIcon;
    private TextView teacherName;
    private TextView teacherSchool;
    private TextView classChoosen;
    private List<ClassBean> list;
    private SelectClassItemPop mSelectClassItemPop;
    private TextView mTvNext;
    /**
     * Both stay empty until a class is chosen, and confirmAddTeacher uses an empty id to stop the
     * user from going on.
     */
    private String teacherClassName = "";
    private String teacherClassId = "";
    private String teacherAccount;
    private ClassFindRes teacherClassRes;
    private View mRootView;
    /**
     * Passed unchanged to the next screen; it is -1 when the launching intent lacks the extra.
     */
    private int mCurResId;
    /**
     * The class that Next checks and passes on; it is set either by the one-class shortcut in
     * initData or by the popup callback.
     */
    private ClassBean chosenClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addclass_confirmclass);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);

        // Order matters: initIntent sets the fields that initData reads, and initView must create
        // list and find the views before initData fills them.
        initIntent();
        initView();
        initData();

    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurResId = intent.getIntExtra("key_add_teacher_bind_resid", -1);
            teacherClassRes = (ClassFindRes) intent.getSerializableExtra("key_teacher_classres_bean");
            teacherAccount = intent.getStringExtra("key_add_teacher_account");
        }
    }

    public void initView() {
        initTopBarView("", "选择你的班级", "");
        teacherIcon = findViewById(R.id.civ_teacher_avatar);
        teacherName = findViewById(R.id.tv_teacher_name);
        teacherSchool = findViewById(R.id.tv_teacher_school);
        classChoosen = findViewById(R.id.tv_class_choosen);
        mTvNext = findViewById(R.id.tv_next);
        mRootView = findViewById(R.id.ll_root_view);

        classChoosen.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Opens the popup with whatever initData put into list, which is empty when the
                // response had no classes.
                showPopWindow(list);
            }
        });
        list = new ArrayList<>();

        mTvNext.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // A locked value of 0 lets the user go on; any other value shows a toast instead.
                if (chosenClass.getLocked() == 0) {
                    confirmAddTeacher();
                }else {
                    UIUtils.showShortToast("班级已被老师设为无法加入");
                }
            }
        });

    }

    public void initData() {
        if (teacherClassRes != null) {

            TeacherBean teacher = teacherClassRes.getTeacher();
            if (teacher != null) {
                if (!TextUtils.isEmpty(teacher.getCover())) {
                    teacherIcon.setAvatarUrl(teacher.getCover(), R.mipmap.teacher_def_icon);
                }
                teacherName.setText(teacher.getName() + " 老师");
                teacherSchool.setText(teacher.getSchool());
            } else {
                FileLogUtils.i("Exception", "teacher is null");
            }

            List<ClassBean> data = teacherClassRes.getClassBeanList();

            if (data != null && data.size() != 0) {
                list.clear();
                list.addAll(data);
                // With exactly one class, for example a list of size 1, that class is chosen and
                // Next is enabled; with two or more classes the user must pick from the popup.
                if (list.size() == 1) {
                    classChoosen.setText(list.get(0).getName());
                    classChoosen.setTextColor(0xFF3C3C3C);
                    chosenClass = data.get(0);
                    teacherClassName = chosenClass.getName();
                    teacherClassId = chosenClass.getId();

                    mTvNext.setEnabled(true);
                    mTvNext.setBackgroundResource(R.drawable.selector_btn_bg);
                }
            } else {
                FileLogUtils.i("Exception", "classList is null");
            }
        }
    }

    private void confirmAddTeacher() {
        // Stops the user from reaching the next screen before any class has been chosen.
        if (TextUtils.isEmpty(teacherClassId)) {
            UIUtils.showShortToast("请选择班级");
        } else {
            Intent intent = new Intent(this, AddClassEditInfoAct.class);
            intent.putExtra("key_add_teacher_bind_resid", mCurResId);
            intent.putExtra("key_add_teacher_classid", teacherClassId);
            intent.putExtra("key_add_teacher_account", teacherAccount);
            // The teacher and the chosen class go along as extras next to the plain id.
            intent.putExtra("key_add_teacher", teacherClassRes.getTeacher());
            intent.putExtra("key_add_class", chosenClass);

            // The request code 0 is not checked in onActivityResult, so every result from the
            // child is handled the same way.
            startActivityForResult(intent, 0);
        }
    }

    public void showPopWindow(List<ClassBean> mData) {

        // The popup is made once and reused, while setData and a new selection listener are
        // applied each time it opens.
        if (mSelectClassItemPop == null) {
            mSelectClassItemPop = new SelectClassItemPop(this);
        }
        mSelectClassItemPop.setData(mData);
        mSelectClassItemPop.setOnSelectItemListener(new SelectClassItemPop.OnSelectItemListener() {
            @Override
            public void onSelectItem(int position, ClassBean classBean) {
                teacherClassName = classBean.getName();
                teacherClassId = classBean.getId();
                chosenClass = classBean;
                classChoosen.setText(classBean.getName());
                classChoosen.setTextColor(0xFF3C3C3C);
                mTvNext.setEnabled(true);
                mTvNext.setBackgroundResource(R.drawable.selector_btn_bg);
            }
        });
        mSelectClassItemPop.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the popup window is not left showing over a
        // destroyed activity.
        if (mSelectClassItemPop != null) {
            mSelectClassItemPop.dismiss();
            mSelectClassItemPop = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the child's result code to this activity's caller; after a cancel this screen
        // stays open so another class can be picked, and for any other result it closes as well.
        setResult(resultCode);
        if (resultCode != RESULT_CANCELED) {
            finish();
        }
    }
}
