/*
 * Gets speaking answers scored, uploads practice and homework results, and rebuilds question state
 * from the server. A recording goes to PointHelper through commitRecordGetScore, and
 * MyScoreListener turns the result into a SyncScoreBean. Choices go through commitChooseToServer
 * and whole answer sheets through commitAnswerToServer, and all three paths end in
 * sendPointToServer, which posts one SyncScoreRequest. Structure loading runs in a fixed order: a
 * struct request, then format*Struct stamps ids, then syncServerAnswer and dealServerAnswer merge
 * earlier answers, and downloadServerXml fetches detail files. The instance holds the ids passed
 * to its constructor and the hasSendPoint flag, which async callbacks read and write.
 */
package com.zaltator.pupil.utils;

import android.content.Context;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnDownloadListener;
import com.zaltator.pupil.listener.OnSyncStructListener;
import com.zaltator.pupil.listener.PointStatusListener;
import com.zaltator.pupil.logic.AudioStreamPointManager;
import com.zaltator.pupil.logic.ScoreTextManager;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.bean.SyncPraciticeScoreBean;
import com.zaltator.pupil.model.bean.TaskResultBean;
import com.zaltator.pupil.model.event.DownloadXmlEvent;
import com.zaltator.pupil.model.event.PointSyncEvent;
import com.zaltator.pupil.model.event.SendUseTimeEvent;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.downloadfile.DownloadFileHelper;
import com.zaltator.pupil.request.homework.HomeworkStructRequest;
import com.zaltator.pupil.request.point.PointHelper;
import com.zaltator.pupil.request.point.pointbase.PointRequestBean;
import com.zaltator.pupil.request.point.pointbase.PointResData;
import com.zaltator.pupil.request.report.PointTimeInfo;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.request.resource.SetStructRequest;
import com.zaltator.pupil.request.resource.SetStructRes;
import com.zaltator.pupil.request.sync.ScoreDetailItemBean;
import com.zaltator.pupil.request.sync.ScoreDetailRequest;
import com.zaltator.pupil.request.sync.ScoreDetailRes;
import com.zaltator.pupil.request.sync.SyncScoreBean;
import com.zaltator.pupil.request.sync.SyncScoreRequest;
import com.zaltator.pupil.request.sync.SyncScoreRes;
import com.zaltator.pupil.request.system.SetRecordRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * isDone, isFinish, setFinish, reportReadingNotNormal and reportSynPointSuccess are called
 * unqualified and are not declared here, so they come from AudioStreamPointManager.
 */
public class PointPriUtils extends AudioStreamPointManager {
    private Context mContext;
    private String mResourceId;//来源id
    private String mSetId;//任务id
    private String mHomeworkId;//作业id
    private ScoreTextManager mScoreTextManager;
    /**
     * Lets sendLastUnitRecord run once per instance after a practice sync succeeds (one with an
     * empty homework id). It is set before the record request completes and reset to false if that
     * request fails, so the next successful sync tries again.
     */
    private boolean hasSendPoint = false;

    private static final String LOG_TAG ="PointPriUtils" ;
    /**
     * Passed to pointError for random reading, and reused as the PointSyncEvent code when the
     * server's error code passes EtsUtils.isWorkNotPractice.
     */
    public static final int POINT_DIRTY_READ = 2;
    /**
     * Passed to pointError when scoring fails, and reused as the PointSyncEvent code when
     * EtsUtils.isExamUnClock matches the server error.
     */
    public static final int POINT_OVERTIME = 1;

    public PointPriUtils(Context context, String setId, String homeworkId,
                         String resourceId) {
        mContext = context;
        mSetId = setId;
        mHomeworkId = homeworkId;
        mResourceId = resourceId;
        // Shared singleton used to parse the result XML and detect random reading.
        mScoreTextManager = ScoreTextManager.getInstance();
    }

    /**
     * PointHelper's callback returns only a PointResData, so each request gets its own listener
     * that holds the question, recording, timing and sync flags it needs to build the upload.
     */
    private class MyScoreListener implements PointHelper.PointListener {
        private String resourceId;
        private String homeworkId;
        private QuestionBean.InfoBean infoBean;
        private File mRecordFile;
        private int useTime;
        private long sequenceId;
        private boolean canSendScore;
        private boolean isRevise;
        private PointStatusListener pointStatusListener;

