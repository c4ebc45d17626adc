package com.zaltator.pupil.ui.frg;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.logic.RecorderHelper;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.learn.mission.MissionExamAct;
import com.zaltator.pupil.widget.HtmlTextView;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.ExamApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the spoken-answer tests share: a pupil in the read-aloud set, the record button, a reading. */
final class SpokenTesting {
    static final String SET = "10113";
    /** A passage (type 4), an answer aloud (5) and a picture talk (13). */
    static final String TALK_SET = "10114";

    private SpokenTesting() {
    }

    /** Logs the pupil in (made first if not seeded) and opens the read-aloud set as the mission map does. */
    static ActivityController<MissionExamAct> openSet(String phone, String password) {
        return openSet(phone, password, SET);
    }

    /** The same for another set. */
    static ActivityController<MissionExamAct> openSet(String phone, String password, String set) {
        if (Accounts.byPhone(phone) == null) {
            Accounts.add(phone, password);
        }
        TestSession.logIn(phone, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionExamAct.class);
        intent.putExtra("key_mission_set_id", set);
        intent.putExtra("key_mission_jump_from", 1);
        intent.putExtra("key_mission_exam_type", 2);
        ActivityController<MissionExamAct> controller = Robolectric.buildActivity(MissionExamAct.class, intent).setup();
        final ViewPager pager = controller.get().findViewById(R.id.view_pager);
        Await.until("the set's questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return controller;
    }

    /** The view of the page fragment of this type, once made: the first the pager added (its current page). */
    static View page(final FragmentActivity activity, final Class<? extends Fragment> type) {
        final View[] page = new View[1];
        Await.until(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (page[0] == null && type.isInstance(f) && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Taps the shown record button under root, lets the pupil speak for ms, taps it again. */
    static void read(View root, long ms) {
        click(recordButton(shownRecordView(root)));
        Await.until("recording", () -> RecorderHelper.getInstance().isRecord());
        final long end = System.currentTimeMillis() + ms;
        Await.until("the reading", () -> System.currentTimeMillis() > end);
        click(recordButton(shownRecordView(root)));
    }

    private static ViewGroup shownRecordView(View view) {
        if (view.getId() == R.id.rsv_record && view.isShown()) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = shownRecordView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ImageView recordButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView && child.hasOnClickListeners()) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup && recordButton((ViewGroup) child) != null) {
                return recordButton((ViewGroup) child);
            }
        }
        return null;
    }

    static void click(View view) {
        OnViolentLisenter.mLastClickTimeStamp = 0;
        view.performClick();
        Await.idleFor(100);
    }

    /** The item the stand-in stored for the pupil's answer to a question of the set, or null. */
    static JsonObject stored(String phone, String questionId) {
        return stored(phone, SET, questionId);
    }

    static JsonObject stored(String phone, String set, String questionId) {
        ExamApi.Scores scores = ExamApi.setScoresOf(Accounts.byPhone(phone).id, set);
        if (scores != null) {
            for (JsonObject item : scores.detail) {
                if (questionId.equals(item.get("question_id").getAsString())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The scored text under view (RecordTextView shows it in an HtmlTextView). */
    static HtmlTextView html(View view) {
        if (view instanceof HtmlTextView) {
            return (HtmlTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HtmlTextView found = html(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
