/*
 * Runs scoring by stream through static state that every caller shares. start opens one
 * LonglinkClient and stop drops it. sendAudioStreamScorePack opens a stream and sets its id, and
 * addAudioStreamData and addEndAudioStreamData send numbered audio packs for that stream. Replies
 * reach LISTENER, which stores final results by stream id and reports a refused score request.
 * Scoring by file then polls isDone, reads the stored result through getPointResData, or blocks a
 * stream's result with setStopStreamPointingByFileOk.
 */
package com.zaltator.pupil.logic;

import com.google.gson.Gson;
import com.zaltator.pupil.model.audiostream.AudioStreamPack;
import com.zaltator.pupil.model.audiostream.AudioStreamRespPack;
import com.zaltator.pupil.model.audiostream.AudioStreamScorePack;
import com.zaltator.pupil.model.audiostream.AudioStreamScoreRespPack;
import com.zaltator.pupil.request.longlink.LonglinkClient;
import com.zaltator.pupil.request.longlink.LonglinkClientInitializer;
import com.zaltator.pupil.request.longlink.LonglinkListener;
import com.zaltator.pupil.request.point.pointbase.PointRequestBean;
import com.zaltator.pupil.request.point.pointbase.PointResData;
import com.zaltator.pupil.request.report.DataMarkReportRequest;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.PointPriUtils;
import com.zaltator.pupil.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.ByteBuf;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Scoring by stream: while a recording runs its samples go over the long link (LonglinkClient)
 * after an AudioStreamScorePack that names the material; the server's final AudioStreamRespPack is
 * kept per stream id. PointHelper asks isDone before each step of scoring by file and takes the
 * stream's result when it came first; a file result that came first stops the stream's.
 */
public class AudioStreamPointManager {
    private static final String LOG_TAG = "AudioStreamPointManager";
    private static final Gson GSON = new Gson();

    /**
     * The open long link, or null before start and after stop. Callers read it into a local once,
     * so a concurrent stop cannot null it between the check and the call.
     */
    private static LonglinkClient sClient;
    /**
     * Id of the stream opened by the last score pack; it is empty until then, and sendPack drops
     * audio while it is empty. It is volatile so getStreamId sees a new id from any thread.
     */
    private static volatile String sStreamId = "";
    /**
     * Sequence number of the last audio pack in the current stream. It is reset to 0 for each
     * stream, so the first pack carries 1.
     */
    private static int sSeqId = 0;
    /**
     * Counts the streams opened since the class loaded. It is part of each stream id, so two ids
     * made in the same millisecond still differ.
     */
    private static int sStreamCount = 0;
    /**
     * Final results by stream id. They are written on the network thread and read by the scoring
     * code, which is why a concurrent map is used.
     */
    private static final Map<String, AudioStreamRespPack> sResults = new ConcurrentHashMap<>();
    private static final Set<String> sFinished = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Stream ids whose result a file result replaced. isDone answers false for these even after a
     * good result arrives.
     */
    private static final Set<String> sStoppedByFile = Collections.synchronizedSet(new HashSet<String>());

    private static final LonglinkListener LISTENER = new LonglinkListener() {
        @Override
        public void onLinkConnected() {
            FileLogUtils.i(LOG_TAG, "onLinkConnected");
        }

        @Override
        public void onLinkDisconnect() {
            FileLogUtils.i(LOG_TAG, "onLinkDisconnect");
            // On a drop, the client is marked not connected and asked to connect again. stop()
            // clears sClient before it disconnects, so the drop it causes finds null here and does
            // not reconnect.
            LonglinkClient client = sClient;
            if (client != null) {
                client.setConnectStatus(false);
                client.ensureConnect();
            }
        }

        @Override
        public void onLinkError() {
            // An error takes the same reconnect path as a drop.
            onLinkDisconnect();
        }

        @Override
        public void onMessageResponse(ByteBuf msg) {
            // Each message is one type byte followed by UTF-8 JSON. The explicit index and length
            // read that JSON without moving the reader index.
            int type = msg.readByte();
            String json = msg.toString(msg.readerIndex(), msg.readableBytes(), StandardCharsets.UTF_8);
            if (type == LonglinkClientInitializer.TYPE_RESULT) {
                AudioStreamRespPack resp = GSON.fromJson(json, AudioStreamRespPack.class);
                FileLogUtils.i(LOG_TAG, "result " + resp);
                // Only a pack marked isEnd that carries a stream id is stored; other result packs
                // are only logged. A second final pack for the same id replaces the first.
                if (resp != null && resp.isEnd && resp.streamId != null) {
                    sResults.put(resp.streamId, resp);
                }
            } else if (type == LonglinkClientInitializer.TYPE_SCORE_RESP) {
                AudioStreamScoreRespPack resp = GSON.fromJson(json, AudioStreamScoreRespPack.class);
                FileLogUtils.i(LOG_TAG, "score start " + resp);
                // A nonzero errCode means the server refused to open the stream. No request bean
                // is at hand, so the report uses the exam resource held by EtsUtils.
                if (resp != null && resp.errCode != 0) {
                    DataMarkReportRequest request = report(null);
                    request.setStream_result_status_start_audiostream_error();
                    request.sendPostRequest();
                }
            }
        }

        @Override
        public void onUserEventTriggered(IdleStateEvent evt) {
            // An idle event from the pipeline sends a heartbeat frame with an empty payload.
            send(LonglinkClientInitializer.TYPE_HEARTBEAT, new byte[0]);
        }
    };

