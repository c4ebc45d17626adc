/*
 * Pages through questions one fragment per question, choosing the class of the answer page from
 * the question's type. Each fragment receives only its position under "key_question_index", not
 * the question itself. As a state pager adapter it destroys pages far from the current one and
 * saves their state, and it calls getItem again when such a page is rebuilt.
 */
package com.zaltator.pupil.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.frg.MissionChoiceAnswerFrg;
import com.zaltator.pupil.ui.frg.MissionComplementWordAnswerFrg;
import com.zaltator.pupil.ui.frg.MissionRecordChapterAnswerFrg;
import com.zaltator.pupil.ui.frg.MissionRecordPictureAnswerFrg;
import com.zaltator.pupil.ui.frg.MissionRecordWordAnswerFrg;
import com.zaltator.pupil.ui.frg.MissionTempAnswerFrg;
import com.zaltator.pupil.utils.EtsConstant;

import java.util.List;

public class MissionAnswerDetailAdapter extends FragmentStatePagerAdapter {
    
    private List<QuestionBean> mQuestionData;
    
    public MissionAnswerDetailAdapter(FragmentManager fm, List<QuestionBean> data) {
        super(fm);
        // The list is kept by reference; a null list yields zero pages.
        mQuestionData = data;
    }
    
    @Override
    public int getCount() {
        return (null == mQuestionData) ? 0 : mQuestionData.size();
    }
    
    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only delegates, returning the fragment that the parent class creates through getItem or
        // restores.
        return super.instantiateItem(container, position);
    }
    
    @Override
    public Fragment getItem(int position) {
        QuestionBean questionBean = mQuestionData.get(position);
        Fragment fragment;
        Bundle bundle = new Bundle();
        bundle.putInt("key_question_index", position);
        // 按题型选择答案页面
        switch (questionBean.getType()) {
            case EtsConstant.QUESTION_WORD_REPEAT://词语朗读
                fragment = new MissionRecordWordAnswerFrg();
                break;
            case EtsConstant.QUESTION_BOOK_REPEAT:
                fragment = new MissionRecordChapterAnswerFrg();
                break;
            case EtsConstant.QUESTION_BOOK_READ:
            case EtsConstant.QUESTION_BOOK_RECITE:
                fragment = new MissionRecordChapterAnswerFrg();
                break;
            case EtsConstant.QUESTION_LISTEN_CHOICE:
                fragment = new MissionChoiceAnswerFrg();
                break;
            case EtsConstant.QUESTION_PICTURE_CHOICE:
                fragment = new MissionChoiceAnswerFrg();
                break;
            case EtsConstant.QUESTION_TRANSLATE_CHOICE:
                fragment = new MissionChoiceAnswerFrg();
                break;
            case EtsConstant.QUESTION_WORD_SORT_LISTEN:
                fragment = new MissionComplementWordAnswerFrg();
                break;
            case EtsConstant.QUESTION_WORK_SPELL_LISTEN:
                fragment = new MissionComplementWordAnswerFrg();
                break;
            case EtsConstant.QUESTION_PICTURE_SPEAK://看图录音
                fragment = new MissionRecordPictureAnswerFrg();
                break;
            default:
                fragment = new MissionTempAnswerFrg();
                break;
        }
        // The arguments are attached before the fragment is returned, so they are in place before
        // the pager adds it.
        fragment.setArguments(bundle);
        return fragment;
    }
    
}
