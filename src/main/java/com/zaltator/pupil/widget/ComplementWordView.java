/*
 * A fill-in-the-blank word puzzle view: the question text is laid out as plain text pieces and
 * empty blank boxes, and below it one tile for each option character. Callers must call
 * setIndexList before setSource, because setSource builds the question from the stored indexes,
 * then the answer tiles. Tapping a tile fills the currently chosen blank and moves the selection
 * to the next empty blank; tapping a filled blank clears it and re-enables its tile. When every
 * blank holds a character the listener receives the joined answer, and checkAnswer later colours
 * each blank green or red and locks both rows against taps.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;

import java.util.ArrayList;

public class ComplementWordView extends FrameLayout {

    private static final String LOG_TAG = "ComplementWordView";

    /**
     * Starts as MATCH_PARENT; set to 0 when the input can't be laid out, which makes onMeasure
     * report a zero height so the view collapses.
     */
    private int mViewHeight;
    private String mContent;
    private String mBlank;
    private String mOption;
    /**
     * Ascending positions in mContent of the characters that become blanks, one blank per
     * position.
     */
    private ArrayList<Integer> mIndexList;
    private Context mContext;

    /**
     * The question can take two lines: pieces go on the first line until one doesn't fit, then all
     * later pieces go on the second; the answer tiles can likewise take two lines.
     */
    private LinearLayout mLayoutQuestion;
    private LinearLayout mLayoutQuestion2;
    private LinearLayout mLayoutAnswer;
    private LinearLayout mLayoutAnswer2;
    /**
     * Blank boxes in question order, so a blank's list index equals its blank position and the
     * order in which the final answer is joined.
     */
    private ArrayList<TextView> mBlankViews;
    /**
     * Index into mBlankViews of the blank that the next tapped tile will fill; starts at the first
     * blank.
     */
    private int mChosenBlankIndex = 0;
    private OnComplementViewListener mOnComplementViewListener;
    /**
     * True while every blank is filled (tile taps are ignored); isCommitAnswer is set only by
     * checkAnswer and also blocks blank taps.
     */
    private boolean isFinishAnswer;
    private boolean isCommitAnswer;
    /**
     * Running width of the first question line, seeded with 48dp of side padding in init and
     * increased by each piece placed there.
     */
    private int mQuestionFirstLineWidth;
    private boolean isAddViewInSecond;

    public ComplementWordView(Context context) {
        this(context, null);
    }

    public ComplementWordView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComplementWordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the collapsed case overrides the measured height; otherwise the FrameLayout
        // measurement stands.
        if (mViewHeight == 0) {
            setMeasuredDimension(getMeasuredWidth(), mViewHeight);
        }
    }

    private void init() {
        removeAllViews();
        mViewHeight = FrameLayout.LayoutParams.MATCH_PARENT;
        mBlankViews = new ArrayList<>();
        mQuestionFirstLineWidth = DisplayUtils.dp2Px(24 + 24);
    }

    public void setSource(String content, String blank, String answer) {
        FileLogUtils.i(LOG_TAG, "setSource,question = " + content + ",blank = " + blank + ",answer = " + answer);
        if (StringUtils.strEmpty(content)
                || StringUtils.strEmpty(blank)
                || StringUtils.strEmpty(answer)) {
            mViewHeight = 0;
            requestLayout();
            return;
        }
        mContent = content;
        mBlank = blank;
        mOption = answer;
        initView();
    }

    private void initView() {
        initQuestion();
        initAnswer();
    }

    /**
     * Example: content "abcde" with indexes [1, 3] gives pieces "a", "b", "c", "d", "e", where "b"
     * and "d" are blanks; with the single index [2] it gives "ab", "c", "de". Out-of-range or
     * descending indexes make substring throw, which collapses the view.
     */
    private void initQuestion() {
        if (mIndexList == null || mIndexList.size() == 0) {
            mViewHeight = 0;
            requestLayout();
            FileLogUtils.i(LOG_TAG, "indexs == null");
            return;
        }
        mLayoutQuestion = new LinearLayout(mContext);
        addView(mLayoutQuestion);
        LayoutParams layoutParams = (LayoutParams) mLayoutQuestion.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        mLayoutQuestion.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutQuestion.setGravity(Gravity.CENTER);
        mLayoutQuestion2 = new LinearLayout(mContext);
        addView(mLayoutQuestion2);
        mLayoutQuestion2.setOrientation(LinearLayout.HORIZONTAL);
        // Split the content into plain text pieces and single blank characters
        ArrayList<String> questions = new ArrayList<>();
        try {
            for (int i = 0; i < mIndexList.size(); i++) {
                String s = null;
                String blank = null;
                String s2 = null;
                // Only the first piece starts at 0; later text pieces start one past the previous
                // blank, and only the last index (or the only one) takes the trailing text.
                if (i == 0) {
                    s = mContent.substring(0, mIndexList.get(i));
                    blank = mContent.substring(mIndexList.get(i), mIndexList.get(i) + 1);
                    if (mIndexList.size() == 1) {
                        s2 = mContent.substring(mIndexList.get(i) + 1);
                    }
                } else if (i == mIndexList.size() - 1) {
                    s = mContent.substring(mIndexList.get(i - 1) + 1, mIndexList.get(i));
                    blank = mContent.substring(mIndexList.get(i), mIndexList.get(i) + 1);
                    s2 = mContent.substring(mIndexList.get(i) + 1);
                } else {
                    s = mContent.substring(mIndexList.get(i - 1) + 1, mIndexList.get(i));
                    blank = mContent.substring(mIndexList.get(i), mIndexList.get(i) + 1);
                }
                if (!StringUtils.strEmpty(s)) {
                    questions.add(s);
                }
                if (!StringUtils.strEmpty(blank)) {
                    questions.add(blank);
                }
                if (!StringUtils.strEmpty(s2)) {
                    questions.add(s2);
                }
            }
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "initView,substring: " + e);
            mViewHeight = 0;
            requestLayout();
            return;
        }
        // Pieces are matched to mBlank by text in order: a piece equal to the next expected blank
        // character becomes a blank box, and everything else is shown as text.
        int blankIndex = 0;
        String substring = String.valueOf(mBlank.charAt(blankIndex));
        for (String s : questions) {
            if (blankIndex < mBlank.length()
                    && TextUtils.equals(s, substring)) {
                addBlankWord(blankIndex);
                blankIndex++;
                if (blankIndex < mBlank.length()) {
                    substring = String.valueOf(mBlank.charAt(blankIndex));
                }
            } else {
                addTextWord(s);
            }
        }
        LayoutParams layoutParams2 = (LayoutParams) mLayoutQuestion2.getLayoutParams();
        layoutParams2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams2.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.topMargin = DisplayUtils.dp2Px(50);
        // The first line is centred and its content is mQuestionFirstLineWidth minus the 48dp seed
        // wide, so half the leftover width plus 24dp puts the second line's start under the first
        // line's left edge.
        int leftMargin = (DisplayUtils.getDisplayWidth() - mQuestionFirstLineWidth) / 2 + DisplayUtils.dp2Px(24);
        layoutParams2.leftMargin = leftMargin;
    }

    private void initAnswer() {
        mLayoutAnswer = new LinearLayout(mContext);
        addView(mLayoutAnswer);
        LayoutParams layoutParams = (LayoutParams) mLayoutAnswer.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        mLayoutAnswer.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutAnswer.setGravity(Gravity.CENTER);
        int displayWidth = DisplayUtils.getDisplayWidth();
        // Each tile takes 42dp (32dp wide plus a 10dp right margin). Example: a 1080px display at
        // density 3 leaves 936px after 48dp of padding, and 936 / 126 gives 7 tiles on the first
        // line.
        int validWidth = displayWidth - DisplayUtils.dp2Px(48);
        int eachItemWidth = 32 + 10;
        int dp2Px = DisplayUtils.dp2Px(eachItemWidth);
        int answerLineTotalNumber = validWidth / dp2Px;
        // Options that do not fit on one line go to a second answer line
        if (mOption.length() > answerLineTotalNumber) {
            // Both answer rows sit at the bottom, so the first row is lifted 50dp to sit above the
            // second.
            layoutParams.bottomMargin = DisplayUtils.dp2Px(50);
            mLayoutAnswer2 = new LinearLayout(mContext);
            addView(mLayoutAnswer2);
            LayoutParams answerLayoutParams2 = (LayoutParams) mLayoutAnswer2.getLayoutParams();
            answerLayoutParams2.gravity = Gravity.BOTTOM;
            answerLayoutParams2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            answerLayoutParams2.width = FrameLayout.LayoutParams.MATCH_PARENT;
            int totalWidth = DisplayUtils.dp2Px(eachItemWidth * answerLineTotalNumber);
            // Matches the left edge of the centred, full first row, so the second row lines up
            // under it.
            int answerLeftMargin = (displayWidth - totalWidth) / 2;
            answerLayoutParams2.leftMargin = answerLeftMargin;
            mLayoutAnswer2.setOrientation(LinearLayout.HORIZONTAL);
        }
        for (int i = 0; i < mOption.length(); i++) {
            // Option indexes 0 to answerLineTotalNumber - 1 go on the first row; resetChosenAnswer
            // relies on this split to find a tile again.
            if (i > answerLineTotalNumber - 1) {
                addAnswerWord(i, true);
            } else {
                addAnswerWord(i, false);
            }
        }
    }

    /**
     * Copies the list, so later changes to the caller's list don't affect the view.
     */
    public void setIndexList(ArrayList<Integer> indexList) {
        if (mIndexList == null) {
            mIndexList = new ArrayList<>();
        }
        mIndexList.clear();
        mIndexList.addAll(indexList);
    }

    private void addTextWord(String text) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtils.dp2Px(8);
        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        tv.setText(text);
        tv.setLayoutParams(layoutParams);
        if (isAddViewInSecond) {
            mLayoutQuestion2.addView(tv);
        } else {
            // Measuring with 0 specs (UNSPECIFIED) gives the text's natural width, which decides
            // whether it still fits on the first line.
            tv.measure(0, 0);
            int measuredWidth = tv.getMeasuredWidth();
            int validWidth = DisplayUtils.getDisplayWidth() - mQuestionFirstLineWidth;
            if (validWidth > measuredWidth) {
                mLayoutQuestion.addView(tv);
                // The 8dp right margin is counted too, so the width stays in step with what the
                // row really uses.
                mQuestionFirstLineWidth += measuredWidth + DisplayUtils.dp2Px(8);
            } else {
                mLayoutQuestion2.addView(tv);
                isAddViewInSecond = true;
            }
        }
    }

    private void addBlankWord(final int blankPosition) {
        final TextView tvBlank = new TextView(mContext);
        if (isAddViewInSecond) {
            mLayoutQuestion2.addView(tvBlank);
        } else {
            int validWidth = DisplayUtils.getDisplayWidth() - mQuestionFirstLineWidth;
            // A blank needs 40dp: 32dp box plus 8dp margin.
            if (validWidth > DisplayUtils.dp2Px(32 + 8)) {
                mLayoutQuestion.addView(tvBlank);
                mQuestionFirstLineWidth += DisplayUtils.dp2Px(32 + 8);
            } else {
                isAddViewInSecond = true;
                mLayoutQuestion2.addView(tvBlank);
            }
        }
        // The LinearLayout created the params during addView, so the size is set after the box has
        // been placed in a row.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvBlank.getLayoutParams();
        layoutParams.width = DisplayUtils.dp2Px(32);
        layoutParams.height = DisplayUtils.dp2Px(42);
        layoutParams.rightMargin = DisplayUtils.dp2Px(8);
        tvBlank.setTextColor(Color.WHITE);
        tvBlank.setTextSize(20);
        tvBlank.setGravity(Gravity.CENTER);
        mBlankViews.add(tvBlank);
        FileLogUtils.i(LOG_TAG, "addBlankWord: blankPosition = " + blankPosition + ",mChosenBlankIndex = " + mChosenBlankIndex);
        // Only the blank at mChosenBlankIndex gets the white "selected" background; the rest get
        // the dim empty background.
        if (blankPosition == mChosenBlankIndex) {
            tvBlank.setBackgroundResource(R.drawable.shape_solid_ffffff_4);
        } else {
            tvBlank.setBackgroundResource(R.drawable.shape_solid_1a000000_4);
        }
        tvBlank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCommitAnswer) {
                    return;
                }
                // Tapping any blank after all were filled reopens the answer and tells the
                // listener to hide its commit control.
                if (isFinishAnswer) {
                    isFinishAnswer = false;
                    if (mOnComplementViewListener != null) {
                        mOnComplementViewListener.onHideCommitAnswer();
                    }
                }
                String chosenTextWord = String.valueOf(tvBlank.getText());
                tvBlank.setText("");
                if (StringUtils.strEmpty(chosenTextWord)) {
                    resetQuestionBg();
                    mChosenBlankIndex = blankPosition;
                    tvBlank.setBackgroundResource(R.drawable.shape_solid_ffffff_4);
                } else {
                    // The tag holds the option index stored by setChosenTextWord, so the matching
                    // tile is restored and enabled again.
                    resetChosenAnswer(chosenTextWord, (Integer) tvBlank.getTag());
                    resetQuestionBg();
                    mChosenBlankIndex = blankPosition;
                    tvBlank.setBackgroundResource(R.drawable.shape_solid_ffffff_4);
                }
            }
        });
    }

    private void addAnswerWord(final int position, boolean isSecondLine) {
        final String text = String.valueOf(mOption.charAt(position));
        final TextView tvAnswer = new TextView(mContext);
        if (isSecondLine) {
            mLayoutAnswer2.addView(tvAnswer);
        } else {
            mLayoutAnswer.addView(tvAnswer);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvAnswer.getLayoutParams();
        layoutParams.width = DisplayUtils.dp2Px(32);
        layoutParams.height = DisplayUtils.dp2Px(42);
        layoutParams.rightMargin = DisplayUtils.dp2Px(10);
        tvAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.color_c1));
        tvAnswer.setTextSize(20);
        tvAnswer.setGravity(Gravity.CENTER);
        tvAnswer.setText(text);
        // This string tag is not read anywhere in this class; blanks store the option index as
        // their own tag.
        tvAnswer.setTag(text);
        tvAnswer.setBackgroundResource(R.mipmap.ic_mission_rectangle);
        tvAnswer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinishAnswer) {
                    return;
                }
                // Disabling the tile stops the same option from being placed twice until its blank
                // is cleared.
                tvAnswer.setEnabled(false);
                tvAnswer.setBackgroundResource(R.drawable.shape_solid_3cb0f1_4);
                tvAnswer.setTextColor(Color.WHITE);
                setChosenTextWord(text, position);
            }
        });
    }

    private void resetQuestionBg() {
        for (int i = 0; i < mBlankViews.size(); i++) {
            TextView textView = mBlankViews.get(i);
            // Filled blanks keep their filled background; only empty ones return to the unselected
            // look.
            if (StringUtils.strEmpty(textView.getText())) {
                textView.setBackgroundResource(R.drawable.shape_solid_1a000000_4);
            }
        }
    }

    private void setChosenTextWord(String chosenTextWord, int position) {
        // Guards against a question with no blanks.
        if (mChosenBlankIndex < mBlankViews.size()) {
            TextView textView = mBlankViews.get(mChosenBlankIndex);
            textView.setText(chosenTextWord);
            textView.setBackgroundResource(R.drawable.shape_solid_30ffffff_4);
            textView.setTag(position);
        }
        // Move the selection to the next empty blank, wrapping around to the start
        for (int i = mChosenBlankIndex; i < mBlankViews.size(); i++){
            TextView textView = mBlankViews.get(i);
            if (StringUtils.strEmpty(textView.getText())){
                mChosenBlankIndex = i;
                mBlankViews.get(mChosenBlankIndex).setBackgroundResource(R.drawable.shape_solid_ffffff_4);
                return;
            }
        }
        for (int i = 0; i < mBlankViews.size(); i++){
            TextView textView = mBlankViews.get(i);
            if (StringUtils.strEmpty(textView.getText())){
                mChosenBlankIndex = i;
                mBlankViews.get(mChosenBlankIndex).setBackgroundResource(R.drawable.shape_solid_ffffff_4);
                return;
            }
        }
        // Reached only when no blank is empty; the joined text has one character for each blank,
        // in question order.
        isFinishAnswer = true;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mBlankViews.size(); i++) {
            TextView textView = mBlankViews.get(i);
            stringBuffer.append(textView.getText());
        }
        String answer = stringBuffer.toString();
        if (mOnComplementViewListener != null) {
            FileLogUtils.i(LOG_TAG, "setChosenTextWord: answer = " + answer);
            mOnComplementViewListener.onFinishAnswer(answer);
        }
    }

    private void resetChosenAnswer(String chosenTextWord, int position) {
        TextView textView = null;
        int firstLineCount = mLayoutAnswer.getChildCount();
        // Example: with 7 tiles on the first row, option 9 is child 2 of the second row.
        if (position < firstLineCount) {
            textView = (TextView) mLayoutAnswer.getChildAt(position);
        } else if (mLayoutAnswer2 != null && position - firstLineCount < mLayoutAnswer2.getChildCount()) {
            textView = (TextView) mLayoutAnswer2.getChildAt(position - firstLineCount);
        }
        if (textView != null) {
            textView.setBackgroundResource(R.mipmap.ic_mission_rectangle);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_c1));
            textView.setText(chosenTextWord);
            textView.setEnabled(true);
        }
    }

    /**
     * Locks both rows, then colours each blank: all green when isAllCorrect, otherwise green where
     * its character matches correctAnswer at the same index. A correctAnswer shorter than the
     * blanks throws inside the try and marks that blank red.
     */
    public void checkAnswer(boolean isAllCorrect, String correctAnswer) {
        isCommitAnswer = true;
        isFinishAnswer = true;
        for (int i = 0; i < mBlankViews.size(); i++) {
            TextView answer = mBlankViews.get(i);
            if (isAllCorrect) {
                answer.setBackgroundResource(R.drawable.shape_solid_3ad56f_4);
            } else {
                String chosenAnswer = answer.getText().toString();
                try {
                    if (TextUtils.equals(chosenAnswer, "" + correctAnswer.charAt(i))) {
                        answer.setBackgroundResource(R.drawable.shape_solid_3ad56f_4);
                    } else {
                        answer.setBackgroundResource(R.drawable.shape_solid_ff6268_4);
                    }
                }catch (Exception e){
                    answer.setBackgroundResource(R.drawable.shape_solid_ff6268_4);
                }
            }
        }
    }

    /**
     * Like the two-argument form, but first writes chosenAnswer into the blanks, so a given answer
     * can be shown without taps; a blank with no matching character is cleared and marked red. The
     * option tiles are not changed.
     */
    public void checkAnswer(boolean isAllCorrect, String chosenAnswer, String correctAnswer) {
        isCommitAnswer = true;
        isFinishAnswer = true;
        for (int i = 0; i < mBlankViews.size(); i++) {
            TextView answer = mBlankViews.get(i);
            try {
                answer.setText("" + chosenAnswer.charAt(i));
                if (isAllCorrect) {
                    answer.setBackgroundResource(R.drawable.shape_solid_3ad56f_4);
                } else {
                    if (TextUtils.equals("" + chosenAnswer.charAt(i), "" + correctAnswer.charAt(i))) {
                        answer.setBackgroundResource(R.drawable.shape_solid_3ad56f_4);
                    } else {
                        answer.setBackgroundResource(R.drawable.shape_solid_ff6268_4);
                    }
                }
            }catch (Exception e){
                answer.setText("");
                answer.setBackgroundResource(R.drawable.shape_solid_ff6268_4);
            }
        }
    }

    /**
     * onFinishAnswer receives the joined blank characters once every blank is filled;
     * onHideCommitAnswer fires when a filled blank is tapped and the answer is no longer complete.
     */
    public interface OnComplementViewListener {
        void onFinishAnswer(String chosenAnswer);

        void onHideCommitAnswer();
    }

    public void setOnComplementViewListener(OnComplementViewListener onComplementViewListener) {
        mOnComplementViewListener = onComplementViewListener;
    }
}
