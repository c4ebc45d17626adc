/*
 * Drives the join-a-class flow across four real activities against StandInServer. The task tab's
 * add-class entry starts the teacher search. A found teacher opens the class confirmation, the
 * chosen class opens the info form, and joining finishes that form with result 207, which the
 * confirmation page also acts on. Each screen is built from the intent the previous one started
 * for result, so the order of clicks decides which intent comes next. The static helpers reset the
 * shared click timestamp before every tap and wait for asynchronous replies before reading started
 * intents.
 */
package com.zaltator.pupil.ui.addteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.frg.TabTaskFrgTest;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining a class: find the teacher by number, pick the class, give name and number, join. */
@RunWith(RobolectricTestRunner.class)
public class AddClassSearchTeacherActTest {

    @Before
    public void setUp() {
        // Every test here depends on the StandInServer backend, so it is made ready before each
        // one.
        StandInServer.ensureStarted();
    }

    /** No dialog left in DialogUtils' static slots, no recent tap on the shared click clock, for the tests that follow. */
    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        OnViolentLisenter.mLastClickTimeStamp = 0;
    }

    static void click(Activity act, int id) {
        // The timestamp is zeroed before each performClick so that a tap made right after another
        // is not treated as too recent by OnViolentLisenter.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        act.findViewById(id).performClick();
    }

    static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started for a result, once the stand-in has answered. */
    static Intent started(Activity act) {
        // The search answers asynchronously, so this polls with peek, which leaves the intent
        // queued, and only then takes it with get.
        Await.until("the next screen", () -> shadowOf(act).peekNextStartedActivityForResult() != null);
        return shadowOf(act).getNextStartedActivityForResult().intent;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and its listeners wired before the test types or clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aPaidPupilJoinsATeachersClassAndSeesItsHomework() {
        // test-only: a pupil in no class, set to paid on the stand-in
        Accounts.Account pupil = Accounts.add("13800012001", "klass1");
        // This name is asserted later as the prefilled pupil name on the info form.
        pupil.info.addProperty("name", "小红");
        pupil.info.addProperty("vip", 1);
        // with a region, so the learn tab doesn't send the pupil to pick one first
        pupil.info.addProperty("province_name", "广东省");
        pupil.info.addProperty("city_name", "广州市");
        TestSession.logIn("13800012001", "klass1");
        ActivityController<MainTabAct> main = Robolectric.buildActivity(MainTabAct.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabAct.TAB_TASK);
        View panel = main.get().findViewById(R.id.layout_tab_task_addclass);
        // Waits for the add-class panel to show before tapping the entry inside it.
        Await.until("the add-class panel", () -> panel.getVisibility() == View.VISIBLE);
        click(main.get(), R.id.tv_tab_task_addclass);

        AddClassSearchTeacherAct search = open(AddClassSearchTeacherAct.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent);
        type(search, R.id.et_teacher_phone, "90001");
        click(search, R.id.tv_find_class);

        AddClassConfirmClassAct confirm = open(AddClassConfirmClassAct.class, started(search));
        assertEquals("王芳 老师", text(confirm, R.id.tv_teacher_name));
        assertEquals("阳光实验小学", text(confirm, R.id.tv_teacher_school));
        // the teacher's second class is locked: refused
        pickClass(confirm, 1);
        click(confirm, R.id.tv_next);
        // The toast is read straight after the click, without waiting, and the same confirmation
        // page then takes the second pick.
        assertEquals("班级已被老师设为无法加入", ShadowToast.getTextOfLatestToast());
        pickClass(confirm, 0);
        assertEquals("三年级2班", text(confirm, R.id.tv_class_choosen));
        click(confirm, R.id.tv_next);

        AddClassEditInfoAct edit = open(AddClassEditInfoAct.class, shadowOf(confirm).getNextStartedActivityForResult().intent);
        assertEquals("小红", text(edit, R.id.et_student_name));
        type(edit, R.id.et_student_number, "15");
        click(edit, R.id.tv_add_class);
        // Joining asks for confirmation in a dialog whose OK button sends the join, and the wait
        // covers the asynchronous reply before the form finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Await.until("joined", edit::isFinishing);
        assertEquals(207, shadowOf(edit).getResultCode());
        assertTrue(ShadowToast.showedToast("成功加入班级"));
        // The latest toast is the paid-member bonus message formatted with 10 as its argument, so
        // it comes after the success toast.
        assertEquals(edit.getString(R.string.str_vip_exp_add, 10), ShadowToast.getTextOfLatestToast());

        // 207 closes the pages behind it too
        shadowOf(confirm).receiveResult(new Intent(confirm, AddClassEditInfoAct.class), 207, null);
        // Robolectric does not pass results between activities built separately, so the 207 result
        // is handed to the confirmation page by hand.
        assertTrue(confirm.isFinishing());

        // back on the task tab: the class and its homework
        main.pause().stop().restart().start().resume();
        ListView list = (ListView) main.get().findViewById(R.id.lv_work);
        Await.until("the class's homework", () -> TabTaskFrgTest.rows(list).size() > 0);
        assertTrue(text(main.get(), R.id.tv_class_name).contains("三年级2班"));
    }

    /**
     * Opens the class chooser and finds its popup through the application's shadow. It then clicks
     * the row at position, building the row view from the adapter and passing position as both the
     * position and the id.
     */
    private static void pickClass(AddClassConfirmClassAct confirm, int position) {
        click(confirm, R.id.tv_class_choosen);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) pop.getContentView().findViewById(R.id.lv);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    @Test
    public void anUnknownTeacherNumberIsRefused() {
        // Logs in a default session, and the teacher number 98765 is one the server does not know,
        // so the search must refuse it.
        TestSession.logIn();
        AddClassSearchTeacherAct search = open(AddClassSearchTeacherAct.class,
                new Intent(RuntimeEnvironment.getApplication(), AddClassSearchTeacherAct.class));
        type(search, R.id.et_teacher_phone, "98765");
        click(search, R.id.tv_find_class);
        Await.until("the refusal", () -> "没有找到这位老师，请检查后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started for result, so the flow stopped at the search.
        assertNull(shadowOf(search).getNextStartedActivityForResult());
    }
}
