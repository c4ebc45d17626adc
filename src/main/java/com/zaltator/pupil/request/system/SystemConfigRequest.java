/*
 * Fetches system configuration by posting a fixed list of config keys, plus the current user's
 * token when one exists. The reply is parsed into SystemConfigBean, and each key in the list names
 * an entry the app expects back.
 */
package com.zaltator.pupil.request.system;

import android.content.Context;

import com.zaltator.pupil.model.bean.SystemConfigBean;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 系统配置接口
 */
public class SystemConfigRequest extends BaseRequest<SystemConfigBean> {

    public SystemConfigRequest(Context _context) {
        super(_context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/system/config";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("keyword", getKeywordStr());
        // The token is added only when it is non-empty, so a logged-out user's query still goes
        // out with just the keyword list.
        if (!StringUtils.strEmpty(EtsApplication.userInfo.getToken())) {
            addParams("token", EtsApplication.userInfo.getToken());
        }

    }

    /**
     * 查询参数
     */
    private JSONArray getKeywordStr(){
        // Builds a new array on every call, so the keys sent are always exactly this list, in this
        // order.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("expire_days_remind");
        jsonArray.put("customer_service_phone");//客服电话

        //二级审核，隐私版本号
        jsonArray.put("mobile_privacy_version");

        //三级审核，教育政策
        jsonArray.put("mobile_edu_policy_control_android");

        //三级审核，投诉界面
        jsonArray.put("mobile_official_user_complain_android");

        //三级审核，实名流程
        //三级审核，防沉迷验证，弹窗
        jsonArray.put("mobile_edu_real_name_validate_android");
        // The real-name remind switch is queried together with the validate switch; both come
        // under the comments above.
        jsonArray.put("mobile_edu_real_name_remind_android");

        //三级审核，学校评论
        jsonArray.put("mobile_edu_comment_android");

        //更新提醒
        jsonArray.put("mobile_update_new_method");

        //防沉迷验证，文案
        jsonArray.put("edu_real_name_remind_text");

        // To read another config value, add its key here; the server is only asked for the keys
        // listed.
        return jsonArray;
    }

}
