/*
 * Keeps a homework's grading submissions in two queues held in static fields, a pending queue and
 * a failed queue, and persists both as JSON in ETSCache under a fixed key prefix plus the homework
 * id. getPoint submits only the head of the pending queue through PointHelper. removeOnSuccess,
 * removeOnFailure and remove then drop an item or move it to the failed queue, resetting the retry
 * counter when they act. initData reloads a homework's queues from the cache and moves every
 * reloaded pending item into the failed queue, while init and clear empty both queues. Most queue
 * edits lock the singleton instance; saveData, init and the size queries lock the queue objects
 * instead.
 */
package com.zaltator.pupil.request.point;

import android.os.SystemClock;

import com.zaltator.pupil.cache.ETSCache;
import com.zaltator.pupil.request.point.pointbase.PointRequestBean;
import com.zaltator.pupil.request.point.pointbase.PointResData;
import com.zaltator.pupil.request.report.DataMarkReportRequest;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.NetworkUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.io.Serializable;

/**
 * 批改参数缓存
 */
public class PointRequestHelper implements Serializable
{
    private static final String LOG_TAG = "PointRequestHelper";
    /**
     * 提交批改后放到的等待缓存
     */
    private static PointRequestBean pointRequestBean = new PointRequestBean();

    /**
     * 提交批改后放到的错误缓存
     */
    private static PointRequestBean errorPointRequestBean = new PointRequestBean();

    /**
     * Created on the first getInstance call; the two queues are static, so they do not belong to
     * this instance.
     */
    private static PointRequestHelper _instance = null;

    /**
     * Counts consecutive getPoint calls made while offline; any online call sets it back to 0.
     */
    private static int network_not_connect_scan_count = 0;

    //检测自由是否识别出结果，0:识别出结果,1:没识别出结果
    private int record_not_point = 0;

    /**
     * Holds the report taken from the last non-null result passed to setDataMarkReportRequest.
     */
    private DataMarkReportRequest dataMarkReportRequest = null;

    /**
     * Counts getPoint calls for the current head since the last success, failure or removal; the
     * third call moves the head to the failed queue.
     */
    private int req_count = 0;
    private int mConvertRecordCount = 0;//正在等待语音答案转换为文字答案的录音项计数器

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static PointRequestHelper getInstance()
    {
        if(_instance == null)
        {
            _instance = new PointRequestHelper();
        }
        return _instance;
    }

    /**
     * 初始化,删除上一次缓存的批改数据，包括正常的和错误的
     */
    public void init()
    {
        synchronized (pointRequestBean)
        {
            mConvertRecordCount = 0;
            // The id is read before clearing because getHomeWorkId takes it from a queue head and
            // would return an empty string once both queues are empty; saving the empty queues
            // under that id overwrites that homework's persisted copy.
            String homeworkId = getHomeWorkId();
            pointRequestBean.clear();
            errorPointRequestBean.clear();
            saveData(homeworkId);
        }
    }

    /**
     * 清除后从缓存中重新加载批改数据，未完成的批改移到错误缓存中
     */
    public void initData(String homeworkId)
    {
        // clear saves empty queues under the bare prefix keys, which a null or empty homeworkId
        // would read back.
        clear();
        // The pending queue must be loaded first, because initErrorPointRequestBean drains
        // whatever this step put in the pending queue into the failed queue.
        initPointRequestBeanData(homeworkId);
        initErrorPointRequestBean(homeworkId);
    }

    /**
     * 清除当前所有缓存的批改数据
     */
    public void clear()
    {
        if (pointRequestBean != null)
        {
            pointRequestBean.clear();
        }
        if (errorPointRequestBean != null)
        {
            errorPointRequestBean.clear();
        }
        // With an empty homework id only the bare prefix keys are overwritten; caches stored under
        // a specific homework id keep their contents.
        saveData("");

    }


