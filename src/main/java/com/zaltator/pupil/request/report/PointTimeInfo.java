/*
 * Records millisecond timestamps from System.currentTimeMillis for a chain of stages around an
 * audio file and its XML result, keeping a start, an end and their difference for each stage. Each
 * stage's end setter computes the duration from the stored start, so the start setter has to run
 * first. The config and toaliyun upload stages serve two steps: current_step, set by the two
 * setCurrent_step methods, routes the public setUploadFile* calls to either the WAV-file fields or
 * the XML-file fields. Two static strings hold an id copied from an instance and are shared by
 * every instance. toJsonString hands the whole object to JsonUtils.
 */
package com.zaltator.pupil.request.report;

import com.zaltator.pupil.utils.JsonUtils;

public class PointTimeInfo {
    /**
     * Values stored in current_step; the four setUploadFile* dispatchers compare against exactly
     * these two.
     */
    public static final int STEP_UPLOAD_WAV_FILE = 0;
    public static final int STEP_UPLOAD_XML_FILE = 1;
    /**
     * Static, so one value is shared by every PointTimeInfo instance and outlives the instance
     * that wrote it; it stays empty until setStreamPoint runs.
     */
    private static String streamPoint = "";
    /**
     * Static like streamPoint; it is written only by setFilePoint.
     */
    private static String filePoint = "";
    private String streamId = "";
    private long i1_audio_zip_time0;
    private long i1_audio_zip_time1;
    /**
     * Each *_d field is written only by its stage's end setter, as end minus start; if that
     * stage's start setter never ran, start is still 0 and the difference equals the end timestamp
     * itself.
     */
    private long i1_audio_zip_time_d;

    private long i2_upload_file_time_config0;
    private long i2_upload_file_time_config1;
    private long i2_upload_file_time_config_d;

    private long i3_upload_file_time_toaliyun0;
    private long i3_upload_file_time_toaliyun1;
    private long i3_upload_file_time_toaliyun_d;
    private long i4_andiomarkreq_time0;
    private long i4_andiomarkreq_time1;
    private long i4_andiomarkreq_time_d;
    private long i5_getpoint_time0;
    private long i5_getpoint_time1;
    private long i5_getpoint_time_d;
    private long i6_download_xmlfile_time0;
    private long i6_download_xmlfile_time1;
    private long i6_download_xmlfile_time_d;
    private long i7_upload_xmlfile_time_config0;
    private long i7_upload_xmlfile_time_config1;
    private long i7_upload_xmlfile_time_config_d;
    private long i8_upload_xmlfile_time_toaliyun0;
    private long i8_upload_xmlfile_time_toaliyun1;
    private long i8_upload_xmlfile_time_toaliyun_d;
    private long i9_send_score_to_server_time0;
    private long i9_send_score_to_server_time1;
    private long i9_send_score_to_server_time_d;
    private long start_use_time;

    /**
     * -1 matches neither step constant, so the setUploadFile* dispatchers do nothing until
     * setCurrent_step_upload_wav_file or setCurrent_step_upload_xml_file has run.
     */
    private int current_step = -1;              //执行配置文件步骤 上传文件 ，上传xml文件

    public String getStreamPoint() {
        return streamPoint;
    }

    /**
     * 流水号与上一个文件一致
     */
    public void setStreamPoint() {
        // Copies this instance's streamId into the shared static field, so other instances read it
        // back through getStreamPoint.
        streamPoint = streamId;
    }

    public String getFilePoint() {
        return filePoint;
    }

