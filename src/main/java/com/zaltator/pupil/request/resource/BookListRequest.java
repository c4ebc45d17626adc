/*
 * Request to ets-pri/book/list, typed for BookListRes, whose only parameter resource_id comes from
 * EtsUtils.getResCurrId when parameters are built; no token is added.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.EtsUtils;

import org.json.JSONException;

public class BookListRequest extends BaseRequest<BookListRes> {

    public BookListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/book/list";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("resource_id", EtsUtils.getResCurrId());
    }
}
