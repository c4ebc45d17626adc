/*
 * Signs a user in from a ticket carried in the launching intent's data URI. onCreate first parses
 * the ticket with initIntent. If a user is already logged in or no ticket is found, it launches
 * the splash screen through awakenSecondaryApp and closes; otherwise it shows the loading view and
 * posts the ticket in initData. A successful response stores the login info globally, reports a
 * login event, downloads the avatar and opens the main screen. Four error codes that come with a
 * phone in the error data route to SafetyTipActivity instead, and every other failure shows the
 * message and closes.
 */
package com.zaltator.pupil.ui.loginregister;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.zaltator.pupil.R;
import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.UserLoginTicketRequest;
import com.zaltator.pupil.request.report.LogCollectorReportRequest;
import com.zaltator.pupil.ui.main.BaseSimpleAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTicketAct extends BaseSimpleAct {

    /**
     * Ticket value taken from the data URI; stays null when the URI has no query or no ticket
     * pair, which onCreate treats as having no ticket.
     */
    private String mTicketStr;
    private String mDataStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_login_ticket);
        initIntent();
        boolean userLogined = EtsApplication.userInfo.isLogined();
        FileLogUtils.i(LOG_TAG, "onCreate isLogin = " + userLogined + " ," +
                " hasTicket = " + !StringUtils.strEmpty(mTicketStr));
        if (userLogined || StringUtils.strEmpty(mTicketStr)) {
            awakenSecondaryApp();
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        try {
            mDataStr = intent.getDataString();
            if (null != mDataStr) {
                String parms = "";
                int nOffset = mDataStr.lastIndexOf("?");
                if (nOffset >= 0) {
                    parms = mDataStr.substring(nOffset + 1);
                } else {
                    return;
                }
                String strTickets[] = parms.split("&");
                // The first pair containing "ticket=" wins and the loop returns at once; later
                // pairs are not examined.
                for (String tickets : strTickets) {
                    int ticketOffset = tickets.indexOf("ticket=");
                    if (ticketOffset >= 0) {
                        mTicketStr = tickets.substring(ticketOffset + "ticket=".length());
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        initDuckLoadView();
    }

    private void initData() {
        showDuckLoadView();
        UserLoginTicketRequest request = new UserLoginTicketRequest(LoginTicketAct.this);
        request.setTicket(mTicketStr);
        request.setUiDataListener(new UIDataListener<UserInfoRes>() {
            @Override
            public void onSuccess(UserInfoRes data) {
                // Stores the phone taken from the response rather than any locally entered value.
                EtsApplication.userInfo.setUserLoginInfo(data, data.getRawPhone());
                LogCollectorReportRequest mLogCollectorReportRequest = LogCollectorReportRequest.init();
                mLogCollectorReportRequest.setType("login");
                mLogCollectorReportRequest.sendReport();
                EtsUtils.downloadAvatar(data.getCover());
                startMainActivity();
            }

            @Override
            public void onError(String errorCode, String msg, String data) {
                String rawphone = "";
                try {
                    // If data cannot be parsed, the exception is only printed and rawphone stays
                    // empty, so the error falls through to the toast below.
                    JSONObject dataJson = new JSONObject(data);
                    if (dataJson.has("raw_phone"))
                        rawphone = dataJson.getString("raw_phone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringUtils.strEmpty(rawphone)) {
                    //设备不安全
                    int safeType = -1;
                    // Maps four codes to safety types: 30008 to 1, 30011 to 2, 30010 to 3, 30014
                    // to 4; any other code leaves -1 and also falls through to the toast.
                    if (TextUtils.equals("30008", errorCode)) {
                        safeType = 1;
                    } else if (TextUtils.equals("30014", errorCode)) {
                        safeType = 4;
                    } else if (TextUtils.equals("30010", errorCode)) {
                        safeType = 3;
                    } else if (TextUtils.equals("30011", errorCode)) {
                        safeType = 2;
                    }
                    if (safeType > 0) {
                        // Keeps the returned phone in the shared user info and clears the temp
                        // password before leaving for the safety screen.
                        EtsApplication.userInfo.setPhone(rawphone);
                        EtsApplication.userInfo.setTempPassword("");
                        startSafetyTipAct(safeType);
                        return;
                    }
                }
                UIUtils.showShortToast(msg);
                finish();
            }
        });
        request.sendPostRequest();
    }

    private void startMainActivity() {
        Intent intentMain = EtsUtils.getStartIntent(this);
        startActivity(intentMain);
        finish();
    }

    private void startSafetyTipAct(int safetype) {
        Intent intent = new Intent(this, SafetyTipActivity.class);
        intent.putExtra("safety_device_type", safetype);
        // Forwards the same ticket that failed here, together with the chosen safety type.
        intent.putExtra("key_safety_ticket", mTicketStr);
        startActivity(intent);
        finish();
    }

    /**
     * Starts the splash activity by explicit component in a new task; any failure to start it is
     * only logged, and onCreate still finishes afterwards.
     */
    public void awakenSecondaryApp() {
        FileLogUtils.i(LOG_TAG, "awakenSecondaryApp");
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.zaltator.pupil",
                    "com.zaltator.pupil.ui.main.SplashScreenActivity");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "awakenSecondaryApp Exception");
        }
    }
}
