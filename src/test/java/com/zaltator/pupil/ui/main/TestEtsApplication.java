package com.zaltator.pupil.ui.main;

import com.zaltator.pupil.utils.SysSharePrefUtils;

/**
 * Robolectric starts this in place of EtsApplication (its "Test" name): every test starts from a new
 * install. The app keeps its preferences in a static helper made by the first Application of the JVM,
 * which a new Application does not replace, so what one test wrote is cleared before the next starts.
 */
public class TestEtsApplication extends EtsApplication {
    @Override
    public void onCreate() {
        if (getContext() != null) {
            SysSharePrefUtils.clear();
        }
        super.onCreate();
    }
}
