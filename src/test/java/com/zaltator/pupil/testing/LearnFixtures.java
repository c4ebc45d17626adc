package com.zaltator.pupil.testing;

import android.view.View;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.sync.SyncScoreBean;
import com.zaltator.pupil.request.sync.SyncScoreRequest;
import com.zaltator.pupil.request.sync.SyncScoreRes;
import com.zaltator.pupil.request.system.GetRecordRequest;
import com.zaltator.pupil.request.system.GetRecordRes;
import com.zaltator.pupil.request.system.SetRecordRequest;
import com.zaltator.standin.Accounts;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The learn tab's tests: a new pupil of their own (records and scores start empty), logged in, and
 * what the pupil's practice leaves on the stand-in, sent through the app's own requests.
 */
public final class LearnFixtures {
    private static int next;

    private LearnFixtures() {
    }

    /** A tap past the app's 500 ms guard against double taps (OnViolentLisenter, on the wall clock). */
    public static void tap(View view) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Await.idleFor(10);
        view.performClick();
    }

    /** A new pupil, logged in; with the region 广东省 广州市 unless withRegion is false. */
    public static Accounts.Account newPupil(boolean withRegion) {
        String phone = String.format("1370%07d", (System.currentTimeMillis() + next++) % 10000000);
        Accounts.Account a = Accounts.add(phone, TestSession.PASSWORD);
        a.info.addProperty("name", "小红");
        a.info.addProperty("level", 2);
        a.info.addProperty("exp", 45);
        a.info.addProperty("vip", 0);
        if (withRegion) {
            a.info.addProperty("province_id", "440000");
            a.info.addProperty("province_name", "广东省");
            a.info.addProperty("city_id", "440100");
            a.info.addProperty("city_name", "广州市");
        }
        TestSession.logIn(phone, TestSession.PASSWORD);
        return a;
    }

    /** Stores a record of the logged-in pupil as MissionBookAct and the exam do (ets-pri/user/record). */
    public static void record(String type, String record) {
        final boolean[] done = new boolean[1];
        SetRecordRequest request = new SetRecordRequest(RuntimeEnvironment.getApplication());
        request.setType(type);
        request.setRecord(record);
        request.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                done[0] = true;
            }

            @Override
            public void onError(String code, String msg) {
                throw new AssertionError("record refused: " + code + " " + msg);
            }
        });
        request.sendPostRequest();
        Await.until("record " + type, () -> done[0]);
    }

    /** The logged-in pupil's record of the type (book_record or exercise_record), as MissionBookUnitAct reads it. */
    public static String getRecord(String type) {
        final GetRecordRes[] res = new GetRecordRes[1];
        GetRecordRequest request = new GetRecordRequest(RuntimeEnvironment.getApplication());
        request.setType(type);
        request.setUiDataListener(new UIDataListener<GetRecordRes>() {
            @Override
            public void onSuccess(GetRecordRes data) {
                res[0] = data;
            }

            @Override
            public void onError(String code, String msg) {
                throw new AssertionError("get-record refused: " + code + " " + msg);
            }
        });
        request.sendPostRequest();
        Await.until("get-record " + type, () -> res[0] != null);
        return "book_record".equals(type) ? res[0].getBookRecord() : res[0].getExerciseRecord();
    }

    /** Sends every item of a set with one score, as the exam screens do when a set is done (score/sync). */
    public static void finishSet(String setId, int score, String... questionIdAndOrder) {
        final boolean[] done = new boolean[1];
        SyncScoreBean paper = new SyncScoreBean();
        paper.setSetId(setId);
        paper.setSequenceId(System.currentTimeMillis());
        List<SyncScoreBean> items = new ArrayList<>();
        for (String item : questionIdAndOrder) {
            SyncScoreBean bean = new SyncScoreBean();
            bean.setQuestionId(item.substring(0, item.lastIndexOf('_')));
            bean.setOrderId(Integer.parseInt(item.substring(item.lastIndexOf('_') + 1)));
            bean.setAvgPoint(score);
            items.add(bean);
        }
        paper.setAudioSyncBeanList(items);
        SyncScoreRequest request = new SyncScoreRequest(RuntimeEnvironment.getApplication());
        request.setAudioSyncBean(paper);
        request.setUiDataListener(new UIDataListener<SyncScoreRes>() {
            @Override
            public void onSuccess(SyncScoreRes data) {
                done[0] = true;
            }

            @Override
            public void onError(String code, String msg) {
                throw new AssertionError("score/sync refused: " + code + " " + msg);
            }
        });
        request.sendPostRequest();
        Await.until("score/sync of " + setId, () -> done[0]);
    }
}
