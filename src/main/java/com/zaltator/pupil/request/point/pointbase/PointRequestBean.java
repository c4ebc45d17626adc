/*
 * Describes one audio scoring job: its ids, engine settings, file paths, timing and a 0/1
 * submitted flag. It also serves as a container, holding a list of other PointRequestBean jobs
 * guarded by synchronizing on the list itself. Jobs are added once per wovpath and later found or
 * removed by wovpath, by index, or by matching a stream id. setWovpath adds an .ogg suffix to the
 * path and setUseWovpath strips it again.
 */
package com.zaltator.pupil.request.point.pointbase;

import com.zaltator.pupil.request.report.PointTimeInfo;
import com.zaltator.pupil.utils.FileLogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointRequestBean implements Serializable{

    private PointTimeInfo pointTimeInfo = new PointTimeInfo();

    //标示状态，未批改为0，已提交服务器批改为1
    private int point_status = 0;
    /**
     * Start time passed to setStartUseTime; this class only stores and returns it.
     */
    private long start_use_time = 0;

    //资源id
    private String resourceId;
    //作业id
    private String homeworkId;
    //关卡id
    private String setId;
    //题目id
    private String entityId;
    //第n个音频。 默认为0
    private int orderId;
    //音频批改id
    private String materialId;
    //发送批改的引擎类型
    private String engineType;
    //发送批改的引擎地区
    private String engineArea;
    //批改类型
    private String markType;
    //批改文件夹路径
    private String pointResXmlDir;
    //录音文件路径
    private String wovpath;
    //上传文件id
    private String uploadFileId = "";
    //上传文件路径
    private String uploadFilePath;

    public PointTimeInfo getPointTimeInfo() {
        return pointTimeInfo;
    }

    public void setPointTimeInfo(PointTimeInfo pointTimeInfo) {
        this.pointTimeInfo = pointTimeInfo;
    }

    /*
    * 以下针对与非流批改list中的任务去重，且保持正常批改流程
     */
    private List<PointRequestBean> pointRequestBeanList = new ArrayList<PointRequestBean>();

    /**
     * Skips the add when prb is null, when any element is null, or when an element has the same
     * wovpath, so each path appears at most once. With an empty list the loop does not run, and
     * prb is added even when it is null. Elements need a non-null wovpath, because equals is
     * called on it.
     */
    public void addPointRequestBean(PointRequestBean prb){
        synchronized (pointRequestBeanList){
            for(PointRequestBean temp : pointRequestBeanList){
                if(temp == null || prb == null || temp.getWovpath().equals(prb.getWovpath())){
                    return;
                }
            }
            pointRequestBeanList.add(prb);
        }
    }

    /**
     * Returns the first job whose wovpath equals the argument, or null if there is none.
     */
    public PointRequestBean getPointRequestBeanByWovpath(String wovpath){
        PointRequestBean ret = null;
        synchronized (pointRequestBeanList){
            for(PointRequestBean temp : pointRequestBeanList){
                if(temp.getWovpath().equals(wovpath)){
                    ret = temp;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when index is at or past the end. index must not be negative, because the size
     * check lets a negative value reach get.
     */
    public PointRequestBean getPointRequestBeanByIndex(int index){
        PointRequestBean ret = null;
        synchronized (pointRequestBeanList){
            if(pointRequestBeanList.size() > index){
                ret = pointRequestBeanList.get(index);
            }
        }
        return ret;
    }

    public void removePointRequestBeanByWovpath(String wovpath){
        synchronized (pointRequestBeanList){
            for(PointRequestBean temp : pointRequestBeanList){
                if(temp.getWovpath().equals(wovpath)){
                    // Stopping right after the removal keeps the for-each loop from stepping over
                    // the changed list, which would throw ConcurrentModificationException.
                    pointRequestBeanList.remove(temp);
                    break;
                }
            }
        }
    }


    //根据上传返回的结果
    public void removeAsStreamPointSuccess(String stream_id){
        // Reads the size outside the lock; the value is used only for the log.
        FileLogUtils.i("PointRequestBean", "removeAsStreamPointSuccess  stream_id==" + stream_id + "  pointRequestBeanList=="+pointRequestBeanList.size());
        synchronized (pointRequestBeanList){
            for(PointRequestBean temp : pointRequestBeanList){
                FileLogUtils.i("PointRequestBean", "removeAsStreamPointSuccess stream_id==" + stream_id + " set_id=" + temp.getSetId() + " entity_id=" + temp.getEntityId() + " order=" + temp.getOrderId());

                // Each id is checked separately, wrapped in underscores. Stream id "a_5_12_3_b"
                // matches setId 5, entityId 12 and orderId 3, but not orderId 2, because "_2_"
                // does not occur. Only the first match is removed.
                if(stream_id != null && stream_id.contains("_" + temp.getSetId() + "_") && stream_id.contains("_" + temp.getEntityId() + "_") && stream_id.contains("_" + temp.getOrderId() + "_")){
                    //服务器批改完成，移除
                    pointRequestBeanList.remove(temp);
                    FileLogUtils.i("PointRequestBean", "removeAsStreamPointSuccess : pointRequestBeanList remove " + stream_id + ", size = " + pointRequestBeanList.size());

                    // The loop must stop here for the same reason as in
                    // removePointRequestBeanByWovpath, since the list was just changed inside it.
                    break;
                }
            }
        }
    }

    public void removePointRequestBeanByIndex(int index){
        synchronized (pointRequestBeanList){
            if(pointRequestBeanList.size() > index){
                pointRequestBeanList.remove(index);
            }
        }
    }

    public int size(){
        synchronized (pointRequestBeanList){
            return pointRequestBeanList.size();
        }
    }

    /**
     * Reads the list without taking its lock.
     */
    public boolean isEmpty(){
        if (pointRequestBeanList != null){
            return pointRequestBeanList.isEmpty();
        } else {
            return false;
        }
    }

    public void clear(){
        synchronized (pointRequestBeanList){
            pointRequestBeanList.clear();
        }
    }

    //=====外部批改使用的关键的方法=====
    public void setStartUseTime(long time){
        this.start_use_time = time;
    }

    public long getStart_use_time(){
        return start_use_time;
    }

    /**
     * point_status is 0 after stopPoint and 1 after startPoint; no other method changes it.
     */
    public void stopPoint(){
        this.point_status = 0;
    }

    public void startPoint(){
        this.point_status = 1;
    }

    public int getPoint_status(){
        return point_status;
    }

    //=====关键的方法完结=====

    public String getPointResXmlDir() {
        return pointResXmlDir;
    }

    public void setPointResXmlDir(String pointResXmlDir) {
        this.pointResXmlDir = pointResXmlDir;
    }

    public String getWovpath() {
        return wovpath;
    }

    /**
     * Appends .ogg when isOgg is true; for example "/r/a.wov" becomes "/r/a.wov.ogg", and
     * setUseWovpath reverses this.
     */
    public void setWovpath(String wovpath, boolean isOgg) {
        this.wovpath = wovpath + (isOgg ? ".ogg" : "");
    }


    //去掉wovpath的.ogg后缀
    public void setUseWovpath(){
        // Cuts at the last ".ogg" wherever it occurs, so "/r/a.wov.ogg" returns to "/r/a.wov", and
        // a path without .ogg is unchanged. wovpath must already be set.
        int ogg_i = this.wovpath.lastIndexOf(".ogg");
        if(ogg_i>=0){
            this.wovpath = this.wovpath.substring(0, ogg_i);
        }
    }

    public String getHomeworkId() {
        // homeworkId is turned into "" by both the getter and the setter, so callers never see
        // null.
        if(homeworkId == null) homeworkId = "";
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {

        this.homeworkId = homeworkId == null ? "" : homeworkId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getMarkType() {
        return markType;
    }

    public void setMarkType(String markType) {
        this.markType = markType;
    }

    public String getUploadFileId() {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public String getEngineArea() {
        return engineArea;
    }

    public void setEngineArea(String engineArea) {
        this.engineArea = engineArea;
    }

    /**
     * Used only by toString and reads the list while holding its lock.
     */
    private String logPointRequestBeanList(){
        StringBuilder stringBuffer = new StringBuilder();
        synchronized (pointRequestBeanList){
            stringBuffer.append("size = " + pointRequestBeanList.size());
            for(PointRequestBean pointRequestBean : pointRequestBeanList){
                stringBuffer.append(",[entity_id=" + pointRequestBean.getEntityId() + ", order=" + pointRequestBean.getOrderId() + "]");
            }
        }
        return stringBuffer.toString();
    }

    @Override
    public String toString() {
        // The nested list is printed through logPointRequestBeanList as entity and order pairs,
        // not through each element's own toString.
        return "PointRequestBean{" +
                "resourceId='" + resourceId + '\'' +
                ", homeworkId='" + homeworkId + '\'' +
                ", setId='" + setId + '\'' +
                ", entityId='" + entityId + '\'' +
                ", orderId=" + orderId +
                ", materialId='" + materialId + '\'' +
                ", engineType='" + engineType + '\'' +
                ", engineArea='" + engineArea + '\'' +
                ", markType='" + markType + '\'' +
                ", pointResXmlDir='" + pointResXmlDir + '\'' +
                ", wovpath='" + wovpath + '\'' +
                ", uploadFileId='" + uploadFileId + '\'' +
                ", pointTimeInfo=" + pointTimeInfo +
                ", uploadFilePath='" + uploadFilePath + '\'' +
                ", point_status=" + point_status +
                ", start_use_time=" + start_use_time +
                ", pointRequestBeanList=" + logPointRequestBeanList() +
                '}';
    }
}
