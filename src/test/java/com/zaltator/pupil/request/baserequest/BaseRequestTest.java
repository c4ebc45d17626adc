/*
 * Sends real requests to StandInServer and checks how BaseRequest routes each answer. Outcome
 * records whichever callback runs and whether it ran on the main looper. request() builds an
 * anonymous BaseRequest for any path with one keyword param. send() attaches an Outcome, posts the
 * request, waits for a callback and asserts that it arrived on the main thread. The cases cover
 * success, a server-side error code, an HTTP 404 and no active network.
 */
package com.zaltator.pupil.request.baserequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zaltator.pupil.model.bean.SystemConfigBean;
import com.zaltator.pupil.request.system.SystemConfigRequest;
import com.zaltator.pupil.testing.Await;
import com.zaltator.standin.StandInServer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The envelope {code,msg,data}: code "0" hands data to onSuccess, anything else goes to onError. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {
    private Context context;

    /** What a request answered, and on which thread. */
    private static class Outcome<T extends com.zaltator.pupil.model.BaseRespone> extends UIDataListener<T> {
        boolean done;
        T data;
        String code;
        String msg;
        String dataJson;
        boolean onMainThread;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            finish();
        }

        @Override
        public void onError(String errorCode, String errorMessage, String dataJson) {
            this.code = errorCode;
            this.msg = errorMessage;
            this.dataJson = dataJson;
            finish();
        }

        private void finish() {
            // Comparing loopers is how the main thread is detected, and both onError and onSuccess
            // record it.
            onMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
            // done is set last, after the other fields, because Await stops as soon as it sees
            // done.
            done = true;
        }
    }

    /** A request to any path with one param. */
    private BaseRequest<SystemConfigBean> request(final String path, final String keyword) {
        return new BaseRequest<SystemConfigBean>(context) {
            @Override
            protected String setRequestPath() {
                return path;
            }

            @Override
            protected void setParams() throws JSONException {
                // The value goes to the server unchanged; "not a list" is not a JSON array, so the
                // config path refuses it.
                addParams("keyword", keyword);
            }
        };
    }

    private static <T extends com.zaltator.pupil.model.BaseRespone> Outcome<T> send(BaseRequest<T> request) {
        Outcome<T> outcome = new Outcome<>();
        request.setUiDataListener(outcome);
        request.sendPostRequest();
        Await.until("the answer", () -> outcome.done);
        // Every path, success or error, must reach the listener on the main thread.
        assertEquals(true, outcome.onMainThread);
        return outcome;
    }

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void codeZeroHandsTheParsedDataToOnSuccess() {
        Outcome<SystemConfigBean> outcome = send(new SystemConfigRequest(context));
        // A null code shows that onError never ran.
        assertNull(outcome.code);
        assertEquals("400-000-0000", outcome.data.getCustomerServicePhone());
        assertEquals("0", outcome.data.getMobilePrivacyVersion());
        assertEquals("ok", outcome.data.getMsg());
    }

    @Test
    public void otherCodesAndFailuresGoToOnError() {
        // the server's own code and message
        Outcome<SystemConfigBean> refused = send(request("ets-pri/system/config", "not a list"));
        assertEquals("50003", refused.code);
        assertEquals("keyword 不是 JSON 数组", refused.msg);
        // The envelope's data field is handed to onError as raw JSON text.
        assertEquals("{}", refused.dataJson);

        // no such path: the server answers HTTP 404, the local server-error code
        Outcome<SystemConfigBean> missing = send(request("ets-pri/no/such/path", "[]"));
        assertEquals("170001", missing.code);

        // no network: the local network code, nothing is sent
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric resets shadows for each test, so the missing network lasts only for this
        // test; the two requests above had already finished.
        shadowOf(cm).setActiveNetworkInfo(null);
        Outcome<SystemConfigBean> offline = send(new SystemConfigRequest(context));
        // Both the code and the user-facing message come from the app, not from the server.
        assertEquals("170004", offline.code);
        assertEquals("网络连接异常[007]", offline.msg);
    }
}