    /**
     * 文件编号与上一个文件一致
     */
    public void setFilePoint() {
        // Copies streamId, not a separate value, into the shared filePoint.
        filePoint = streamId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public long getAudio_zip_time0() {
        return i1_audio_zip_time0;
    }

    /**
     * 音频文件压缩开始
     */
    public void setAudio_zip_time0() {
        i1_audio_zip_time0 = System.currentTimeMillis();
    }

    public long getAudio_zip_time1() {
        return i1_audio_zip_time1;
    }

    /**
     * 音频文件压缩结束
     */
    public void setAudio_zip_time1() {
        i1_audio_zip_time1 = System.currentTimeMillis();
        // Example: a start of 1000 and an end of 1350 give a duration of 350 ms; calling this
        // again overwrites the end and the duration but keeps the start.
        i1_audio_zip_time_d = i1_audio_zip_time1 - i1_audio_zip_time0;
    }

    public long getUpload_wav_file_time_config0() {
        return i2_upload_file_time_config0;
    }

    /**
     * 上传wav文件到服务器其中一个步骤配置文件  开始
     */
    private void setUpload_wav_file_time_config0() {
        i2_upload_file_time_config0 = System.currentTimeMillis();
    }

    public long getUpload_wav_file_time_config1() {
        return i2_upload_file_time_config1;
    }


    /**
     * 设置上传配置时间0
     */
    public void setUploadFileConfigTime0() {
        // With the WAV step this writes the i2 start, with the XML step the i7 start, and with any
        // other step nothing.
        if (current_step == STEP_UPLOAD_WAV_FILE) {
            setUpload_wav_file_time_config0();
        } else if (current_step == STEP_UPLOAD_XML_FILE) {
            setUpload_xmlfile_time_config0();
        }
    }

    /**
     * 设置上传配置时间1
     */
    public void setUploadFileConfigTime1() {
        // Must run under the same step as setUploadFileConfigTime0, because the duration is taken
        // from that step's start field; changing step between the two calls pairs this end with
        // the other step's start.
        if (current_step == STEP_UPLOAD_WAV_FILE) {
            setUpload_wav_file_time_config1();
        } else if (current_step == STEP_UPLOAD_XML_FILE) {
            setUpload_xmlfile_time_config1();
        }
    }

    /**
     * 设置上传阿里云时间0
     */
    public void setUploadFileToAliyunTime0() {
        // Same routing for the toaliyun stage: i3 fields for the WAV step, i8 fields for the XML
        // step.
        if (current_step == STEP_UPLOAD_WAV_FILE) {
            setUpload_wav_file_time_toaliyun0();
        } else if (current_step == STEP_UPLOAD_XML_FILE) {
            setUpload_xmlfile_time_toaliyun0();
        }
    }

    /**
     * 设置上传阿里云时间1
     */
    public void setUploadFileToAliyunTime1() {
        // Ends the toaliyun stage for the current step; the same rule about keeping one step
        // between start and end applies.
        if (current_step == STEP_UPLOAD_WAV_FILE) {
            setUpload_wav_file_time_toaliyun1();
        } else if (current_step == STEP_UPLOAD_XML_FILE) {
            setUpload_xmlfile_time_toaliyun1();
        }
    }

    /**
     * 上传wav文件到服务器其中一个步骤配置文件  结束
     */
    private void setUpload_wav_file_time_config1() {
        i2_upload_file_time_config1 = System.currentTimeMillis();
        i2_upload_file_time_config_d = i2_upload_file_time_config1 - i2_upload_file_time_config0;
    }

    public long getUpload_wav_file_time_toaliyun0() {
        return i3_upload_file_time_toaliyun0;
    }

    private void setUpload_wav_file_time_toaliyun0() {
        i3_upload_file_time_toaliyun0 = System.currentTimeMillis();
    }

    public long getUpload_wav_file_time_toaliyun1() {
        return i3_upload_file_time_toaliyun1;
    }

    private void setUpload_wav_file_time_toaliyun1() {
        i3_upload_file_time_toaliyun1 = System.currentTimeMillis();
        i3_upload_file_time_toaliyun_d = i3_upload_file_time_toaliyun1 - i3_upload_file_time_toaliyun0;
    }

    public long getAndiomarkreq_time0() {
        return i4_andiomarkreq_time0;
    }

    public void setAndiomarkreq_time0() {
        i4_andiomarkreq_time0 = System.currentTimeMillis();
    }

    public long getAndiomarkreq_time1() {
        return i4_andiomarkreq_time1;
    }

    public void setAndiomarkreq_time1() {
        i4_andiomarkreq_time1 = System.currentTimeMillis();
        i4_andiomarkreq_time_d = i4_andiomarkreq_time1 - i4_andiomarkreq_time0;
    }

    public long getGetpoint_time0() {
        return i5_getpoint_time0;
    }

    public void setGetpoint_time0() {
        i5_getpoint_time0 = System.currentTimeMillis();
    }


    public long getGetpoint_time1() {
        return i5_getpoint_time1;
    }


    public void setGetpoint_time1() {
        i5_getpoint_time1 = System.currentTimeMillis();
        i5_getpoint_time_d = i5_getpoint_time1 - i5_getpoint_time0;
    }

    public long getDownload_xmlfile_time0() {
        return i6_download_xmlfile_time0;
    }

    public void setDownload_xmlfile_time0() {
        i6_download_xmlfile_time0 = System.currentTimeMillis();
    }

    public long getDownload_xmlfile_time1() {
        return i6_download_xmlfile_time1;
    }

    public void setDownload_xmlfile_time1() {
        i6_download_xmlfile_time1 = System.currentTimeMillis();
        i6_download_xmlfile_time_d = i6_download_xmlfile_time1 - i6_download_xmlfile_time0;
    }

    public long getUpload_xmlfile_time_config0() {
        return i7_upload_xmlfile_time_config0;
    }


    private void setUpload_xmlfile_time_config0() {
        i7_upload_xmlfile_time_config0 = System.currentTimeMillis();
    }

    public long getUpload_xmlfile_time_config1() {
        return i7_upload_xmlfile_time_config1;
    }


    private void setUpload_xmlfile_time_config1() {
        i7_upload_xmlfile_time_config1 = System.currentTimeMillis();
        i7_upload_xmlfile_time_config_d = i7_upload_xmlfile_time_config1 - i7_upload_xmlfile_time_config0;
    }

    public long getUpload_xmlfile_time_toaliyun0() {
        return i8_upload_xmlfile_time_toaliyun0;
    }


    private void setUpload_xmlfile_time_toaliyun0() {
        i8_upload_xmlfile_time_toaliyun0 = System.currentTimeMillis();
    }

    public long getUpload_xmlfile_time_toaliyun1() {
        return i8_upload_xmlfile_time_toaliyun1;
    }


    private void setUpload_xmlfile_time_toaliyun1() {
        i8_upload_xmlfile_time_toaliyun1 = System.currentTimeMillis();
        i8_upload_xmlfile_time_toaliyun_d = i8_upload_xmlfile_time_toaliyun1 - i8_upload_xmlfile_time_toaliyun0;
    }


    public long getSend_score_to_server_time0() {
        return i9_send_score_to_server_time0;
    }

    public void setSend_score_to_server_time0() {
        i9_send_score_to_server_time0 = System.currentTimeMillis();
    }

    public long getSend_score_to_server_time1() {
        return i9_send_score_to_server_time1;
    }

    public void setSend_score_to_server_time1() {
        i9_send_score_to_server_time1 = System.currentTimeMillis();
        i9_send_score_to_server_time_d = i9_send_score_to_server_time1 - i9_send_score_to_server_time0;
    }

    public long getStart_use_time() {
        return start_use_time;
    }

    /**
     * 开始使用
     */
    public void setStart_use_time() {
        // Only a timestamp; no duration is derived from it.
        start_use_time = System.currentTimeMillis();
    }

    public int getCurrent_step() {
        return current_step;
    }

    /**
     * 上传wav文件步骤
     */
    public void setCurrent_step_upload_wav_file() {
        // Makes every later dispatcher call write the WAV fields until the step is changed.
        this.current_step = STEP_UPLOAD_WAV_FILE;
    }

    /**
     * 上传xml文件步骤
     */
    public void setCurrent_step_upload_xml_file() {
        this.current_step = STEP_UPLOAD_XML_FILE;
    }

    public String toJsonString() {
        // Serialises this object through JsonUtils; the _d durations have no getters, so this is
        // the only method here through which they leave the object.
        return JsonUtils.toJson(this);
    }
}