    /**
     * 提交批改数据
     *
     * @param pointListener
     */
    public void getPoint(PointHelper.PointListener pointListener,String confidence_text,String errorMsg, String wovpath)
    {
        FileLogUtils.i(LOG_TAG, "getPoint : start");
        PointRequestBean headPointRequestBean;
        // The whole queue check runs under the instance lock, including the sleeps below, so other
        // instance-locked methods wait for up to four seconds per offline call.
        synchronized (this)
        {
            if (!NetworkUtils.isNetworkConnected())
            {
                // With a listener, offline calls one and two only report 170004 and return; on the
                // third the counter goes back to 0 and the code falls through to fail the whole
                // queue. Without a listener every offline call falls through.
                network_not_connect_scan_count++;
                SystemClock.sleep(3 * 1000);

                // Recreates the pending queue if the field is null, tagging it with the given
                // wovpath.
                if(pointRequestBean == null)
                {
                    pointRequestBean = new PointRequestBean();
                    pointRequestBean.setWovpath(wovpath,false);
                }

                if (pointListener != null)
                {
                    PointResData pointResData = new PointResData();
                    pointResData.setWovpath(wovpath);
                    if(network_not_connect_scan_count < 3)
                    {
                        pointListener.onError("170004", pointResData);
                        return;
                    }
                    else
                    {
                        network_not_connect_scan_count = 0;
                    }
                }

                //网络断了，清除批改队例，放到批改失败队例中
                while (pointRequestBean.size() > 0)
                {
                    // The head is stopped and appended to the failed queue before it is removed,
                    // so index 0 always holds the next item and the loop ends with the pending
                    // queue empty.
                    pointRequestBean.getPointRequestBeanByIndex(0).stopPoint();
                    errorPointRequestBean.addPointRequestBean(pointRequestBean.getPointRequestBeanByIndex(0));

                    FileLogUtils.i(LOG_TAG, "getPoint.net error " +
                            "setid = " + pointRequestBean.getPointRequestBeanByIndex(0).getSetId() +
                            ", entityid = " + pointRequestBean.getPointRequestBeanByIndex(0).getEntityId() +
                            ", order = " + pointRequestBean.getPointRequestBeanByIndex(0).getOrderId());

                    pointRequestBean.removePointRequestBeanByIndex(0);//将所有的批改项都停止，放到失败缓存中
                }
                req_count = 0;
                // The pending queue is now empty, so the homework id comes from the failed queue's
                // head.
                saveData(getHomeWorkId());
                getInstance().initNot_record_not_point();
                FileLogUtils.i(LOG_TAG, "getPoint : error network donot connected");
                SystemClock.sleep(1000);
                return;
            }
            else
            {
                // Resetting here means only consecutive offline calls can reach three.
                network_not_connect_scan_count = 0;
            }

            FileLogUtils.i(LOG_TAG, "getPoint : network ok, to point " + req_count);

            //同一份批改请求超过两次时，上报并移到失败队列
            req_count++;
            // Example: with the head still queued, calls one and two submit it; on the third
            // req_count is 3, a report is sent, removeOnFailure moves an item to the failed queue
            // and sets req_count to 0, and the next head, if any, is submitted.
            if (req_count > 2)
            {
                //上报批改情况
                if(pointRequestBean != null && pointRequestBean.size() > 0 && pointRequestBean.getPointRequestBeanByIndex(0) != null)
                {
                    // This local report shadows the field of the same name, which stays untouched.
                    DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
                    dataMarkReportRequest.init();
                    // The report is marked as a recording success and carries the head's resource
                    // id, engine area and grading type, plus the caller's errorMsg as memo.
                    dataMarkReportRequest.setRecord_status_success();
                    PointRequestBean tmp = pointRequestBean.getPointRequestBeanByIndex(0);
                    dataMarkReportRequest.setResArea(tmp.getResourceId(), tmp.getEngineArea());//设置资源区域
                    dataMarkReportRequest.setMark_type(tmp.getMarkType());//设置批改类型
                    dataMarkReportRequest.setMemo(errorMsg);
                    dataMarkReportRequest.sendPostRequest();
                }
                // Moves the wovpath item when wovpath is non-empty, otherwise the head; it
                // re-enters the instance lock already held here.
                removeOnFailure(wovpath);
            }

            // An empty queue, from the start or after the failure move above, ends the call with
            // both counters reset and no listener call.
            if(pointRequestBean.size() <= 0)
            {
                req_count = 0;
                getInstance().initNot_record_not_point();
                FileLogUtils.i(LOG_TAG, "getPoint : return pointRequestBean.size <= 0");
                return;
            }
            // The head is read under the lock but submitted after the lock is released, so other
            // queue operations are not held up by the grading request.
            headPointRequestBean = pointRequestBean.getPointRequestBeanByIndex(0);
        }

        //进行批改
        PointHelper pointHelper = new PointHelper(UIUtils.getContext());
        pointHelper.setPointListener(pointListener);
        pointHelper.getPoint(headPointRequestBean);//提交队列中的第一个批改
    }


