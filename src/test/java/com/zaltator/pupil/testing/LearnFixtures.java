package com.zaltator.pupil.testing;

import android.view.View;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.request.resource.SetListRequest;
import com.zaltator.pupil.request.resource.SetListRes;
import com.zaltator.pupil.request.resource.SetStructRequest;
import com.zaltator.pupil.request.resource.SetStructRes;
import com.zaltator.pupil.request.sync.SyncScoreBean;
import com.zaltator.pupil.request.sync.SyncScoreRequest;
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
        SetRecordRequest request = new SetRecordRequest(RuntimeEnvironment.getApplication());
        request.setType(type);
        request.setRecord(record);
        await("record " + type, request);
    }

    /** The logged-in pupil's record of the type (book_record or exercise_record), as MissionBookUnitAct reads it. */
    public static String getRecord(String type) {
        GetRecordRequest request = new GetRecordRequest(RuntimeEnvironment.getApplication());
        request.setType(type);
        GetRecordRes res = await("get-record " + type, request);
        return "book_record".equals(type) ? res.getBookRecord() : res.getExerciseRecord();
    }

    /** Answers every item of a set with one score, as the exam screens send it (set/struct, then score/sync). */
    public static void finishSet(String setId, int score) {
        SetStructRequest structRequest = new SetStructRequest(RuntimeEnvironment.getApplication());
        structRequest.setSetId(setId);
        SetStructRes struct = await("set/struct of " + setId, structRequest);
        SyncScoreBean paper = new SyncScoreBean();
        paper.setSetId(setId);
        paper.setSequenceId(System.currentTimeMillis());
        List<SyncScoreBean> items = new ArrayList<>();
        for (QuestionBean question : struct.getStruct().getQuestion()) {
            for (QuestionBean.InfoBean info : question.getInfo()) {
                SyncScoreBean item = new SyncScoreBean();
                item.setQuestionId(question.getId());
                item.setOrderId(info.getOrder());
                item.setAvgPoint(score);
                items.add(item);
            }
        }
        paper.setAudioSyncBeanList(items);
        SyncScoreRequest request = new SyncScoreRequest(RuntimeEnvironment.getApplication());
        request.setAudioSyncBean(paper);
        await("score/sync of " + setId, request);
    }

    /** Finishes every set of a unit that has questions; returns how many. */
    public static int finishUnit(String unitId, int score) {
        SetListRequest request = new SetListRequest(RuntimeEnvironment.getApplication());
        request.setUnitId(unitId);
        int finished = 0;
        for (SetListRes.SetBean set : await("set/list of " + unitId, request).getSet()) {
            if (!set.isEmptyQuestion()) {
                finishSet(set.getId(), score);
                finished++;
            }
        }
        return finished;
    }

    private static <T extends BaseRespone> T await(String what, BaseRequest<T> request) {
        final List<T> answer = new ArrayList<>();
        request.setUiDataListener(new UIDataListener<T>() {
            @Override
            public void onSuccess(T data) {
                answer.add(data);
            }

            @Override
            public void onError(String code, String msg) {
                throw new AssertionError(what + " refused: " + code + " " + msg);
            }
        });
        request.sendPostRequest();
        Await.until(what, () -> !answer.isEmpty());
        return answer.get(0);
    }
}
