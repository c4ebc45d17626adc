package com.zaltator.pupil.ui.main;

import android.os.Environment;

import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.utils.DialogUtils;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of EtsApplication (its "Test" name): every test starts from a new
 * install. DialogUtils keeps one dialog per slot in static fields and drops a new one while the old
 * still counts as showing; the screens of an earlier test are never destroyed, so its slots are
 * emptied here before the next test starts, and the double-tap guard's last tap is forgotten (each test
 * has a new clock, on which an earlier test's tap may lie ahead). The SD card is mounted, as on a phone, so the app's files
 * go to Robolectric's own folders rather than the machine's /system.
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
        OnViolentLisenter.mLastClickTimeStamp = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
