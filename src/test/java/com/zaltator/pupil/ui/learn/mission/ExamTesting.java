package com.zaltator.pupil.ui.learn.mission;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.standin.ExamApi;
import com.zaltator.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.google.gson.JsonObject;

/** What the exam tests share: the extras the callers give, a page's view, clicks past the debounce. */
final class ExamTesting {
    private ExamTesting() {
    }

    /** The intent MissionMapAct gives for a set (jump_from 1, exam_type 2). */
    static Intent setExam(String setId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionExamAct.class);
        intent.putExtra("key_mission_set_id", setId);
        intent.putExtra("key_mission_use_time", 0);
        intent.putExtra("key_mission_jump_from", 1);
        intent.putExtra("key_mission_exam_type", 2);
        intent.putExtra("key_mission_last_one", false);
        return intent;
    }

    /** The root view of the page of question index, once the pager has made it. */
    static View page(FragmentActivity activity, int index) {
        final View[] found = new View[1];
        Await.until("page " + index, () -> {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f.getArguments() != null && f.getArguments().getInt("key_question_index", -1) == index
                        && f.getView() != null) {
                    found[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A click as a user gives it, after the 500 ms guard of the app's click listeners. */
    static void click(View view) {
        OnViolentLisenter.mLastClickTimeStamp = 0;
        view.performClick();
        Await.idleFor(100);
    }

    /** The first enabled TextView under root (at any depth) with this text. */
    static TextView textView(View root, String text) {
        if (root instanceof TextView && root.isEnabled() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = textView(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Stores answers for the pupil in a set as score/sync does: each {question_id, score, choose}, order 1. */
    static void syncSet(String token, String setId, Object[][] answers) throws Exception {
        Object[][] withOrder = new Object[answers.length][];
        for (int i = 0; i < answers.length; i++) {
            withOrder[i] = new Object[]{answers[i][0], 1, answers[i][1], answers[i][2]};
        }
        sync(token, "set_id", setId, withOrder);
    }

    /** Stores answers as score/sync does, for "set_id" or "homework_id": each {question_id, order, score, choose}. */
    static void sync(String token, String idParam, String id, Object[][] answers) throws Exception {
        com.google.gson.JsonArray detail = new com.google.gson.JsonArray();
        for (Object[] a : answers) {
            JsonObject item = new JsonObject();
            item.addProperty("question_id", (String) a[0]);
            item.addProperty("order", (Integer) a[1]);
            item.addProperty("score", (Integer) a[2]);
            item.addProperty("score_detail", "{\"choose\":\"" + a[3] + "\",\"version\":\"test\",\"submitCount\":1}");
            detail.add(item);
        }
        String form = idParam + "=" + id + "&use_time=65&correct=0&token=" + token
                + "&detail=" + java.net.URLEncoder.encode(detail.toString(), "UTF-8");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                StandInServer.ensureStarted() + "/ets-pri/score/sync").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("score/sync answered " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    /** The answer the stand-in holds for the pupil in a set, or null. */
    static JsonObject stored(String accountId, String setId, String questionId) {
        ExamApi.Scores scores = ExamApi.setScoresOf(accountId, setId);
        if (scores == null) {
            return null;
        }
        for (JsonObject item : scores.detail) {
            if (questionId.equals(item.get("question_id").getAsString())) {
                return item;
            }
        }
        return null;
    }
}