        MyScoreListener(String resourceId, String homeworkId, QuestionBean.InfoBean infoBean,
                        File mRecordFile, int useTime, long sequenceId, boolean canSendScore, boolean isRevise,
                        PointStatusListener pointStatusListener) {
            this.resourceId = resourceId;
            this.homeworkId = homeworkId;
            this.infoBean = infoBean;
            this.mRecordFile = mRecordFile;
            this.useTime = useTime;
            this.sequenceId = sequenceId;
            this.canSendScore = canSendScore;
            this.isRevise = isRevise;
            this.pointStatusListener = pointStatusListener;
        }

        @Override
        public void onError(String msg, PointResData pointResData) {
            FileLogUtils.i(LOG_TAG, "MyScoreListener onError : msg = " + msg + " , pointResData = " + pointResData.toString());
            if (pointStatusListener != null) {
                // Every scoring error goes to the caller as POINT_OVERTIME, whatever message the
                // engine returned. Nothing is uploaded.
                pointStatusListener.pointError(infoBean, POINT_OVERTIME, "\u8bc4\u5206\u8d85\u65f6");
            }
        }

        @Override
        public void onSuccess(PointResData pointResData) {
            FileLogUtils.i(LOG_TAG, "MyScoreListener onSuccess : pointResData = " + pointResData.toString());
            float score = StringUtils.parseFloatD2(pointResData.getScore());
            // Maps a 0–5 engine score onto 0–100, and the int cast drops the fraction. Example:
            // 4.3 * 100 / 5 = 86.0, giving 86; 3.33 gives 66.6, giving 66.
            int avgPoint = (int) (score * 100.0f / 5.0f);
            String xml = pointResData.getXml();
            if (!StringUtils.strEmpty(xml)) {
                File xmlFile = new File(xml);
                if (xmlFile.exists()) {
                    SyncPraciticeScoreBean bean = new SyncPraciticeScoreBean();
                    // Returns true when the result XML marks the attempt as random reading. The
                    // bean it fills is not used after this call.
                    boolean isRandom = mScoreTextManager.dealResXmlFile(xml, infoBean.getMarkType(), bean);
                    if (isRandom) {
                        infoBean.setDirtyReadCount(infoBean.getDirtyReadCount() + 1);
                        // The counter lives on the shared infoBean, so it keeps growing across
                        // attempts until dealServerAnswer resets it. Attempts are rejected while
                        // the count is 1–4. They are always rejected if the question already has a
                        // score. Only the fifth or later random attempt on an unscored question
                        // falls through and is submitted as 0.
                        if (infoBean.hasScore() || (infoBean.getDirtyReadCount() < 5)) {
                            reportReadingNotNormal();//上报接口
                            // A rejected attempt is reported to the mark endpoint with noise
                            // status. The early return then skips both the second report and the
                            // score upload.
                            pointResData.getDataMarkReportRequest().setResult_status_noise();
                            pointResData.getDataMarkReportRequest().sendPostRequest();
                            if (pointStatusListener != null) {
                                pointStatusListener.pointError(infoBean, POINT_DIRTY_READ, "\u4e71\u8bfb");
                            }
                            return;
                        } else {//乱读已达5次且没有分数时，按0分提交
                            avgPoint = 0;
                        }
                    }
                }
            }
            //上报
            FileLogUtils.i(LOG_TAG, "MyScoreListener onSuccess 1");
            // The second mark report goes out at most once per stream id. setFinish marks the
            // stream before the send, so a repeated callback for the same stream does not report
            // again.
            if (!isDone(pointResData.getPointRequestBean().getPointTimeInfo().getStreamId()) && !isFinish(pointResData.getPointRequestBean().getPointTimeInfo().getStreamId())) {
                setFinish(pointResData.getPointRequestBean().getPointTimeInfo().getStreamId());
                pointResData.getDataMarkReportRequest().sendPostRequest2();
            }
            FileLogUtils.i(LOG_TAG, "MyScoreListener onSuccess 2");

            List<SyncScoreBean> syncScoreData = new ArrayList<>();
            SyncScoreBean syncScoreBean = new SyncScoreBean();
            syncScoreBean.setResourceId(resourceId);
            syncScoreBean.setHomeworkId(homeworkId);
            syncScoreBean.setSetId(infoBean.getQuestionSetId());
            syncScoreBean.setQuestionId(infoBean.getQuestionId());
            syncScoreBean.setOrderId(infoBean.getOrder());
            syncScoreBean.setUseTime(useTime);
            // Only the file name is stored as the answer, not the full path.
            syncScoreBean.setUserAnswer(mRecordFile.getName());
            syncScoreBean.setAvgPoint(avgPoint);
            syncScoreBean.setChoose("");
            // The attempt being uploaded has not yet been counted in infoBean, hence the +1.
            // getSyncScoreBean sends the stored count unchanged.
            syncScoreBean.setSubmitCount(infoBean.getCurrentCount() + 1);
            syncScoreBean.setUploadFileId(pointResData.getUpload_file_id());
            syncScoreBean.setUploadFileUrl(pointResData.getUpload_file_url());
            syncScoreBean.setDetailFileId(pointResData.getDetail_file_id());
            syncScoreBean.setDetailFileUrl(pointResData.getDetail_file_url());
            syncScoreBean.setResLocalXmlPath(pointResData.getXml());
            syncScoreBean.setResNetXmlPath(pointResData.getXmlUrl());
            syncScoreData.add(syncScoreBean);

            // canSendScore decides whether this single-item list is posted or only handed back
            // through syncScoreSuccess.
            sendPointToServer(syncScoreData, canSendScore, sequenceId, isRevise, pointStatusListener);
        }
    }

