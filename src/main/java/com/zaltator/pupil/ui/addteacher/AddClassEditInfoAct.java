/*
 * Shows the teacher and class the student is joining, collects the student's name and student
 * number, and sends a join request after the student confirms in a dialog. onCreate runs
 * initIntent before initView because initView fills the header from the teacher, class and class
 * id read from the launching intent. The two text watchers cap each field's length and enable the
 * add button only while both fields hold text. The chosen flag, toggled by the icon, is sent with
 * the request and decides whether the stored user name is replaced on success. On success the
 * app-wide user info and several EtsUtils flags are updated and the activity finishes with
 * RESULT_ADD_CLASS_SUCCESS, while a global layout listener keeps the focused field above the soft
 * keyboard.
 */
package com.zaltator.pupil.ui.addteacher;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.bean.TaskResultBean;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.classes.ClassAddRequest;
import com.zaltator.pupil.request.classes.ClassBean;
import com.zaltator.pupil.request.classes.ClassCheckRes;
import com.zaltator.pupil.request.classes.TeacherBean;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;

/**
 * 编辑用户信息页面
 */

public class AddClassEditInfoAct extends BaseActivity{

    /**
     * Maximum characters kept in the name field; studentNameWatcher cuts longer text to this, so
     * an 11-character paste keeps its first 10.
     */
    private static final int LENGTH_NAME = 10;
    /**
     * Maximum characters kept in the student number field, enforced the same way by
     * studentNumWatcher.
     */
    private static final int LENGTH_NUM = 20;

    private TextView mTvChoose;
    private EditText mEtStudentName, mEtStudentNumber;
    private TextView mTvAddClass;
    private ScrollView mLayoutScrollView;
    /**
     * Pixel threshold: more than 100 px of root view below the visible frame is taken as the
     * keyboard being shown, and the same amount is added as extra margin when scrolling a focused
     * field into view.
     */
    private static final int MIN_HEIGHT = 100;

    /**
     * 传过来的老师信息
     */
    private TeacherBean teacherBean;

    /**
     * Class passed by the caller; its name fills the header and the confirm dialog title.
     */
    private ClassBean classBean;

    /**
     * 添加老师需要classid
     */
    private String teacherClassId;

