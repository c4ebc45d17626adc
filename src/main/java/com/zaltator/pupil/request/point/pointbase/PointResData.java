/*
 * Carries everything gathered for one point evaluation: the originating request bean, its mark
 * report, the score and XML result text, the uploaded and detail file ids and URLs, and a local
 * wav path. Callers fill it piecemeal through setters and read it back later, so any field can
 * still be null when read. The audio-stream flag is the only field with a default, false, and it
 * can only be switched on. getWovName derives a name from wovpath at call time rather than storing
 * one.
 */
package com.zaltator.pupil.request.point.pointbase;

import com.zaltator.pupil.request.report.DataMarkReportRequest;
import com.zaltator.pupil.utils.FileUtils;

public class PointResData {

    private PointRequestBean pointRequestBean;
    private DataMarkReportRequest dataMarkReportRequest;
    private String score;	//打分结果
    private String xml;	//xml文本
    private String upload_file_id;
    private String upload_file_url;		//原始文件url
    private String detail_file_id;
    private String detail_file_url;
    private Integer expand;
    private String xmlUrl;
    private String wovpath;
    /**
     * Starts false for every new instance; no setter exists that clears it again.
     */
    private boolean isAudioStreamPoint = false;
    private String xmlString;

    public PointRequestBean getPointRequestBean() {
        return pointRequestBean;
    }

    public boolean isAudioStreamPoint() {
        return isAudioStreamPoint;
    }

    /**
     * Takes no argument and only ever sets the flag to true, so an instance reused for a
     * non-stream point keeps reporting true.
     */
    public void setAudioStreamPoint() {
        isAudioStreamPoint = true;
    }

    public void setPointRequestBean(PointRequestBean pointRequestBean) {
        this.pointRequestBean = pointRequestBean;
    }

    public DataMarkReportRequest getDataMarkReportRequest() {
        return dataMarkReportRequest;
    }

    public void setDataMarkReportRequest(DataMarkReportRequest dataMarkReportRequest) {
        this.dataMarkReportRequest = dataMarkReportRequest;
    }

    public String getWovpath() {
        return wovpath;
    }
    /**
     * Recomputed from wovpath on every call through FileUtils, so it always follows the latest
     * setWovpath value.
     */
    public String getWovName() {
        return FileUtils.getFileNameWithoutSuffix(wovpath);
    }

    public void setWovpath(String wovpath) {
        this.wovpath = wovpath;
    }

    public String getDetail_file_id() {
        return detail_file_id;
    }

    public void setDetail_file_id(String detail_file_id) {
        this.detail_file_id = detail_file_id;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUpload_file_id() {
        return upload_file_id;
    }

    public void setUpload_file_id(String upload_file_id) {
        this.upload_file_id = upload_file_id;
    }

    public Integer getExpand() {
        return expand;
    }

    public void setExpand(Integer expand) {
        this.expand = expand;
    }

    public String getUpload_file_url() {
        return upload_file_url;
    }

    public void setUpload_file_url(String upload_file_url) {
        this.upload_file_url = upload_file_url;
    }

    public String getDetail_file_url() {
        return detail_file_url;
    }

    public void setDetail_file_url(String detail_file_url) {
        this.detail_file_url = detail_file_url;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public String getXmlString() {
        return xmlString;
    }

    public void setXmlString(String xmlString) {
        this.xmlString = xmlString;
    }

    @Override
    public String toString() {
        // Lists most fields but leaves out dataMarkReportRequest and xmlString; pointRequestBean
        // is rendered through its own toString.
        return "PointResData{" +
                "isAudioStreamPoint=" + isAudioStreamPoint +
                ", score='" + score + '\'' +
                ", xml='" + xml + '\'' +
                ", upload_file_id='" + upload_file_id + '\'' +
                ", upload_file_url='" + upload_file_url + '\'' +
                ", detail_file_id='" + detail_file_id + '\'' +
                ", detail_file_url='" + detail_file_url + '\'' +
                ", expand=" + expand +
                ", xmlUrl='" + xmlUrl + '\'' +
                ", wovpath='" + wovpath + '\'' +
                ", pointRequestBean=" + pointRequestBean +
                '}';
    }
}
