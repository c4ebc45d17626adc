/*
 * Looks up a class from a teacher phone number, teacher number or class number that the student
 * types. findClass classifies the input with checkInput and puts it into the matching field of a
 * ClassFindRequest. On success it opens AddClassConfirmClassAct with the result, the bound
 * resource id and the typed account. onActivityResult passes that screen's result code back to
 * this activity's own caller and closes this screen unless the code is 0. A global layout listener
 * scrolls the focused field above the soft keyboard.
 */
package com.zaltator.pupil.ui.addteacher;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.classes.ClassFindRequest;
import com.zaltator.pupil.request.classes.ClassFindRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

/**
 * 搜索老师
 */

public class AddClassSearchTeacherAct extends BaseActivity {

    private ScrollView mLayoutScrollView;
    private EditText mEtTeacherPhone;
    private TextView mTvFindClass;

    /**
     * Last value from checkInput: 0 invalid, 1 phone, 2 teacher number, 3 class number.
     */
    private int mInputType = 0;

    /**
     * -1 when the extra is missing; it is only forwarded to the confirm screen.
     */
    private int mCurResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addclass_searchteacher);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        initTopBarView("", "加入班级", "");
        initView();
    }
    public void initIntent()
    {
        Intent intent = getIntent();
        if(intent != null) {
            mCurResId = intent.getIntExtra("key_add_teacher_bind_resid", -1);
        }
    }
    private void initView()
    {
        mEtTeacherPhone = (EditText) findViewById(R.id.et_teacher_phone);
        mTvFindClass = (TextView) findViewById(R.id.tv_find_class);
        mLayoutScrollView = (ScrollView) findViewById(R.id.layout_scrollview);

        mTvFindClass.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String random) {
                findClass();
            }
        });

        mEtTeacherPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Untrimmed length, so spaces enable the button; checkInput then rejects them
                // after trimming.
                if(editable.toString().length() > 0){
                    mTvFindClass.setEnabled(true);
                    mTvFindClass.setBackgroundResource(R.drawable.selector_btn_bg);
                } else {
                    mTvFindClass.setBackgroundResource(R.drawable.ic_btn_bg_gray);
                    mTvFindClass.setEnabled(false);
                }
            }
        });

        mLayoutScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mLayoutScrollView.getWindowVisibleDisplayFrame(rect);
                int rootInvisibleHeight = mLayoutScrollView.getRootView().getHeight() - rect.bottom;
                // Same 100 px keyboard threshold, written as a literal.
                if(rootInvisibleHeight > 100)
                {
                    int[] location = new int[2];
                    //获取当前界面可以用焦点的view
                    View mCurrentFocus = getCurrentFocus();
                    if (mCurrentFocus != null) {
                        mCurrentFocus.getLocationInWindow(location);
                        //计算当前焦点view的坐标与软键盘的坐标差值能否覆盖该view高度
                        int differ = (location[1] + mCurrentFocus.getHeight()) - rect.bottom;
                        // Unlike scrollTo with an added margin, scrollBy adds exactly the overlap,
                        // so the field's bottom lines up with the frame's bottom.
                        if (rect.bottom < location[1] + mCurrentFocus.getHeight()) {
                            // An overlap of 150 scrolls down by 150.
                            mLayoutScrollView.scrollBy(0, differ);
                        }
                    }
                } else {
                    mLayoutScrollView.scrollTo(0,0);
                }
            }
        });
    }

    /**
     * 查班级
     */
    private void findClass()
    {
        final String teacherPhone = mEtTeacherPhone.getText().toString().trim();
        mInputType =  checkInput(teacherPhone);



        // checkInput has already shown a toast for invalid input, so this returns before any
        // progress is shown.
        if(mInputType==0)return ;

        showLoadProgress();
        ClassFindRequest request = new ClassFindRequest(this);
        request.setResourceId(""+EtsUtils.getResCurrId());
        if(mInputType==1) {
            request.setTeacherPhone(teacherPhone);
        }else if(mInputType==2){
            request.setTeacherNumber(teacherPhone);
        }else if(mInputType==3){
            request.setClassNumber(teacherPhone);
        }else{
            return;
        }
        request.setUiDataListener(new UIDataListener<ClassFindRes>()
        {
            @Override
            public void onSuccess(final ClassFindRes infoBean) {
                hidenLoadProgress();
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These extra keys must match what AddClassConfirmClassAct reads; request
                        // code 0 routes its result to onActivityResult.
                        Intent intent = new Intent(getCurContext(), AddClassConfirmClassAct.class);
                        intent.putExtra("key_teacher_classres_bean",infoBean);
                        intent.putExtra("key_add_teacher_bind_resid",mCurResId);
                        intent.putExtra("key_add_teacher_account",teacherPhone);
                        startActivityForResult(intent,0);
                    }
                });

            }

            @Override
            public void onError(String errorCode, String tipsMsg) {
                hidenLoadProgress();
                UIUtils.showShortToast(tipsMsg);
            }
        });
        request.sendPostRequest();


    }

    /**
     * Checks run in order, so input accepted by isPhone is a phone even if it starts with "9".
     * "C12" gives 3, "abc" shows the format toast and gives 0, and empty input shows the empty
     * toast and gives 0.
     */
    private int checkInput(String inputStr){
        int rtInt = 0;

        if(StringUtils.strEmpty(inputStr)) {
            UIUtils.showShortToast("老师账号不能为空");
        }else{
            if(StringUtils.isPhone(inputStr)){
                rtInt = 1;
            }else if(inputStr.startsWith("9")){
                rtInt = 2;
            }else if((inputStr.startsWith("c") || inputStr.startsWith("C"))){
                rtInt = 3;
            }else{
                UIUtils.showShortToast("输入格式错误");
            }
        }

        return rtInt;
    }


    /**
     * Returns the activity for use as a Context inside anonymous classes, where this refers to the
     * inner object.
     */
    public AddClassSearchTeacherAct getCurContext()
    {
        return this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored. RESULT_CANCELED is 0, so backing out of the confirm screen
        // keeps search open, while any other code is passed on and closes it.
        setResult(resultCode);
        if(resultCode!=0) {
            finish();
        }
    }
}