    /**
     * 1 when the choose icon is checked, 0 otherwise. It is sent through setChangeUserName, and
     * when it is 1 on success the typed name replaces the stored user name; initView sets it to 1,
     * so it starts checked.
     */
    private int chosen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addclass_editinfo);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        initView();
    }

    public void initIntent()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // Keys must match those used by the launching screen; an absent extra leaves the field
            // null.
            teacherClassId = intent.getStringExtra("key_add_teacher_classid");
            teacherBean = (TeacherBean) intent.getSerializableExtra("key_add_teacher");

            classBean = (ClassBean)intent.getSerializableExtra("key_add_class");

        }
    }

    /**
     * 初始化视图
     */
    private void initView()
    {
        initTopBarView("", "完善信息", "");

        CircleImageView mCivTeacherAvatar = findViewById(R.id.civ_teacher_avatar);
        TextView mTvTeacherName = findViewById(R.id.tv_teacher_name);
        TextView mTvClassName = findViewById(R.id.tv_class_name);
        TextView mTvSchoolName = findViewById(R.id.tv_school_name);
        mEtStudentName = findViewById(R.id.et_student_name);
        mEtStudentNumber = findViewById(R.id.et_student_number);
        mTvAddClass = findViewById(R.id.tv_add_class);
        mTvChoose = findViewById(R.id.tv_choose_icon);

        // Empty defaults so the header texts are blank when no teacher was passed.
        String headPth="";
        String classSchool="";
        String teacherName="";
        if(teacherBean!=null)
        {
            headPth = teacherBean.getCover();
            classSchool = teacherBean.getSchool();
            // A teacher named "张" shows as "张 老师".
            teacherName =teacherBean.getName()+" 老师";
        }


        mTvSchoolName.setText(classSchool);
        mTvTeacherName.setText(teacherName);
        mCivTeacherAvatar.setAvatarUrl(headPth, R.mipmap.teacher_def_icon);
        mTvClassName.setText(classBean.getName());

        // Prefills the current user name with the cursor at its end; the watchers are attached
        // only below, so this setText bypasses the length cap and does not change the button
        // state.
        String uerName = EtsApplication.userInfo.getUserName();
        mEtStudentName.setText(uerName);
        mEtStudentName.setSelection(uerName.length());

        // Starts checked, matching the chosen drawable set just below.
        chosen =1;
        final Drawable leftDraw = ContextCompat.getDrawable(this, R.mipmap.ic_add_class_chosen);
        if(leftDraw != null){
            // setCompoundDrawables draws nothing useful without bounds, so each icon gets an
            // explicit 12dp square.
            leftDraw.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
        }
        mTvChoose.setCompoundDrawables(leftDraw, null, null, null);
        mTvChoose.setCompoundDrawablePadding(UIUtils.dip2px(12));
        mTvChoose.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String foreId) {
                // Flips the flag and swaps the icon, rebuilding the drawable with the same bounds
                // and padding each time.
                if(chosen == 1){
                    chosen = 0;
                    final Drawable leftDraw = ContextCompat.getDrawable(AddClassEditInfoAct.this, R.mipmap.ic_add_class_unchoose);
                    if(leftDraw != null){
                        leftDraw.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
                    }
                    mTvChoose.setCompoundDrawables(leftDraw, null, null, null);
                    mTvChoose.setCompoundDrawablePadding(UIUtils.dip2px(12));

                } else {
                    chosen = 1;
                    final Drawable leftDraw = ContextCompat.getDrawable(AddClassEditInfoAct.this, R.mipmap.ic_add_class_chosen);
                    if(leftDraw != null){
                        leftDraw.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
                    }
                    mTvChoose.setCompoundDrawables(leftDraw, null, null, null);
                    mTvChoose.setCompoundDrawablePadding(UIUtils.dip2px(12));
                }
            }
        });

        mEtStudentNumber.addTextChangedListener(studentNumWatcher);
        mEtStudentName.addTextChangedListener(studentNameWatcher);
        // The button only opens the confirm dialog; the request itself is sent from the dialog's
        // confirm action.
        mTvAddClass.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String randomCode) {
                showDlgTips();
            }
        });

        /**
         * 监听输入法弹出，集体上移
         */
        mLayoutScrollView = (ScrollView) findViewById(R.id.layout_scrollview);
        // Runs on every layout pass of the tree, which includes the keyboard appearing and
        // disappearing.
        mLayoutScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * 确认是否加入班级
     */
    private void showDlgTips()
    {
        // Title is "加入" followed by the class name; the confirm button leads to confirmAddTeacher.
        DialogUtils.showOkCancelDlg(this, "加入"+classBean.getName(), "请确定是否加入班级\n加错班级将不能收到练习",
                "确认加入", "暂不加入", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmAddTeacher();
                    }
                });
    }

    private void confirmAddTeacher()
    {
        teacherConfirmReq();
    }

    /**
     * 请求加入班级
     */
    private void teacherConfirmReq()
    {
        // Checked again here because the button is enabled by untrimmed text, so an all-space name
        // reaches this point and is empty after trim.
        final String studentName =  mEtStudentName.getText().toString().trim();
        if(StringUtils.strEmpty(studentName)) {
            UIUtils.showShortToast("学生姓名不能为空");
            return;
        }

        final String studentNumber =  mEtStudentNumber.getText().toString().trim();
        if(StringUtils.strEmpty(studentNumber)) {
            UIUtils.showShortToast("学号不能为空");
            return;
        }

        showLoadProgress();
        // Current resource id turned into its decimal string by concatenation.
        final String resId = ""+ EtsUtils.getResCurrId();
        ClassAddRequest req = new ClassAddRequest(this);
        req.setClassId(teacherClassId);
        req.setResourceId(resId);
        req.setName(studentName);
        req.setNumber(studentNumber);
        req.setChangeUserName(chosen);
        // Hides the progress shown above on both success and error.
        req.setUiDataListener(new UIDataListener<ClassCheckRes>() {
            @Override
            public void onSuccess(ClassCheckRes infoBean) {
                hidenLoadProgress();
                // A null response only hides the progress; the activity stays open with no
                // message.
                if(infoBean!=null)
                {

                    // Only when checked is the local user name changed, matching the flag sent
                    // with the request.
                    if(chosen==1){
                        EtsApplication.userInfo.setUserName(studentName);
                        EtsUtils.setMeTabFlushFlag(true);
                    }
                    UIUtils.showShortToast("成功加入班级");
                    EtsUtils.setIsAddTeacher(true);
                    EtsUtils.setLearnTabFlushFlag(true);
                    EtsUtils.setWorkTabFlushFlag(true);
                    // The class id from the intent is stored as the current class.
                    EtsUtils.setResClassId(teacherClassId);


                    // Grade "三年级" with class name "2" gives "三年级2班"; the teacher name joins first
                    // and given name with no space.
                    String classNameStr = infoBean.getClass_grade()+infoBean.getClass_name()+"班";
                    String teacherName = infoBean.getFirst_name()+infoBean.getGiven_name();
                    /**
                     * 保存用户信息
                     */
                    EtsApplication.userInfo.setClassInfo(infoBean.getSchool_name(),infoBean.getStudent_name(),
                            classNameStr,infoBean.getStudent_no(),
                            teacherName,infoBean.getCover());

                    TaskResultBean data = infoBean.getTaskResult();
                    // Experience is reported only when some was gained; the toast picks one of
                    // four strings by VIP status and whether the level went up.
                    if (data.getAddExp() > 0) {
                        EtsApplication.userInfo.updateTaskExp(data.getExp(), data.getLevel(),
                                data.getCurrentLevelExp(), data.getLevelUpExp());

                        String message;
                        if (EtsApplication.userInfo.isNotVip()) {
                            if (data.isLevelUp()) {
                                message = getString(R.string.str_exp_add_level_up, data.getAddExp(), data.getLevel());
                            } else {
                                message = getString(R.string.str_exp_add, data.getAddExp());
                            }
                        } else {
                            if (data.isLevelUp()) {
                                message = getString(R.string.str_vip_exp_add_level_up, data.getAddExp(), data.getLevel());
                            } else {
                                message = getString(R.string.str_vip_exp_add, data.getAddExp());
                            }
                        }
                        UIUtils.showShortToast(message);
                    }

                    // Tells the caller the join succeeded before closing.
                    setResult(EtsConstant.RESULT_ADD_CLASS_SUCCESS);
                    finish();
                }
            }

            @Override
            public void onError(String errorCode, String tipsMsg) {
                hidenLoadProgress();
                UIUtils.showShortToast(tipsMsg);
            }
        });
        req.sendPostRequest();
    }


    private TextWatcher studentNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText re-enters this watcher with the shortened text, which then passes the check
            // and sets the button state.
            if(s!= null && s.length() > LENGTH_NUM){
                mEtStudentNumber.setText(s.subSequence(0, LENGTH_NUM));
            }

            // The button is enabled only while both fields are non-empty; spaces count as content
            // here.
            if(s!= null && s.toString().length() > 0 && mEtStudentName.getText().toString().length() > 0){
                mTvAddClass.setEnabled(true);
                mTvAddClass.setBackgroundResource(R.drawable.selector_btn_bg);
            } else {
                mTvAddClass.setEnabled(false);
                mTvAddClass.setBackgroundResource(R.drawable.ic_btn_bg_gray);
            }
        }
    };

    //监听输入框，限制姓名长度
    private TextWatcher studentNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same truncation as the number field, re-entering this watcher with at most 10
            // characters.
            if(editable != null && editable.length() > LENGTH_NAME)
            {
                mEtStudentName.setText(editable.subSequence(0, LENGTH_NAME));
            }

            if(editable!= null && editable.toString().length() > 0 && mEtStudentNumber.getText().toString().length() > 0){
                mTvAddClass.setEnabled(true);
                mTvAddClass.setBackgroundResource(R.drawable.selector_btn_bg);
            } else {
                mTvAddClass.setEnabled(false);
                mTvAddClass.setBackgroundResource(R.drawable.ic_btn_bg_gray);
            }
        }
    };

    /**
     * 监听输入法弹出，集体上移
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            mLayoutScrollView.getWindowVisibleDisplayFrame(rect);
            // Root height minus the visible frame's bottom is the part covered, for example 1920 -
            // 1100 = 820, which exceeds 100 and counts as the keyboard showing.
            int rootInvisibleHeight = mLayoutScrollView.getRootView().getHeight() - rect.bottom;
            if(rootInvisibleHeight > MIN_HEIGHT)
            {
                int[] location = new int[2];
                //获取当前界面可以用焦点的view
                View mCurrentFocus = getCurrentFocus();
                if (mCurrentFocus != null) {
                    mCurrentFocus.getLocationInWindow(location);
                    //计算当前焦点view的坐标与软键盘的坐标差值能否覆盖该view高度
                    int differ = (location[1] + mCurrentFocus.getHeight()) - rect.bottom;

                    // If the focused field ends at 1300 and the frame ends at 1100, differ is 200
                    // and the view scrolls to the current offset plus 300.
                    if (rect.bottom < location[1] + mCurrentFocus.getHeight()) {
                        // The overlap is added to the present scroll; once the field shows, later passes skip this.
                        mLayoutScrollView.scrollTo(0, mLayoutScrollView.getScrollY() + differ + MIN_HEIGHT);
                    }
                }
            } else {
                // With the keyboard hidden the form snaps back to the top, dropping any scroll the
                // user made.
                mLayoutScrollView.scrollTo(0,0);
            }

        }
    };


}
