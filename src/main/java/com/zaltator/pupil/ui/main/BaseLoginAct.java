/*
 * Finishes the activity when a ClosePreLoginEvent reaches its main-thread handler, logging the
 * event first.
 */
package com.zaltator.pupil.ui.main;

import com.zaltator.pupil.model.event.ClosePreLoginEvent;
import com.zaltator.pupil.utils.FileLogUtils;

public class BaseLoginAct extends BaseActivity {

    public void onEventMainThread(ClosePreLoginEvent event) {

        FileLogUtils.i(LOG_TAG, "ClosePreLoginEvent");

        finish();
    }
}
