/*
 * Lets the user pick a textbook from two linked lists: grade terms on one side and the books of
 * the chosen grade term on the other. A POST request fetches the grade terms. Its success callback
 * refills the shared grade list and posts message 4096 to the main handler, which works out the
 * preselected grade and book and refreshes both adapters. Tapping a grade swaps the contents of
 * the book list. Tapping a book records the choice on the server, returns the book id, book name
 * and grade-term name as an OK result, and finishes. Both adapters read the activity's lists and
 * chosen fields directly.
 */
package com.zaltator.pupil.ui.learn.mission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.resource.BookListRequest;
import com.zaltator.pupil.request.resource.BookListRes;
import com.zaltator.pupil.request.system.SetRecordRequest;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MissionBookAct extends BaseActivity {

    private ChooseGradeAdapter mChooseGradeAdapter;
    private ChooseBookAdapter mChooseBookAdapter;
    /**
     * Grade terms from the last successful response; cleared and refilled on each success, and
     * backing the grade list.
     */
    private List<BookListRes.GradeTerm> mGradeTermList;
    /**
     * Books of the currently chosen grade term, backing the book list; it is always cleared and
     * refilled in place, so the adapter keeps reading the same list object.
     */
    private List<BookListRes.GradeTerm.Book> mBookList;
    /**
     * Drives the grade highlight, and its name is returned and recorded with the chosen book; it
     * is set before any book rows can exist, because every refill of mBookList happens right after
     * it is assigned.
     */
    private BookListRes.GradeTerm mChosenGrade;
    /**
     * Null until the preselected id matches or a book is tapped; while it is null, no book row is
     * highlighted.
     */
    private BookListRes.GradeTerm.Book mChosenBook;
    /**
     * Book id passed in by the caller for preselection; MissionBookUnitAct omits it from its
     * choose button, so that path falls back to the first grade term.
     */
    private String mBookId;
    private ListView mLvBook;
    private ListView mLvGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mission_book);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    private void initView() {
        initDuckFailView();
        initDuckLoadView();
        initTopBarView("", "选择教材", "");

        mLvBook = (ListView) findViewById(R.id.lv_book);
        mLvGrade = (ListView) findViewById(R.id.lv_grade);

        // Tapping the failure view reissues the whole book-list request.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                getBookList();
            }
        });
    }

    private void initData() {
        // The same key is used for the id returned in the result, so a caller can pass back the id
        // it last received.
        mBookId = getIntent().getStringExtra("key_mission_book_id");
        mGradeTermList = new ArrayList<>();
        mBookList = new ArrayList<>();
        mChooseGradeAdapter = new ChooseGradeAdapter(this);
        mChooseBookAdapter = new ChooseBookAdapter(this);
        mLvGrade.setAdapter(mChooseGradeAdapter);
        mLvBook.setAdapter(mChooseBookAdapter);

        // Adapters are attached before the request is sent, so the lists show empty until message
        // 4096 arrives.
        getBookList();
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        switch (msg.what) {
            // Posted by getBookList's onSuccess after the grade list is refilled; an empty
            // response returns early, leaving the selection fields and the book list as they were.
            case 4096:
                if (mGradeTermList.size() <= 0) {
                    return;
                }
                // 添加右侧选中书本的依据
                if (StringUtils.strEmpty(mBookId)) {
                    // With no preselected id, the first grade term is chosen and its books are
                    // listed, but mChosenBook stays null, so no book is highlighted.
                    mChosenGrade = mGradeTermList.get(0);
                    mBookList.clear();
                    mBookList.addAll(mChosenGrade.getBook());
                } else {
                    // Looks through every grade term for a book whose id equals mBookId; on a
                    // match, that grade term and book become chosen and that grade's books fill
                    // the right list. If nothing matches, mChosenGrade keeps its earlier value,
                    // which is null on the first load.
                    for (BookListRes.GradeTerm gradeTerm : mGradeTermList) {
                        for (BookListRes.GradeTerm.Book book : gradeTerm.getBook()) {
                            if (TextUtils.equals(mBookId, book.getId())) {
                                mChosenGrade = gradeTerm;
                                mChosenBook = book;
                                mBookList.clear();
                                mBookList.addAll(mChosenGrade.getBook());
                                break;
                            }
                        }
                    }
                }
                // Both lists are refreshed so that their highlights follow the newly chosen
                // fields.
                mChooseGradeAdapter.notifyDataSetChanged();
                mChooseBookAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void getBookList() {
        // The failure view is hidden before loading starts, so a retry does not show both views at
        // once.
        hideDuckLoadFialView();
        showDuckLoadView();
        BookListRequest request = new BookListRequest(this);
        request.setUiDataListener(new UIDataListener<BookListRes>() {
            @Override
            public void onSuccess(BookListRes bookListRes) {
                hideDuckLoadView();
                // The list is cleared first, so a retry after an earlier success does not
                // duplicate grade terms.
                mGradeTermList.clear();
                mGradeTermList.addAll(bookListRes.getGradeTerm());
                // Only the list refill happens in the callback; the selection logic and adapter
                // refresh run in dispatcherMsg.
                mMainHandler.sendEmptyMessage(4096);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                hideDuckLoadView();
                showDuckLoadFailView();
            }
        });
        request.sendPostRequest();
    }

    private void sendChooseBookRecord(String gradeTerm, String bookId, String bookName) {
        // Builds a JSON object string by plain concatenation, with values inserted as given; for
        // example, grade "G1", id "12" and name "B" give
        // {"grade_term":"G1","book_id":"12","book_name":"B"}.
        String record = "{\"grade_term\":\"" + gradeTerm
                + "\",\"book_id\":\"" + bookId
                + "\",\"book_name\":\"" + bookName + "\"}";

        SetRecordRequest request = new SetRecordRequest(this);
        // "book_record" is one of the record types that MissionBookUnitAct.getBookRecord asks for,
        // and it reads book id, name and grade term back from it.
        request.setType("book_record");
        request.setRecord(record);
        // No UI listener is set, so the outcome of this request is not handled here.
        request.sendPostRequest();
    }

    /**
     * Backs the book list from mBookList; a row is highlighted when its book id equals
     * mChosenBook's id.
     */
    private class ChooseBookAdapter extends BaseAdapter {
        private Context context;

        private ChooseBookAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mBookList.size();
        }

        @Override
        public BookListRes.GradeTerm.Book getItem(int position) {
            return mBookList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row and attaches its holder only when no recycled view is offered;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = UIUtils.getView(R.layout.item_choose_book, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(position, (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(final int position, ViewHolder holder) {
            // Text is set on every bind, because a recycled row still shows whatever book it
            // displayed before.
            holder.tvBookName.setText(mBookList.get(position).getName());

            // 界面选中效果
            if (mChosenBook != null && StringUtils.equals2Str(mChosenBook.getId(), mBookList.get(position).getId())) {
                // Both branches set colour and icon visibility, so a recycled row never keeps a
                // previous row's highlight.
                holder.tvBookName.setTextColor(ContextCompat.getColor(context, R.color.color_a1));
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.tvBookName.setTextColor(ContextCompat.getColor(context, R.color.color_c1));
                holder.ivSelected.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind so that it captures the row's current
            // position.
            holder.tvBookName.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    // The chosen book is updated and the list redrawn before the activity
                    // finishes.
                    mChosenBook = mBookList.get(position);
                    mChooseBookAdapter.notifyDataSetChanged();
                    sendChooseBookRecord(mChosenGrade.getName(), mChosenBook.getId(), mChosenBook.getName());

                    // These three extras are what MissionBookUnitAct.onActivityResult reads when a
                    // book is chosen.
                    Intent intent = new Intent();
                    intent.putExtra("key_mission_book_id", mChosenBook.getId());
                    intent.putExtra("key_mission_book_name", mChosenBook.getName());
                    intent.putExtra("key_mission_grade_term", mChosenGrade.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        private class ViewHolder {
            private TextView tvBookName;
            private ImageView ivSelected;

            private ViewHolder(View view) {
                tvBookName = view.findViewById(R.id.tv_book_name);
                ivSelected = view.findViewById(R.id.iv_selected);
            }
        }
    }

    /**
     * Backs the grade list from mGradeTermList; the highlight compares names, so any grade terms
     * that share the chosen name are all highlighted.
     */
    private class ChooseGradeAdapter extends BaseAdapter {
        private Context context;

        private ChooseGradeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mGradeTermList.size();
        }

        @Override
        public BookListRes.GradeTerm getItem(int position) {
            return mGradeTermList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = UIUtils.getView(R.layout.item_choose_grade, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(position, (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(final int position, ViewHolder holder) {
            // The name is read once and used both for the label and for the highlight comparison.
            String gradeName = mGradeTermList.get(position).getName();
            holder.tvGradeName.setText(gradeName);

            // 界面选中效果
            if (mChosenGrade != null && StringUtils.equals2Str(mChosenGrade.getName(), gradeName)) {
                holder.tvGradeName.setTextColor(ContextCompat.getColor(context, R.color.color_a1));
                holder.tvGradeName.setBackgroundColor(ContextCompat.getColor(context, R.color.color_choose_grade));
                holder.viewSelected.setVisibility(View.VISIBLE);
            } else {
                holder.tvGradeName.setTextColor(ContextCompat.getColor(context, R.color.color_c1));
                holder.tvGradeName.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.viewSelected.setVisibility(View.GONE);
            }

            holder.tvGradeName.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    // Replaces the book list with this grade term's books but leaves mChosenBook
                    // untouched, so a book chosen earlier is highlighted again whenever its grade
                    // term is shown.
                    mChosenGrade = mGradeTermList.get(position);
                    mBookList.clear();
                    mBookList.addAll(mGradeTermList.get(position).getBook());
                    // Both lists are notified: the grade list moves its highlight, and the book
                    // list shows the new books.
                    mChooseGradeAdapter.notifyDataSetChanged();
                    mChooseBookAdapter.notifyDataSetChanged();
                }
            });
        }

        private class ViewHolder {
            private View viewSelected;
            private TextView tvGradeName;

            private ViewHolder(View view) {
                viewSelected = view.findViewById(R.id.view_selected);
                tvGradeName = view.findViewById(R.id.tv_grade_name);
            }
        }
    }
}
