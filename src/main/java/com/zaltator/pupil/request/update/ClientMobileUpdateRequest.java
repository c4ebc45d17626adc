/*
 * Asks the server about a mobile client update by posting the current client version and a fixed
 * os type; the reply is parsed into UpdateRes.
 */
package com.zaltator.pupil.request.update;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class ClientMobileUpdateRequest extends BaseRequest<UpdateRes> {

    public ClientMobileUpdateRequest(Context _context) {
        super(_context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/client/mobile-update";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("client_version", client_version);
        // os_type is always the fixed string "2"; only client_version comes from the caller.
        addParams("os_type", "2");
    }

    /**
     * Read when the params are built, so setClient_version must be called first or null is sent.
     */
    private String client_version;
    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

}
