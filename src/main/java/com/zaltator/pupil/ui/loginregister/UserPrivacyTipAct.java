/*
 * Shows the privacy notice, which the user must accept or decline. Part of the notice text is a
 * tappable, recolored link that opens UserPrivacyTextAct. Accepting sets
 * EtsConstant.RESULT_PRIVACY_AGREE as the result and closes the screen. Declining only shows an
 * informational dialog and leaves the screen open, so the accept button is the only path here that
 * sets a result.
 */
package com.zaltator.pupil.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.SystemBarUtils;

public class UserPrivacyTipAct extends BaseLoginAct {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_privacy_tip);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    public void initView(){

        TextView tvPrivacyText = (TextView) findViewById(R.id.tv_privacy_text);
        // Characters 4 to 15 form the link, because the end index 16 is exclusive (12 characters).
        // setSpan throws IndexOutOfBoundsException if the string resource is shorter than 16
        // characters.
        SpannableString spannableString = new SpannableString(getString(R.string.str_privacy_content_3));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toUserAgreeText();
            }
        }, 4,16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Over the same range, this span sets the paint to a fixed ARGB color and turns
        // underlining off.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff43cb75);
                ds.setUnderlineText(false);
            }
        }, 4,16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacyText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan, so
        // tapping the link would do nothing.
        tvPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.tv_privacy_agree_not).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                FileLogUtils.i(LOG_TAG,"agreeNotPrevacyText");
                showAgreeNotDialog();
            }
        });
        findViewById(R.id.tv_privacy_agree).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                FileLogUtils.i(LOG_TAG,"agreePrevacyText");
                // The result is set before finish() so that it is delivered when the activity
                // closes.
                setResult(EtsConstant.RESULT_PRIVACY_AGREE);
                finish();
            }
        });
    }


    public void showAgreeNotDialog(){
        // The dialog only informs the user. Declining never finishes the activity.
        DialogUtils.showOkNotCancelDialog(this,getString(R.string.str_agree_not_privacy_title)
                ,getString(R.string.str_know),null);
    }

    private void toUserAgreeText(){
        Intent intent = new Intent(this,UserPrivacyTextAct.class);
        startActivity(intent);
    }
}