    /** Opens the long link for an exam screen; stop() closes it. */
    public static synchronized void start(PointPriUtils pointPriUtils) {
        // Only the first start creates and connects a client; later calls change nothing while one
        // is open.
        if (sClient == null) {
            sClient = new LonglinkClient();
            sClient.setListener(LISTENER);
            sClient.ensureConnect();
        }
    }

    public static synchronized void stop() {
        LonglinkClient client = sClient;
        // Cleared before disconnect so the listener's reconnect path finds null. The client's
        // reconnect count is also set to 0.
        sClient = null;
        if (client != null) {
            client.setReconnectNum(0);
            client.disconnect();
        }
    }

    public static void setResId(String resId, String area) {
        EtsUtils.setExamResArea(resId, area);
    }

    /**
     * Starts a new stream: the pack gets a new stream id, which the recording's PointTimeInfo takes.
     */
    public static void sendAudioStreamScorePack(AudioStreamScorePack pack) {
        // Count, id and sequence change together under the class lock, which sendPack also takes,
        // so no pack is numbered against a half-changed stream. Example: the third stream for
        // quest 12 gets "stream_3_12_" followed by the current milliseconds.
        synchronized (AudioStreamPointManager.class) {
            sStreamCount++;
            sStreamId = "stream_" + sStreamCount + "_" + pack.questId + "_" + System.currentTimeMillis();
            sSeqId = 0;
        }
        pack.streamId = sStreamId;
        pack.emptyValue();
        // With no client open the score pack is only logged. The stream id is set anyway, so the
        // audio that follows reaches send, which drops it too.
        if (!send(LonglinkClientInitializer.TYPE_SCORE, GSON.toJson(pack).getBytes(StandardCharsets.UTF_8))) {
            FileLogUtils.i(LOG_TAG, "sendAudioStreamScorePack : long link not ready, " + pack);
        }
    }

    /** The stream that the last score pack started. */
    public static String getStreamId() {
        return sStreamId;
    }

    public static void addAudioStreamData(byte[] data, int len) {
        // Chunks of 0 or 1 bytes are skipped, so every audio pack is longer than the one-byte end
        // pack.
        if (len <= 1) {
            return;
        }
        // Copies exactly len bytes, because data may be longer than len; the pack then owns its
        // own array.
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        sendPack(copy);
    }

    /** The one-byte pack that ends the stream. */
    public static void addEndAudioStreamData() {
        sendPack(new byte[]{0});
    }

    private static void sendPack(byte[] data) {
        AudioStreamPack pack;
        synchronized (AudioStreamPointManager.class) {
            // With no stream open yet (empty id), audio packs and the end pack are dropped.
            if (StringUtils.strEmpty(sStreamId)) {
                return;
            }
            // Pre-increment, so the first pack after a score pack gets seqId 1.
            pack = new AudioStreamPack(sStreamId, ++sSeqId, data);
        }
        byte[] id = pack.streamId.getBytes(StandardCharsets.UTF_8);
        // The payload is a 2-byte big-endian id length, the id's UTF-8 bytes, a 4-byte big-endian
        // seqId, then the audio. Example: a 20-byte id, seqId 3 and 640 audio bytes make 666
        // bytes. They are 0x00 0x14, then the id, then 00 00 00 03 at offsets 22 to 25, with the
        // audio from offset 26.
        byte[] payload = new byte[2 + id.length + 4 + pack.data.length];
        payload[0] = (byte) (id.length >>> 8);
        payload[1] = (byte) id.length;
        System.arraycopy(id, 0, payload, 2, id.length);
        int at = 2 + id.length;
        payload[at] = (byte) (pack.seqId >>> 24);
        payload[at + 1] = (byte) (pack.seqId >>> 16);
        payload[at + 2] = (byte) (pack.seqId >>> 8);
        payload[at + 3] = (byte) pack.seqId;
        System.arraycopy(pack.data, 0, payload, at + 4, pack.data.length);
        send(LonglinkClientInitializer.TYPE_AUDIO, payload);
    }

