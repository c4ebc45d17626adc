/*
 * Shows the units of the user's current textbook and lets the user choose or change that book. On
 * start it fetches the stored book and exercise records. A stored book id leads, through the main
 * handler, to a unit-list request for that book; an empty id shows the no-book layout. The unit
 * results reach the handler as a message object and go into MissionBookUnitAdapter, together with
 * the unit id from the user's last exercise record. Choosing a book opens MissionBookAct for a
 * result, and coming back from it or from the mission map reloads the units.
 */
package com.zaltator.pupil.ui.learn.mission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.MissionBookUnitAdapter;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.bean.BookRecordBean;
import com.zaltator.pupil.model.bean.ExerciseRecordBean;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.resource.BookUnitListRequest;
import com.zaltator.pupil.request.resource.BookUnitListRes;
import com.zaltator.pupil.request.system.GetRecordRequest;
import com.zaltator.pupil.request.system.GetRecordRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.List;

public class MissionBookUnitAct extends BaseActivity {

    /**
     * Request codes that onActivityResult tells apart; for either code, any result other than
     * RESULT_OK is ignored.
     */
    private static final int REQUEST_CHOOSE_BOOK = 1;
    public static final int REQUEST_MISSION_MAP = 2;

    /**
     * Handler message codes: the first two come from the record and unit callbacks, and the third
     * carries the unit list in msg.obj.
     */
    private static final int FLAG_HAVE_BOOK_RECORD = 1;
    private static final int FLAG_NO_BOOK_RECORD = 2;
    private static final int FLAG_UPDATE_BOOK_UNIT = 3;
    private MissionBookUnitAdapter mSyncMissionAdapter;
    private TextView mTvBookName;
    /**
     * The current book id, taken from the server record or from the picker's result; it is empty
     * when the user has no book, and it is sent to MissionBookAct for preselection.
     */
    private String mBookId;
    private String mBookName;
    private String mGradeTerm;
    private LinearLayout mLayoutNoBook;
    private LinearLayout mLayoutHaveBook;
    private TextView mTvTitle;
    private ListView mLvMission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mission_book_unit);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        SystemBarUtils.getInstance().setStatusBarFullMode(this);
        initView();
        initData();
    }

    private void initView() {
        initDuckFailView();
        initDuckLoadView();
        mLayoutNoBook = (LinearLayout) findViewById(R.id.layout_no_book);
        mLayoutHaveBook = (LinearLayout) findViewById(R.id.layout_have_book);
        TextView mTvChoose = (TextView) findViewById(R.id.tv_choose);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvBookName = (TextView) findViewById(R.id.tv_book_name);
        mLvMission = (ListView) findViewById(R.id.lv_mission);
        FrameLayout mLayoutChangeBook = (FrameLayout) findViewById(R.id.layout_change_book);

        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });

        mTvChoose.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // No book id is passed here, so MissionBookAct opens on its first grade term with
                // no book highlighted.
                Intent intent = new Intent(MissionBookUnitAct.this, MissionBookAct.class);
                startActivityForResult(intent, REQUEST_CHOOSE_BOOK);
            }
        });
        mLayoutChangeBook.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                Intent intent = new Intent(MissionBookUnitAct.this, MissionBookAct.class);
                // The current id is passed so that the picker opens on that book's grade term with
                // the book highlighted.
                intent.putExtra("key_mission_book_id", mBookId);
                startActivityForResult(intent, REQUEST_CHOOSE_BOOK);
            }
        });
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // A retry reruns the record request, which then leads into the unit request again,
                // rather than reloading only the units.
                getBookRecord();
            }
        });
    }

    private void initData() {
        mTvTitle.setText("同步闯关");
        mSyncMissionAdapter = new MissionBookUnitAdapter(this);
        mLvMission.setAdapter(mSyncMissionAdapter);

        getBookRecord();
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        switch (msg.what) {
            // The loading view shown by getBookRecord is still visible here; getBookUnitList shows
            // it again and hides it when the units arrive.
            case FLAG_HAVE_BOOK_RECORD:
                mTvBookName.setText(mBookName + " " + mGradeTerm);
                getBookUnitList();
                break;
            case FLAG_NO_BOOK_RECORD:
                mLayoutHaveBook.setVisibility(View.GONE);
                mLayoutNoBook.setVisibility(View.VISIBLE);
                break;
            case FLAG_UPDATE_BOOK_UNIT:
                // msg.obj is the list that getBookUnitList's onSuccess put into the message.
                List<BookUnitListRes.UnitBean> bookUnitList = (List<BookUnitListRes.UnitBean>) msg.obj;
                updateData(bookUnitList);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择课本页或闯关地图页回传
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_BOOK:
                    // MissionBookAct sets RESULT_OK only together with an intent carrying these
                    // extras, so data is read without a null check.
                    String chosenBookId = data.getStringExtra("key_mission_book_id");
                    // Units are reloaded only for a different book, or while the no-book layout is
                    // showing; for example, with mBookId "12", choosing "12" again while units are
                    // shown does nothing, while choosing "15" updates all three fields and fetches
                    // the units.
                    if (!TextUtils.equals(mBookId, chosenBookId) || mLayoutNoBook.getVisibility() == View.VISIBLE) {
                        mBookId = chosenBookId;
                        mBookName = data.getStringExtra("key_mission_book_name");
                        mGradeTerm = data.getStringExtra("key_mission_grade_term");
                        mTvBookName.setText(mBookName + " " + mGradeTerm);
                        getBookUnitList();
                    }
                    break;
                case REQUEST_MISSION_MAP:
                    // 刷新闯关进度
                    getBookUnitList();
                    break;
            }
        }
    }

    private void getBookUnitList() {
        FileLogUtils.i(LOG_TAG, "getBookUnitList: mBookId = " + mBookId);
        hideDuckLoadFialView();
        showDuckLoadView();
        BookUnitListRequest request = new BookUnitListRequest(this);
        // The request uses whatever mBookId holds at the time of the call, so the fields must be
        // updated before it is made.
        request.setBookId(mBookId);
        request.setUiDataListener(new UIDataListener<BookUnitListRes>() {
            @Override
            public void onSuccess(BookUnitListRes bookUnitListRes) {
                hideDuckLoadView();
                Message msg = mMainHandler.obtainMessage();
                msg.what = FLAG_UPDATE_BOOK_UNIT;
                msg.obj = bookUnitListRes.getUnit();
                // The unit list goes through the handler, so updateData runs in dispatcherMsg.
                msg.sendToTarget();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                hideDuckLoadView();
                // For error code 14001 the server's message is toasted and the no-book layout is
                // shown; any other error shows the retry view.
                if (TextUtils.equals("14001", errorCode)) {
                    UIUtils.showShortToast(errorMsg);
                    mMainHandler.sendEmptyMessage(FLAG_NO_BOOK_RECORD);
                } else {
                    showDuckLoadFailView();
                }
            }
        });
        request.sendPostRequest();
    }

    private void updateData(List<BookUnitListRes.UnitBean> bookList) {
        // The last exercise record is read from the user info held by EtsApplication; if it parses
        // to null, the adapter's exercise unit id is left as it was.
        ExerciseRecordBean exerciseRecordBean = JsonUtils.fromJson(EtsApplication.userInfo.getLastExerciseRecord(),
                ExerciseRecordBean.class);
        if (exerciseRecordBean != null) {
            mSyncMissionAdapter.setExerciseUnitId(exerciseRecordBean.getUnitId());
        }

        // The layouts are swapped here, which is how choosing a book moves the screen out of the
        // no-book state.
        mLayoutHaveBook.setVisibility(View.VISIBLE);
        mLayoutNoBook.setVisibility(View.GONE);
        mSyncMissionAdapter.setUnitList(bookList);
        mSyncMissionAdapter.notifyDataSetChanged();
    }


    private void getBookRecord() {
        hideDuckLoadFialView();
        showDuckLoadView();
        GetRecordRequest request = new GetRecordRequest(this);
        // The type is a JSON array string that asks for both record types in one call; only the
        // book record is parsed below.
        request.setType("[\"book_record\",\"exercise_record\"]");
        request.setUiDataListener(new UIDataListener<GetRecordRes>() {
            @Override
            public void onSuccess(GetRecordRes getRecordRes) {
                // If the record parses to null, the fields keep their earlier values, so a retry
                // after an earlier success can still go ahead with the previous book.
                BookRecordBean bookRecordBean = JsonUtils.fromJson(getRecordRes.getBookRecord(), BookRecordBean.class);
                if (bookRecordBean != null) {
                    mBookId = bookRecordBean.getBookId();
                    mBookName = bookRecordBean.getBookName();
                    mGradeTerm = bookRecordBean.getGradeTerm();
                }
                // Only the no-book path hides the loading view here; the book path leaves it
                // showing for the unit request that follows.
                if (StringUtils.strEmpty(mBookId)) {
                    hideDuckLoadView();
                    mMainHandler.sendEmptyMessage(FLAG_NO_BOOK_RECORD);
                } else {
                    mMainHandler.sendEmptyMessage(FLAG_HAVE_BOOK_RECORD);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                hideDuckLoadView();
                showDuckLoadFailView();
            }
        });
        request.sendPostRequest();
    }
}
