package com.zaltator.pupil.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.homework.HomeworkListRequest;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.widget.SwipePullRefreshLayout;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/** The task tab: the homework to do of the pupil's class, with the next page on a pull at the bottom. */
@RunWith(RobolectricTestRunner.class)
public class TabTaskFrgTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /**
     * Starts the main screen and selects its task tab (as a tap on the tab does; Robolectric's
     * TabHost keeps the indicators outside a TabWidget, so they take no tap).
     */
    public static MainTabAct openTaskTab() {
        MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
        tabs(act).setCurrentTabByTag(MainTabAct.TAB_TASK);
        return act;
    }

    /** The views with the id under the view, in layout order. */
    public static java.util.List<View> all(View view, int id) {
        java.util.List<View> found = new java.util.ArrayList<>();
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((android.view.ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The tab's badge (tabs: learn, task, me). */
    public static TextView badge(MainTabAct act, int tab) {
        return (TextView) all(act.getWindow().getDecorView(), R.id.tv_tab_num).get(tab);
    }

    public static TabHost tabs(MainTabAct act) {
        return (TabHost) act.findViewById(android.R.id.tabhost);
    }

    /** The row views of the list's adapter, the load footer left out. */
    public static java.util.List<View> rows(ListView list) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row.findViewById(R.id.layout_work).getVisibility() == View.VISIBLE) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What the stand-in lists now for the logged-in pupil, asked the way the app asks. */
    public static HomeworkListRes fetch(Consumer<HomeworkListRequest> bounds) {
        final HomeworkListRes[] res = new HomeworkListRes[1];
        HomeworkListRequest req = new HomeworkListRequest(RuntimeEnvironment.getApplication());
        bounds.accept(req);
        req.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                res[0] = data;
            }

            @Override
            public void onError(String code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        req.sendPostRequest();
        Await.until("the homework list", () -> res[0] != null);
        return res[0];
    }

    /** Pulls up on the list's last row. */
    public static void pullUp(android.app.Activity act) {
        ListView list = (ListView) act.findViewById(R.id.lv_work);
        list.setSelection(list.getAdapter().getCount() - 1);
        Await.idleFor(100);
        SwipePullRefreshLayout layout = (SwipePullRefreshLayout) act.findViewById(R.id.pfll_refresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void listsTheClassHomeworkAndLoadsTheNextPage() {
        TestSession.logIn();
        HomeworkListRes all = fetch(r -> r.setStatus(1));
        MainTabAct act = openTaskTab();
        ListView list = (ListView) act.findViewById(R.id.lv_work);
        Await.until("the first page", () -> rows(list).size() == 10);

        assertTrue(text(act.getWindow().getDecorView(), R.id.tv_school_teacher).endsWith("老师"));
        assertEquals("有" + all.getToDoCount() + "项作业未完成", text(act.getWindow().getDecorView(), R.id.tv_unfinished_num));
        assertEquals("" + all.getToDoCount(), badge(act, 1).getText().toString());
        // the seed's class has 13 homework still open, 12 of them to do
        assertEquals(13, all.getData().size());
        View first = rows(list).get(0);
        HomeworkListRes.DataBean firstBean = all.getData().get(0);
        assertEquals(firstBean.getName(), text(first, R.id.tv_tab_task_title));
        assertTrue(text(first, R.id.tv_tab_task_last_time).endsWith("后截止"));
        if (firstBean.getComplete() == 0) {
            assertEquals("未开始", text(first, R.id.tv_tab_task_complete));
            assertEquals(View.VISIBLE, first.findViewById(R.id.tv_task_begin).getVisibility());
        }

        // the 10th, 11th and 12th share their deadline: the next page brings the two left at it,
        // then the later one
        pullUp(act);
        Await.until("the next page", () -> rows(list).size() == 13);
        for (int i = 10; i < 13; i++) {
            assertEquals(all.getData().get(i).getName(), text(rows(list).get(i), R.id.tv_tab_task_title));
        }
        assertEquals("Unit 7 Seasons 练习", text(rows(list).get(12), R.id.tv_tab_task_title));
    }

    @Test
    public void aPupilInNoClassSeesTheAddClassPanel() {
        if (Accounts.byPhone("13800009005") == null) {
            Accounts.add("13800009005", "nine9005");
        }
        TestSession.logIn("13800009005", "nine9005");
        MainTabAct act = openTaskTab();
        View panel = act.findViewById(R.id.layout_tab_task_addclass);
        Await.until("the add-class panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, act.findViewById(R.id.tv_task_history).getVisibility());

        // an unpaid pupil is offered the upgrade first
        forgetEarlierDialog();
        OnViolentLisenter.mLastClickTimeStamp = 0;
        act.findViewById(R.id.tv_tab_task_addclass).performClick();
        assertTrue(dialogTexts().contains("加入班级是会员功能"));
        DialogUtils.hidDlg();
    }

    /**
     * DialogUtils shows one dialog at a time, in a static slot that outlives earlier tests' screens
     * (whose dialogs can't be dismissed any more): empties the slot.
     */
    public static void forgetEarlierDialog() {
        try {
            java.lang.reflect.Field slot = DialogUtils.class.getDeclaredField("mDialog");
            slot.setAccessible(true);
            slot.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** All the text the dialogs showing now show (the main screen may show an announcement too). */
    public static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** All the text a view shows. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