    private static boolean send(int type, byte[] payload) {
        LonglinkClient client = sClient;
        // Wraps the payload and its type with LonglinkClientInitializer.frame. Returns false when
        // no client is open or when sendMsgToServer reports false.
        return client != null && client.sendMsgToServer(LonglinkClientInitializer.frame(type, payload));
    }

    /** The stream has a good final result, and no file result stopped it. */
    public static boolean isDone(String streamId) {
        // Returns false for an empty id or a stream stopped by a file result. Otherwise it is true
        // only once a final result with errCode 0 is stored, so a failed result also counts as not
        // done.
        if (StringUtils.strEmpty(streamId) || sStoppedByFile.contains(streamId)) {
            return false;
        }
        AudioStreamRespPack resp = sResults.get(streamId);
        return resp != null && resp.errCode == 0;
    }

    public static boolean isFinish(String streamId) {
        return sFinished.contains(streamId);
    }

    public static void setFinish(String streamId) {
        sFinished.add(streamId);
    }

    /**
     * The stream's result as PointHelper hands it on: the score, the result xml saved in the
     * item's result folder (xml holds its local path), the server's urls of the xml and the audio.
     */
    public static PointResData getPointResData(PointRequestBean bean) {
        // Expects a stored result for the bean's stream. isDone returning true ensures one exists,
        // since nothing here removes entries.
        String streamId = bean.getPointTimeInfo().getStreamId();
        AudioStreamRespPack resp = sResults.get(streamId);
        PointResData data = new PointResData();
        data.setAudioStreamPoint();
        data.setPointRequestBean(bean);
        data.setWovpath(bean.getWovpath());
        data.setScore(String.valueOf(resp.score));
        data.setXmlUrl(resp.xmlUrl);
        // The detail file url is the same result xml url.
        data.setDetail_file_url(resp.xmlUrl);
        data.setUpload_file_url(resp.audioUrl);
        // The xml is written to <stream id>.xml in the item's result folder. If writing fails, xml
        // stays unset, but the score and urls are still filled.
        if (!StringUtils.strEmpty(resp.xml)) {
            File xmlFile = new File(bean.getPointResXmlDir(), streamId + ".xml");
            if (saveXml(resp.xml, xmlFile)) {
                data.setXml(xmlFile.getAbsolutePath());
            }
        }
        // The report is attached to the data but not sent here, unlike the other reports in this
        // class.
        DataMarkReportRequest request = report(bean);
        request.setScore(data.getScore());
        data.setDataMarkReportRequest(request);
        return data;
    }

    public static void setStopStreamPointingByFileOk(PointRequestBean bean) {
        // The id is only ever added to this set, never removed, so isDone stays false for that
        // stream from now on.
        sStoppedByFile.add(bean.getPointTimeInfo().getStreamId());
    }

    /** Reports a reading the scorer rejected (noise or silence). */
    public void reportReadingNotNormal() {
        DataMarkReportRequest request = report(null);
        request.setStream_result_status_ok_noise();
        request.sendPostRequest();
    }

    /** Reports a score synced to the server. */
    public void reportSynPointSuccess() {
        DataMarkReportRequest request = report(null);
        request.setStream_result_status_syn_point_success();
        request.sendPostRequest();
    }

    /**
     * With a bean, the report carries the bean's resource, area, start time and mark type. Without
     * one, it carries only the exam resource id from EtsUtils and the area EtsUtils holds for it,
     * which are the values setResId passes in.
     */
    private static DataMarkReportRequest report(PointRequestBean bean) {
        DataMarkReportRequest request = new DataMarkReportRequest();
        request.init();
        if (bean != null) {
            request.setResArea(bean.getResourceId(), bean.getEngineArea());
            request.setStart_use_time(bean.getStart_use_time());
            request.setMark_type(bean.getMarkType());
        } else {
            String resId = EtsUtils.getExamResId();
            request.setResArea(resId, EtsUtils.getExamArea(resId));
        }
        return request;
    }

    private static boolean saveXml(String xml, File file) {
        File dir = file.getParentFile();
        // Creates any missing parent folders, and fails only when they are missing and cannot be
        // made.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "saveXml " + e.getMessage());
            return false;
        } finally {
            // A failing close is ignored and does not change the returned result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