    /**
     * 提交答案
     *
     * @param questionData
     * @param lastScoreBean
     * @param useTime
     */
    public void commitAnswerToServer(List<QuestionBean> questionData,
                                     SyncScoreBean lastScoreBean,
                                     int useTime, long sequenceId, boolean isRevise,
                                     PointStatusListener pointStatusListener) {
        //练习所有做过的题，作业做完的所有题
        if (questionData == null || questionData.size() == 0 || lastScoreBean == null) {
            // An empty question list or a missing overall bean ends with the same empty-data error
            // that sendPointToServer uses. Nothing is sent.
            if (pointStatusListener != null) {
                pointStatusListener.syncScoreError("170007", "\u7a7a\u6570\u636e",null);
            }
            return;
        }

        List<SyncScoreBean> syncScoreData = new ArrayList<>();
        int questionSize = questionData.size();
        // Every info entry becomes a bean built from its stored state, except the last entry of
        // the last question. lastScoreBean takes its place at the end of the list. Example: 3
        // questions, the last with 4 entries, gives all entries of questions 0–1, entries 0–2 of
        // question 2, then lastScoreBean.
        for (int i = 0; i < questionData.size(); i++) {
            QuestionBean questionBean = questionData.get(i);
            List<QuestionBean.InfoBean> info = questionBean.getInfo();
            if (i == questionSize - 1) {
                // 最后一个是整体评分，算平均成绩时不算
                int infoSize = questionBean.getInfo().size();
                for (int j = 0; j < info.size(); j++) {
                    if (j != infoSize - 1) {
                        //不是最后一个才加平均成绩
                        syncScoreData.add(getSyncScoreBean(info.get(j), useTime));
                    }
                }
            } else {
                for (QuestionBean.InfoBean infoBean : info) {
                    syncScoreData.add(getSyncScoreBean(infoBean, useTime));
                }
            }
        }
        syncScoreData.add(lastScoreBean);//整体评分放在最后
        // A full answer sheet is always posted; canSendScore is forced to true here.
        sendPointToServer(syncScoreData, true, sequenceId, isRevise,pointStatusListener);
    }

