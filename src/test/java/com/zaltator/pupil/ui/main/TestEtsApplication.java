package com.zaltator.pupil.ui.main;

import com.zaltator.pupil.utils.DialogUtils;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of EtsApplication (its "Test" name): every test starts from a new
 * install. DialogUtils keeps one dialog per slot in static fields and drops a new one while the old
 * still counts as showing; the screens of an earlier test are never destroyed, so its slots are
 * emptied here before the next test starts.
 */
public class TestEtsApplication extends EtsApplication {
    @Override
    public void onCreate() {
        try {
            for (String slot : new String[] {"mDialog", "mVerticalDialog", "mMessageDialog"}) {
                Field field = DialogUtils.class.getDeclaredField(slot);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DialogUtils.isShowUrgentDialog = false;
        super.onCreate();
    }
}
