/*
 * Records whether each question's scoring last succeeded or failed, in a static map whose keys
 * join set id, entity id and order with underscores. Success and failure reports are reconciled:
 * when a question is marked both ways, its stored failure is removed through PointRequestHelper.
 */
package com.zaltator.pupil.request.point;

import com.zaltator.pupil.utils.FileLogUtils;

import java.util.HashMap;
import java.util.Map;

public class SetPointInfoManager {
    private static final String LOG_TAG = "SetPointInfoManager";

    private static SetPointInfoManager _instance = null;

    public static SetPointInfoManager getInstance() {
        if (_instance == null) {
            _instance = new SetPointInfoManager();
        }
        return _instance;
    }

    //各题的批改状态：1为成功，0为失败
    private static Map<String, Integer> setPointStatus = new HashMap<String, Integer>();

    /**
     * Clears every recorded status; nothing else empties the map.
     */
    public void init() {
        if (setPointStatus == null) {
            setPointStatus = new HashMap<String, Integer>();
        }
        setPointStatus.clear();
    }

    public void setPointSuccess(String setid, String entity_order) {
        FileLogUtils.i(LOG_TAG, "setPointSuccess : setid = " + setid + ", entity_order = " + entity_order);

        //根据entity_order拆分关卡号和题号
        String entity_id = "";
        String order = "";

        // entity_order must hold exactly one underscore. "12_3" gives entity 12 and order 3, while
        // "12" or "1_2_3" leave both empty, which yields a key like "5__".
        String[] ids = entity_order.split("_");
        if (ids.length == 2) {
            entity_id = ids[0];
            order = ids[1];
        }
        // The parts are joined with "_": setid "5", entity "12", order "3" gives key "5_12_3".
        String key = setid + "_" + entity_id + "_" + order;
        // A question that was reported failed and now succeeds has its failure record dropped
        // before its status becomes 1.
        if (setPointStatus.containsKey(key) && setPointStatus.get(key) == 0) {
            //该题已经提交批改信息批改失败，需要删除该题批改失败信息
            PointRequestHelper.getInstance().removeFailure(setid, entity_id, order);
        }
        setPointStatus.put(key, 1);
        FileLogUtils.i(LOG_TAG, "setPointSuccess : put 1 key = " + key);
    }

    /**
     * A failure after a success only removes the failure record and leaves the status at 1. A
     * first failure records 0, and a repeated failure changes nothing.
     */
    public void setFilePointFailed(String setid, String entityid, String order) {
        FileLogUtils.i(LOG_TAG, "setFilePointFailed : setid = " + setid + ", entityid = " + entityid + ", order = " + order);
        String key = setid + "_" + entityid + "_" + order;
        if (setPointStatus.containsKey(key) && setPointStatus.get(key) == 1) {
            //该题已经批改成功，需要删除该题批改失败信息
            PointRequestHelper.getInstance().removeFailure(setid, entityid, order);
        } else if (!(setPointStatus.containsKey(key) && setPointStatus.get(key) == 0)) {
            setPointStatus.put(key, 0);
            FileLogUtils.i(LOG_TAG, "setFilePointFailed : put 0 key = " + key);
        }
    }
}