    /**
     * Builds an upload item from what the infoBean already stores. The score falls back to 0 when
     * the question has no score. The file ids and URLs are the local upload fields, which
     * dealServerAnswer empties for answers restored from the server.
     */
    private SyncScoreBean getSyncScoreBean(QuestionBean.InfoBean infoBean, int useTime) {
        SyncScoreBean syncScoreBean = new SyncScoreBean();
        syncScoreBean.setResourceId(mResourceId);
        syncScoreBean.setHomeworkId(mHomeworkId);
        syncScoreBean.setSetId(infoBean.getQuestionSetId());
        syncScoreBean.setQuestionId(infoBean.getQuestionId());
        syncScoreBean.setOrderId(infoBean.getOrder());
        syncScoreBean.setUseTime(useTime);
        syncScoreBean.setUserAnswer(infoBean.getUserAudio());
        syncScoreBean.setAvgPoint(infoBean.hasScore() ? infoBean.getUserScore() : 0);
        syncScoreBean.setChoose(infoBean.getUserChoose());
        syncScoreBean.setSubmitCount(infoBean.getCurrentCount());
        syncScoreBean.setUploadFileId(infoBean.getUploadFileId());
        syncScoreBean.setUploadFileUrl(infoBean.getUploadFileUrl());
        syncScoreBean.setDetailFileId(infoBean.getDetailFileId());
        syncScoreBean.setDetailFileUrl(infoBean.getDetailFileUrl());
        syncScoreBean.setResLocalXmlPath(infoBean.getUserLocalXml());
        syncScoreBean.setResNetXmlPath(infoBean.getUserNetXml());
        return syncScoreBean;
    }

    /**
     * 提交选择
     *
     * @param infoBean
     * @param avgScore
     * @param userChoose
     * @param useTime
     */
    public void commitChooseToServer(QuestionBean.InfoBean infoBean, int avgScore,
                                     String userChoose, int useTime, long sequenceId, boolean canSendScore, boolean isRevise,
                                     PointStatusListener pointStatusListener) {
        // Choice questions have no recording, so all file and XML fields are empty strings and the
        // submit count is 0. The caller supplies the score.
        List<SyncScoreBean> syncScoreData = new ArrayList<>();
        SyncScoreBean syncScoreBean = new SyncScoreBean();
        syncScoreBean.setResourceId(mResourceId);
        syncScoreBean.setHomeworkId(mHomeworkId);
        syncScoreBean.setSetId(infoBean.getQuestionSetId());
        syncScoreBean.setQuestionId(infoBean.getQuestionId());
        syncScoreBean.setOrderId(infoBean.getOrder());
        syncScoreBean.setUseTime(useTime);
        syncScoreBean.setUserAnswer("");
        syncScoreBean.setAvgPoint(avgScore);
        syncScoreBean.setChoose(userChoose);
        syncScoreBean.setSubmitCount(0);
        syncScoreBean.setUploadFileId("");
        syncScoreBean.setUploadFileUrl("");
        syncScoreBean.setDetailFileId("");
        syncScoreBean.setDetailFileUrl("");
        syncScoreBean.setResLocalXmlPath("");
        syncScoreBean.setResNetXmlPath("");
        syncScoreData.add(syncScoreBean);

        sendPointToServer(syncScoreData, canSendScore, sequenceId, isRevise,pointStatusListener);
    }

    /**
     * 提交录音得到成绩
     *
     * @param mRecordFile
     * @param infoBean
     * @param useOggFile
     * @param useTime
     */
    public void commitRecordGetScore(File mRecordFile, QuestionBean.InfoBean infoBean, boolean useOggFile,
                                     int useTime, long sequenceId, boolean canSendScore, boolean isRevise,
                                     final PointTimeInfo pointTimeInfo,
                                     final PointStatusListener pointStatusListener) {
        // The resource XML folder is the unzip cache plus the question's XML dir name.
        // pointTimeInfo must be non-null, because its start time is read below and it travels with
        // the request so the listener can find the stream id.
        PointHelper pointHelper = new PointHelper(mContext);
        File resXmlFile = new File(FileDirUtils.getCacheUnZipDir(), infoBean.getXmlDirName());
        PointRequestBean pointRequestBean = new PointRequestBean();
        pointRequestBean.setResourceId(mResourceId);
        pointRequestBean.setHomeworkId(mHomeworkId);
        pointRequestBean.setSetId(infoBean.getQuestionSetId());
        pointRequestBean.setEntityId(infoBean.getQuestionId());
        pointRequestBean.setOrderId(infoBean.getOrder());
        pointRequestBean.setMaterialId(infoBean.getMaterialId());

        pointRequestBean.setEngineType(infoBean.getEngineType());
        pointRequestBean.setEngineArea(infoBean.getEngineArea());
        pointRequestBean.setMarkType(infoBean.getMarkType());
        pointRequestBean.setPointResXmlDir(resXmlFile.getAbsolutePath());
        pointRequestBean.setWovpath(mRecordFile.getAbsolutePath(), useOggFile);
        pointRequestBean.setStartUseTime(pointTimeInfo.getStart_use_time());
        pointRequestBean.setPointTimeInfo(pointTimeInfo);
        // The listener is attached before getPoint starts the request, so the result has somewhere
        // to go. Each call creates a new PointHelper and listener.
        pointHelper.setPointListener(new MyScoreListener(mResourceId, mHomeworkId, infoBean, mRecordFile,
                useTime, sequenceId,canSendScore,isRevise,pointStatusListener));
        pointHelper.getPoint(pointRequestBean);
    }