    //保存批改结果中携带的上报请求
    public void setDataMarkReportRequest(PointResData resData)
    {
        if(resData != null)
        {
            // A null result leaves the stored report unchanged.
            dataMarkReportRequest = resData.getDataMarkReportRequest();
        }
    }

    /**
     * 检查该试卷是否有批改状态为1的批改项
     * @param paper_id
     * @return
     */
    public int getPoint_status(String paper_id)
    {
        synchronized (this)
        {

            // Scans the pending queue only: 1 if any item of this set has status 1, else 0.
            int size = pointRequestBean.size();
            for (int i = 0; i < size; i++)
            {
                PointRequestBean pointRequestBean_temp = pointRequestBean.getPointRequestBeanByIndex(i);

                String set_id = pointRequestBean_temp.getSetId();
                //是否这套题
                if (set_id.equals(paper_id))
                {
                    int pointStatus = pointRequestBean_temp.getPoint_status();
                    if (pointStatus == 1)
                    {
                        return 1;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * 停止该试卷的批改
     *
     * @param paper_id
     */
    public void stopPoint(String paper_id)
    {
        synchronized (this)
        {

            int size = pointRequestBean.size();
            for (int i = 0; i < size; i++)
            {
                PointRequestBean pointRequestBean_temp = pointRequestBean.getPointRequestBeanByIndex(i);

                String set_id = pointRequestBean_temp.getSetId();
                //是否这套题
                if (set_id.equals(paper_id))
                {
                    // Only the first pending item of the set is stopped; it stays in the queue,
                    // and the save below records its new state.
                    pointRequestBean.getPointRequestBeanByIndex(i).stopPoint();
                    break;
                }
            }

            saveData(getHomeWorkId());
        }
    }

    /**
     * 提交批改成功，则从队列中删除
     *
     * @param wovpath
     */
    public void removeOnSuccess(String wovpath)
    {
        synchronized (this)
        {
            if(pointRequestBean.size() > 0)
            {
                // The id is read before removal because taking out the last pending item would
                // make getHomeWorkId fall back to the failed queue or an empty string.
                String homeworkId = getHomeWorkId();
                // A non-empty wovpath removes that item wherever it sits; otherwise the head, the
                // item getPoint submits, is removed.
                if(wovpath != null && wovpath.length() > 0)
                {
                    FileLogUtils.i(LOG_TAG, "removeOnSuccess: 2,pointRequestBean.wovpath = " + pointRequestBean);
                    pointRequestBean.removePointRequestBeanByWovpath(wovpath);
                }
                else
                {
                    FileLogUtils.i(LOG_TAG, "removeOnSuccess: 1,pointRequestBean.wovpath = " + pointRequestBean.getPointRequestBeanByIndex(0).getWovpath());
                    pointRequestBean.removePointRequestBeanByIndex(0);
                }
                saveData(homeworkId);
                // The next head starts a fresh count, so getPoint submits it twice before a third
                // call fails it.
                req_count = 0;
            }
        }
    }

    /**
     * 移除同一流相关的音频批改任务
     * @param stream_id
     */
    public void removeAsStreamPointSuccess(String stream_id)
    {
        synchronized (this)
        {
            if (pointRequestBean.size() > 0)
            {
                String homeworkId = getHomeWorkId();
                // Matching by stream id is done inside PointRequestBean; the homework id is
                // captured before it for the same reason as in removeOnSuccess.
                pointRequestBean.removeAsStreamPointSuccess(stream_id);
                saveData(homeworkId);
                req_count = 0;
            }
        }
    }

    /**
     * 从队列中删除,要求一定要删除
     *
     * @param wovpath
     */
    public void remove(String wovpath)
    {
        synchronized (this)
        {
            String homeworkId = getHomeWorkId();
            // Both queues are touched only when wovpath is given. The save always runs.
            if (!StringUtils.strEmpty(wovpath))
            {
                FileLogUtils.i(LOG_TAG, "remove: pointRequestBean.wovpath = " + wovpath);
                // The item is dropped from whichever queue holds it, and no failure is reported to
                // SetPointInfoManager.
                pointRequestBean.removePointRequestBeanByWovpath(wovpath);
                errorPointRequestBean.removePointRequestBeanByWovpath(wovpath);
                req_count = 0;
            }
            saveData(homeworkId);
        }
    }

    /**
     * getPoint clears this flag whenever the pending queue ends up empty or goes offline.
     */
    public void initNot_record_not_point()
    {
        record_not_point = 0;
    }

    public void setRecord_not_point()
    {
        record_not_point = 1;
    }

    public boolean isNot_record_not_point()
    {
        FileLogUtils.i(LOG_TAG, "[record_not_point = " + record_not_point + " ,mConvertRecordCount = " + mConvertRecordCount + "]");
        // True only when the last recognition gave a result (flag 0) and no recording still awaits
        // speech-to-text conversion; flag 0 with one conversion pending gives false.
        if (record_not_point == 0 && mConvertRecordCount == 0)
        {
            return true;
        }
        return false;
    }

    public void addConvertAnswer()
    {
        // Each call must be matched by a finshedConvertAnswer call; init resets the count to 0.
        mConvertRecordCount++;
    }

    public void finshedConvertAnswer()
    {
        mConvertRecordCount--;
        // Clamped at 0 so an unmatched finish call cannot leave a negative count, which would keep
        // isNot_record_not_point false.
        if(mConvertRecordCount <= 0)
        {
            mConvertRecordCount = 0;
        }
    }

    public int getCurrConvertAnswer()
    {
        return mConvertRecordCount;
    }

    /**
     * 提交批改失败后，从正常队列中移除当前的批改结果，放到错误队列中
     *
     * @param wovpath
     */
    public void removeOnFailure(String wovpath)
    {
        FileLogUtils.i(LOG_TAG, "removeOnFailure.wovpath = " + wovpath);
        synchronized (this)
        {
            if(pointRequestBean.size() > 0)
            {
                if(wovpath != null && wovpath.length() > 0)
                {
                    // The head is stopped even when the wovpath item is a different entry; in that
                    // case the head stays in the pending queue, stopped.
                    pointRequestBean.getPointRequestBeanByIndex(0).stopPoint();//先停第一个批改
                    // If no item has this wovpath nothing is moved, yet req_count is still reset
                    // and the queues are saved.
                    PointRequestBean pointRequestBean_temp = pointRequestBean.getPointRequestBeanByWovpath(wovpath);
                    if(pointRequestBean_temp != null)
                    {
                        // The failure is reported to SetPointInfoManager by set, entity and order
                        // id, with the order passed as a string.
                        errorPointRequestBean.addPointRequestBean(pointRequestBean_temp);
                        pointRequestBean.removePointRequestBeanByWovpath(wovpath);
                        //批改失败数量统计
                        SetPointInfoManager.getInstance().setFilePointFailed(pointRequestBean_temp.getSetId()
                                ,pointRequestBean_temp.getEntityId()
                                ,"" + pointRequestBean_temp.getOrderId());
                    }
                }
                else
                {
                    PointRequestBean pointRequestBean_temp = pointRequestBean.getPointRequestBeanByIndex(0);
                    if(pointRequestBean_temp != null)
                    {
                        pointRequestBean_temp.stopPoint();
                        errorPointRequestBean.addPointRequestBean(pointRequestBean_temp);
                        pointRequestBean.removePointRequestBeanByIndex(0);
                        //批改失败数量统计
                        SetPointInfoManager.getInstance().setFilePointFailed(pointRequestBean_temp.getSetId()
                                ,pointRequestBean_temp.getEntityId()
                                ,"" + pointRequestBean_temp.getOrderId());
                    }
                }
                // Reset only when the pending queue was non-empty; the save below runs in both
                // cases.
                req_count = 0;
            }
            saveData(getHomeWorkId());
        }
    }

    /**
     * 从失败队列中删除失败项
     *
     * @param setid
     */
    public void removeFailure(String setid, String entityid, String order)
    {
        FileLogUtils.i(LOG_TAG, "removeFailure.setid = " + setid + ", entityid = " + entityid + ", order = " + order);
        synchronized (errorPointRequestBean)
        {
            int size = errorPointRequestBean.size();

            for (int i = 0; i < size; i++)
            {
                PointRequestBean pointRequestBean_temp = errorPointRequestBean.getPointRequestBeanByIndex(i);

                String set_id = pointRequestBean_temp.getSetId();
                String entity_id = pointRequestBean_temp.getEntityId();
                // The order is compared as text, so an order id of 3 matches the string "3".
                String order_id = pointRequestBean_temp.getOrderId() + "";

                if (set_id.equals(setid) && entity_id.equals(entityid) && order_id.equals(order))
                {
                    // Only the first item whose set, entity and order all match is removed.
                    errorPointRequestBean.removePointRequestBeanByIndex(i);
                    break;
                }
            }
            saveData(getHomeWorkId());
        }
    }

    /**
     * 获取提交的批改数据
     *
     * @param wovpath
     * @return
     */
    public PointRequestBean getPointRequestBeanOnSuccess(String wovpath)
    {
        synchronized (pointRequestBean)
        {
            // Looks only in the pending queue; failed items are never returned here.
            return pointRequestBean.getPointRequestBeanByWovpath(wovpath);
        }
    }

    public boolean isHomeWork()
    {
        // Returns false only when both queues are non-empty and both heads have an empty homework
        // id; a null or empty queue counts as homework.
        if(hasHomeWork(errorPointRequestBean))
        {
            return true;
        }

        if(hasHomeWork(pointRequestBean))
        {
            return true;
        }
        return false;
    }

    public boolean hasHomeWork(PointRequestBean pointRequestBean_h)
    {

        // Only the head is checked; a null or empty queue returns true.
        if(pointRequestBean_h != null && pointRequestBean_h.size() > 0)
        {
            FileLogUtils.i(LOG_TAG, "hasHomeWork : homeworkId = " + pointRequestBean_h.getPointRequestBeanByIndex(0).getHomeworkId());
            if (StringUtils.strEmpty(pointRequestBean_h.getPointRequestBeanByIndex(0).getHomeworkId()))
            {
                return false;
            }
        }
        return true;
    }

    public String getHomeWorkId()
    {

        // Pending head first, then failed head, else an empty string; saveData keys are built from
        // this value, so the empty result maps to the bare prefix keys.
        if(pointRequestBean != null && pointRequestBean.size() > 0)
        {
            return pointRequestBean.getPointRequestBeanByIndex(0).getHomeworkId();
        }
        else if(errorPointRequestBean != null && errorPointRequestBean.size() > 0)
        {
            return errorPointRequestBean.getPointRequestBeanByIndex(0).getHomeworkId();
        }

        return "";
    }

    /**
     * 检查该试卷是否有批改失败的批改项
     *
     * @param paper_id
     * @return
     */
    public boolean isPointFailedByPaperId(String paper_id)
    {
        FileLogUtils.i(LOG_TAG, "isPointFailedByPaperId : paperid = " + paper_id);
        synchronized (errorPointRequestBean)
        {
            if (errorPointRequestBean == null)
            {
                FileLogUtils.i(LOG_TAG, "isPointFailedByPaperId : errorPointRequestBean == null");
                errorPointRequestBean = new PointRequestBean();
            }
            // Null entries and entries without a set id are skipped; the first match returns true.
            int size = errorPointRequestBean.size();
            for (int i = 0; i < size; i++)
            {
                PointRequestBean pointRequestBean = errorPointRequestBean.getPointRequestBeanByIndex(i);

                if (pointRequestBean != null)
                {
                    String set_id = pointRequestBean.getSetId();
                    if (set_id != null && set_id.equals(paper_id))
                    {
                        FileLogUtils.i(LOG_TAG, "isPointFailedByPaperId : return true");
                        return true;
                    }
                }
            }

            FileLogUtils.i(LOG_TAG, "isPointFailedByPaperId : return false");
            return false;
        }
    }

    public int size()
    {
        synchronized (pointRequestBean)
        {
            return pointRequestBean.size();
        }
    }

    public int sizeOfError()
    {
        synchronized (errorPointRequestBean)
        {
            return errorPointRequestBean.size();
        }
    }

    public boolean hasWaitPoint()
    {
        synchronized (pointRequestBean)
        {
            if (pointRequestBean.size() > 0)
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasWaitPointByPaperId(String paper_id)
    {
        synchronized (this)
        {
            // Only the pending queue is scanned; failed items of the same set do not count.
            int size = pointRequestBean.size();

            boolean status = false;

            for (int i = 0; i < size; i++)
            {
                PointRequestBean pointRequestBean_temp = pointRequestBean.getPointRequestBeanByIndex(i);
                String set_id = pointRequestBean_temp.getSetId();

                if (set_id.equals(paper_id))
                {
                    status = true;
                    break;
                }
            }

            return status;

        }
    }

    private void saveData(String homeworkId)
    {
        synchronized (pointRequestBean)
        {
            // Each queue goes under its own prefix followed by the homework id, so a different id
            // writes a separate cache entry and leaves the earlier one in place.
            ETSCache.getDataCache().put("key_pointRequestBean" + homeworkId, JsonUtils.toJson(pointRequestBean));
        }
        synchronized (errorPointRequestBean)
        {
            ETSCache.getDataCache().put("key_errorPointRequestBean" + homeworkId, JsonUtils.toJson(errorPointRequestBean));
        }
    }

    private void initPointRequestBeanData(String homeworkId)
    {
        // The lock is taken on the queue object held before loading; the field is then replaced by
        // the deserialized queue.
        synchronized (pointRequestBean)
        {
            try
            {
                // A null homework id reads the bare prefix key, the same key clear writes.
                String strData = ETSCache.getDataCache().getAsString("key_pointRequestBean" + (homeworkId == null ? "" : homeworkId));
                if (strData != null)
                {
                    pointRequestBean = (PointRequestBean) JsonUtils.fromJson(strData, PointRequestBean.class);
                }

                // With no stored string the cleared queue is kept; a null from the deserializer is
                // replaced by an empty queue.
                if(pointRequestBean == null)
                {
                    pointRequestBean = new PointRequestBean();
                }
                FileLogUtils.i(LOG_TAG, "initPointRequestBeanData: wovpath = " + pointRequestBean.getWovpath());
            }
            catch (Exception e)
            {
                // On an exception the stack trace is printed and the field keeps whatever it held
                // before the failing step.
                e.printStackTrace();
            }
        }
    }

    private void initErrorPointRequestBean(String homeworkId)
    {
        synchronized (errorPointRequestBean)
        {
            try
            {
                String strData = ETSCache.getDataCache().getAsString("key_errorPointRequestBean" + (homeworkId == null ? "" : homeworkId));
                if (strData != null)
                {
                    errorPointRequestBean = (PointRequestBean) JsonUtils.fromJson(strData, PointRequestBean.class);
                }

                if(errorPointRequestBean == null)
                {
                    errorPointRequestBean = new PointRequestBean();
                }

                // Walks from the last index down so removing index i leaves lower indices
                // unchanged; pending [A, B, C] is appended to the failed queue as C, B, A, and the
                // pending queue ends empty.
                for (int i = pointRequestBean.size() - 1; i >= 0; i--)
                {
                    FileLogUtils.i(LOG_TAG, "initErrorPointRequestBean: wovpath = " + pointRequestBean.getPointRequestBeanByIndex(i).getWovpath());
                    errorPointRequestBean.addPointRequestBean(pointRequestBean.getPointRequestBeanByIndex(i));
                    pointRequestBean.removePointRequestBeanByIndex(i);
                }

                //批改失败数量统计
                int size = errorPointRequestBean.size();
                for (int i = 0; i < size; i++) {
                    PointRequestBean failPointReqBean = errorPointRequestBean.getPointRequestBeanByIndex(i);
                    SetPointInfoManager.getInstance().setFilePointFailed(failPointReqBean.getSetId()
                            ,failPointReqBean.getEntityId()
                            ,"" + failPointReqBean.getOrderId());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
