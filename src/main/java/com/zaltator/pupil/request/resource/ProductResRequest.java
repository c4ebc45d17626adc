/*
 * Request to ets-pri/product/list for the products of one resource, typed for ProductListBean; set
 * resId through setResId or the public field before parameters are built.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.model.bean.ProductListBean;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class ProductResRequest extends BaseRequest<ProductListBean> {

    public int resId;
    public ProductResRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/product/list";
    }

    @Override
    protected void setParams() throws JSONException {
        // resId defaults to 0, so an unset id is sent as "0".
        addParams("resource_id", resId + "");
        addParams("token", EtsApplication.userInfo.getToken());
        // version is always sent as the fixed string "3".
        addParams("version", "3");
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
