/*
 * Supplies one page fragment for each question in a list, choosing the fragment class from the
 * question's type. Each fragment gets the question's position as the "key_question_index"
 * argument. getItemPosition returns POSITION_NONE, so when the data set changes, the pager
 * destroys and re-creates its pages instead of keeping stale ones.
 */
package com.zaltator.pupil.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.frg.MissionChoiceFrg;
import com.zaltator.pupil.ui.frg.MissionComplementWordFrg;
import com.zaltator.pupil.ui.frg.MissionRecordChapterFrg;
import com.zaltator.pupil.ui.frg.MissionRecordPictureFrg;
import com.zaltator.pupil.ui.frg.MissionRecordWordFrg;
import com.zaltator.pupil.ui.frg.MissionTempFrg;
import com.zaltator.pupil.utils.EtsConstant;

import java.util.List;

public class MissionExamAdapter extends FragmentStatePagerAdapter {


    private List<QuestionBean> mQuestionData;

    public MissionExamAdapter(FragmentManager fm, List<QuestionBean> questionData) {
        super(fm);
        mQuestionData = questionData;
    }

    @Override
    public int getCount() {
        return mQuestionData == null ? 0 : mQuestionData.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that every page has changed, so notifyDataSetChanged
        // rebuilds every page from the current list.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        // The list is not copied, so changes made to it by the caller show up the next time pages
        // are built.
        QuestionBean questionBean = mQuestionData.get(position);

        Fragment frg;
        // Only the index is passed. The question itself stays in the list that this adapter shares
        // with its caller.
        Bundle intent = new Bundle();
        intent.putInt("key_question_index", position);

        switch (questionBean.getType()) {
            //看图说词
            case EtsConstant.QUESTION_WORD_REPEAT:
                frg = new MissionRecordWordFrg();
                break;
            //朗读短文、跟读句子、问句回答
            case EtsConstant.QUESTION_BOOK_REPEAT:
            case EtsConstant.QUESTION_BOOK_READ:
            case EtsConstant.QUESTION_BOOK_RECITE:
                frg = new MissionRecordChapterFrg();
                break;
            //看问句选答案 单选
            case EtsConstant.QUESTION_LISTEN_CHOICE:
            //听力 单选与多选
            case EtsConstant.QUESTION_PICTURE_CHOICE:
            case EtsConstant.QUESTION_TRANSLATE_CHOICE:
                frg = new MissionChoiceFrg();
                break;
            //看图片填写单词或者按音标填单词
            case EtsConstant.QUESTION_WORD_SORT_LISTEN:
            case EtsConstant.QUESTION_WORK_SPELL_LISTEN:
                frg = new MissionComplementWordFrg();
                break;
            //图片说奏
            case EtsConstant.QUESTION_PICTURE_SPEAK:
                frg = new MissionRecordPictureFrg();
                break;
            default:
                // A type that matches no case still gets a page, so the page count always matches
                // the list size.
                frg = new MissionTempFrg();
                break;
        }
        frg.setArguments(intent);

        return frg;
    }
}
