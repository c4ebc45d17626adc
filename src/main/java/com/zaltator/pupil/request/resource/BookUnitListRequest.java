/*
 * Request to ets-pri/book/unit-list for the units of one book, typed for BookUnitListRes;
 * setBookId should be called before parameters are built.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.EtsUtils;

import org.json.JSONException;

public class BookUnitListRequest extends BaseRequest<BookUnitListRes> {
    private String bookId;
    public BookUnitListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/book/unit-list";
    }

    @Override
    protected void setParams() throws JSONException {
        // bookId is still null if setBookId was never called; resource_id here comes from
        // EtsUtils.getResourceId, not from getResCurrId as in BookListRequest.
        addParams("book_id", bookId);
        addParams("resource_id", EtsUtils.getResourceId());
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