    /**
     * Has three outcomes. An empty or null list gives the empty-data error. With canSendScore
     * false, the caller gets syncScoreSuccess with the local data and nothing is sent. Otherwise
     * everything is wrapped in one request.
     */
    private void sendPointToServer(List<SyncScoreBean> syncScoreData, boolean canSendScore, long sequenceId, boolean isRevise,
                                   final PointStatusListener pointStatusListener) {
        int size = syncScoreData == null ? 0 : syncScoreData.size();
        FileLogUtils.i(LOG_TAG, "sendPointToServer size = " + size + " , canSendScore = " + canSendScore
                + " , isRevise = " + isRevise +" , sequenceId = " + sequenceId);
        if (size == 0) {
            if (pointStatusListener != null) {
                pointStatusListener.syncScoreError("170007", "\u7a7a\u6570\u636e",null);
            }
        } else {
            if (!canSendScore) {
                FileLogUtils.i(LOG_TAG, "sendPointToServer canSendScore is false");
                if (pointStatusListener != null) {
                    pointStatusListener.syncScoreSuccess(syncScoreData);
                }
            } else {
                // The first item supplies the resource, homework and set ids and the use time for
                // the wrapper. The code assumes every item in the list shares them.
                final SyncScoreBean tempBean = syncScoreData.get(0);
                final String setId = tempBean.getSetId();
                final String homeworkId = tempBean.getHomeworkId();

                final List<SyncScoreBean> finalSyncScoreData = syncScoreData;
                SyncScoreBean syncScoreBean = new SyncScoreBean();
                syncScoreBean.setResourceId(tempBean.getResourceId());
                syncScoreBean.setHomeworkId(homeworkId);
                syncScoreBean.setSetId(setId);
                syncScoreBean.setUseTime(tempBean.getUseTime());
                syncScoreBean.setAudioSyncBeanList(syncScoreData);
                // isRevise true sends 1, otherwise 0.
                syncScoreBean.setCorrect(isRevise ? 1 : 0);//0，正常合格，1修正作业，默认0
                syncScoreBean.setSequenceId(sequenceId);

                SyncScoreRequest request = new SyncScoreRequest(mContext);
                request.setAudioSyncBean(syncScoreBean);
                request.setUiDataListener(new UIDataListener<SyncScoreRes>() {
                    @Override
                    public void onSuccess(SyncScoreRes data) {
                        FileLogUtils.i(LOG_TAG, "sendPointToServer SyncScoreRes = " + data.toString());
                        // An empty homework id marks a practice upload. It refreshes the learn tab
                        // and, once per instance, sends the last unit record. Homework uploads
                        // refresh the work tab instead.
                        if (StringUtils.strEmpty(homeworkId)) {
                            if (!hasSendPoint) {
                                hasSendPoint = true;
                                sendLastUnitRecord();
                            }
                            EtsUtils.setLearnTabFlushFlag(true);
                        } else {
                            EtsUtils.setWorkTabFlushFlag(true);
                        }
                        reportSynPointSuccess();
                        if (pointStatusListener != null) {
                            pointStatusListener.syncScoreSuccess(finalSyncScoreData);
                        }
                        // Level and experience are updated only when the server reports added
                        // experience above 0. The toast key uses this instance's mSetId and
                        // mHomeworkId, not the ids taken from the uploaded items.
                        TaskResultBean bean = data.getTaskResult();
                        if (bean.getAddExp() > 0) {
                            EtsApplication.userInfo.updateTaskExp(bean.getExp(), bean.getLevel(),
                                    bean.getCurrentLevelExp(), bean.getLevelUpExp());
                            setShowExpToast(mSetId, mHomeworkId, bean.isLevelUp(),
                                    bean.getAddExp(), bean.getLevel());
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // These two server codes are broadcast as a PointSyncEvent carrying the
                        // set and homework ids. The caller's listener gets no callback for them;
                        // it is told only about other errors, and receives the data that failed to
                        // upload.
                        if (EtsUtils.isWorkNotPractice(errorCode)) {
                            EventBus.getDefault().post(new PointSyncEvent(setId, homeworkId,POINT_DIRTY_READ));
                        } else if (EtsUtils.isExamUnClock(errorCode)) {
                            EventBus.getDefault().post(new PointSyncEvent(setId, homeworkId,POINT_OVERTIME));
                        } else {
                            if (pointStatusListener != null) {
                                pointStatusListener.syncScoreError(errorCode, errorMessage, finalSyncScoreData);
                            }
                        }
                    }
                });
                request.sendPostRequest();
            }
        }
    }

    /**
     * Loads a set's question structure. An empty question list counts as an error, with the
     * listener's own error code. On success ids are stamped onto every entry, and the listener is
     * called only after the server answers are merged in syncServerAnswer.
     */
    public void syncSetServerStruct(final String setId, final OnSyncStructListener onSyncStructListener) {
        SetStructRequest request = new SetStructRequest(mContext);
        request.setSetId(setId);
        request.setUiDataListener(new UIDataListener<SetStructRes>() {
            @Override
            public void onSuccess(SetStructRes data) {
                if (data != null && data.getStruct() != null && data.getStruct().getQuestion().size() > 0) {
                    formatSetStruct(setId, data.getStruct().getQuestion());
                    syncServerAnswer(data.getStruct().getQuestion(), setId, null, onSyncStructListener);
                } else {
                    if (onSyncStructListener != null) {
                        onSyncStructListener.onError("170002", "\u8bbf\u95ee\u670d\u52a1\u5668\u53d1\u751f\u9519\u8bef");
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (onSyncStructListener != null) {
                    onSyncStructListener.onError(errorCode, errorMessage);
                }
            }
        });
        request.sendPostRequest();
    }

    /**
     * Same flow as syncSetServerStruct but keyed by homework id. The answer request gets a null
     * set id and stamps homework ids instead.
     */
    public void syncHomeworkServerStruct(final String homeworkId, final OnSyncStructListener onSyncStructListener) {
        HomeworkStructRequest request = new HomeworkStructRequest(mContext);
        request.setId(homeworkId);
        request.setUiDataListener(new UIDataListener<SetStructRes>() {
            @Override
            public void onSuccess(SetStructRes data) {
                if (data != null && data.getStruct() != null && data.getStruct().getQuestion().size() > 0) {
                    formatHomeworkStruct(homeworkId, data.getStruct().getQuestion());
                    syncServerAnswer(data.getStruct().getQuestion(), null, homeworkId, onSyncStructListener);
                } else {
                    if (onSyncStructListener != null) {
                        onSyncStructListener.onError("170002", "\u8bbf\u95ee\u670d\u52a1\u5668\u53d1\u751f\u9519\u8bef");
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (onSyncStructListener != null) {
                    onSyncStructListener.onError(errorCode, errorMessage);
                }
            }
        });
        request.sendPostRequest();
    }

    /**
     * Exactly one of setId and homeworkId is non-null, depending on the caller. questionData is
     * changed in place by dealServerAnswer, and that same list is passed to onSuccess.
     */
    private void syncServerAnswer(final List<QuestionBean> questionData,
                                  String setId, String homeworkId, final OnSyncStructListener onSyncStructListener) {
        ScoreDetailRequest request = new ScoreDetailRequest(mContext);
        request.setSetId(setId);
        request.setHomeworkId(homeworkId);
        request.setUiDataListener(new UIDataListener<ScoreDetailRes>() {
            @Override
            public void onSuccess(ScoreDetailRes data) {
                dealServerAnswer(questionData, data);
                if (onSyncStructListener != null) {
                    onSyncStructListener.onSuccess(questionData);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (onSyncStructListener != null) {
                    onSyncStructListener.onError(errorCode, errorMessage);
                }
            }
        });
        request.sendPostRequest();
    }

    /**
     * 处理服务器录音
     *
     * @param scoreDetailRes
     */
    private void dealServerAnswer(List<QuestionBean> questionData, ScoreDetailRes scoreDetailRes) {
        // Does nothing when either side is empty. Otherwise it compares every info entry with
        // every detail item on question id and order. If several items match one entry, the last
        // one wins.
        if (questionData != null && questionData.size() > 0 && scoreDetailRes != null
                && scoreDetailRes.getDetail().size() > 0) {
            for (QuestionBean questionBean : questionData) {
                for (QuestionBean.InfoBean infoBean : questionBean.getInfo()) {
                    for (ScoreDetailItemBean itemBean : scoreDetailRes.getDetail()) {
                        if (StringUtils.equals2Str(infoBean.getQuestionId(), itemBean.getQuestionId())
                                && infoBean.getOrder() == itemBean.getOrder()) {
                            infoBean.setUserScore(itemBean.getScore());
                            infoBean.setUserAudio(itemBean.getUploadFileUrl());
                            infoBean.setUserNetXml(itemBean.getDetailFileUrl());
                            infoBean.setUserChoose(itemBean.getUserChoose());
                            infoBean.setCurrentCount(itemBean.getSubmitCount());
                            // Restored answers start over on the random-reading count. The local
                            // upload fields are emptied so that only the server URLs set above
                            // describe the stored answer.
                            infoBean.setDirtyReadCount(0);

                            //本地数据
                            infoBean.setUploadFileId("");
                            infoBean.setUploadFileUrl("");
                            infoBean.setDetailFileId("");
                            infoBean.setDetailFileUrl("");
                            downloadServerXml(infoBean, itemBean.getDetailFileUrl());
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载服务器xml
     *
     * @param xmlUrl
     */
    private static void downloadServerXml(final QuestionBean.InfoBean infoBean,final String xmlUrl) {
        // Only URL strings ending in ".xml" are handled. The file name is everything after the
        // last slash. For example, ".../detail/res.xml" is saved as res.xml inside the question's
        // XML dir in the unzip cache.
        if (StringUtils.isUrl(xmlUrl) && xmlUrl.endsWith(".xml")) {
            int indexPre = xmlUrl.lastIndexOf("/");
            if (indexPre != -1) {
                String fileName = xmlUrl.substring(indexPre + 1);
                final File resXmlFile = new File(FileDirUtils.getCacheUnZipDir(), infoBean.getXmlDirName() + File.separator + fileName);
                // The local path is recorded before any download finishes, so it may point to a
                // file that does not exist yet. An existing file is reused and not downloaded
                // again.
                infoBean.setUserLocalXml(resXmlFile.getAbsolutePath());
                if (!resXmlFile.exists()) {
                    DownloadFileHelper.getInstance().downloadFileWithoutToast(xmlUrl,
                            resXmlFile.getParentFile().getAbsolutePath(), new OnDownloadListener() {
                                @Override
                                public void onResponse(String filePath) {
                                    FileLogUtils.i(LOG_TAG, "downloadServerXml onResponse filePath = "+filePath );
                                    // Completion is announced with the URL and the entry order so
                                    // that listeners can match the file to its question. No
                                    // failure callback is registered here.
                                    EventBus.getDefault().post(new DownloadXmlEvent(xmlUrl,infoBean.getEntityOrder()));
                                }
                            });
                }
            }
        }
    }

    /**
     * Copies the set id, question id, type and phonics of each question onto each of its info
     * entries. Later uploads and score requests read these fields from the infoBean alone.
     */
    private void formatSetStruct(String setId, List<QuestionBean> questionData) {
        if (questionData != null) {
            for (QuestionBean questionBean : questionData) {
                questionBean.setSetId(setId);
                for (QuestionBean.InfoBean infoBean : questionBean.getInfo()) {
                    infoBean.setQuestionSetId(setId);
                    infoBean.setQuestionId(questionBean.getId());//infoBean.setQuestionId是questionBean.getId()
                    infoBean.setQuestionType(questionBean.getType());
                    infoBean.setQuestionPhonics(questionBean.getPhonics());
                }
            }
        }
    }

    /**
     * Same as formatSetStruct, but stamps the homework id instead of the set id.
     */
    private void formatHomeworkStruct(String homeworkId, List<QuestionBean> questionData) {
        if (questionData != null) {
            for (QuestionBean questionBean : questionData) {
                questionBean.setHomeworkId(homeworkId);
                for (QuestionBean.InfoBean infoBean : questionBean.getInfo()) {
                    infoBean.setQuestionHomeWorkId(homeworkId);
                    infoBean.setQuestionId(questionBean.getId());
                    infoBean.setQuestionType(questionBean.getType());
                    infoBean.setQuestionPhonics(questionBean.getPhonics());
                }
            }
        }
    }

    /**
     * Posts a sync request that carries only ids and use time, with no audio items. Success is
     * broadcast as a SendUseTimeEvent, and errors are silently dropped.
     */
    public void sendUseTimeToServer(final int useTime) {
        SyncScoreBean syncScoreBean = new SyncScoreBean();
        syncScoreBean.setResourceId(mResourceId);
        syncScoreBean.setHomeworkId(mHomeworkId);
        syncScoreBean.setSetId(mSetId);
        syncScoreBean.setUseTime(useTime);

        SyncScoreRequest request = new SyncScoreRequest(mContext);
        request.setAudioSyncBean(syncScoreBean);
        request.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                EventBus.getDefault().post(new SendUseTimeEvent(mSetId, mHomeworkId, useTime));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
        request.sendPostRequest();
    }

    /**
     * 发送上次学习的数据
     */
    private void sendLastUnitRecord() {
        // Entries 0 and 1 of the returned array are used as the unit id and unit name.
        String[] bookUnitInfo = EtsUtils.getBookUnitInfo();
        String unitId = bookUnitInfo[0];
        String unitName = bookUnitInfo[1];
        // The record is a JSON object built by string concatenation from those two values.
        final String record = "{\"unit_id\":\"" + unitId + "\",\"unit_name\":\"" + unitName + "\"}";
        SetRecordRequest request = new SetRecordRequest(mContext);
        request.setType("exercise_record");
        request.setRecord(record);
        request.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                hasSendPoint = true;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hasSendPoint = false;
            }
        });
        request.sendPostRequest();
        // The record is saved locally as soon as the request is queued, whatever the server later
        // answers.
        EtsApplication.userInfo.setLastExerciseRecord(record);
    }

    private void setShowExpToast(String setId, String homeworkId, boolean isLevelUp,
                                 int addExp, int level) {
        //设置显示提示
        String mExpToast;
        // Picks one of four strings by VIP status and level-up. The level-up variants also take
        // the new level as a format argument.
        if (EtsApplication.userInfo.isNotVip()) {
            if (isLevelUp) {
                mExpToast = mContext.getString(R.string.str_exp_add_level_up, addExp, level);
            } else {
                mExpToast = mContext.getString(R.string.str_exp_add, addExp);
            }
        } else {
            if (isLevelUp) {
                mExpToast = mContext.getString(R.string.str_vip_exp_add_level_up, addExp, level);
            } else {
                mExpToast = mContext.getString(R.string.str_vip_exp_add, addExp);
            }
        }

        // A non-empty set id takes priority over the homework id as the toast key. If both are
        // empty, no toast is stored.
        if (!StringUtils.strEmpty(setId)) {
            EtsUtils.setTaskExpShowToast(setId, mExpToast);
        } else if (!StringUtils.strEmpty(homeworkId)) {
            EtsUtils.setTaskExpShowToast(homeworkId, mExpToast);
        }
    }


}
