/*
 * Opens the device list for a freshly logged-in account and compares its rows with the devices the
 * server recorded for that account. It then checks the tip about the device limit.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUseDeviceActTest {

    /** Job: the devices the account logged in from (user/device), and how many it may use. */
    @Test
    public void listsTheDevicesOfTheAccount() {
        Accounts.Account a = MePupil.logIn();
        CommonUseDeviceAct act = Robolectric.buildActivity(CommonUseDeviceAct.class).setup().get();
        LinearLayout rows = act.findViewById(R.id.layout_device);
        Await.until("the device rows", () -> rows.getChildCount() > 0);
        // The one log-in made one device entry on the server, so exactly one row is expected.
        assertEquals(1, a.devices.size());
        assertEquals(1, rows.getChildCount());
        assertEquals("Android", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_device_type)).getText().toString());
        String name = a.devices.values().iterator().next();
        // The row may shorten a long name with "...", so once that is removed, the shown text must
        // be a prefix of the stored name.
        assertTrue(name.startsWith(((TextView) rows.getChildAt(0).findViewById(R.id.tv_device_name)).getText()
                .toString().replace("...", "")));
        assertTrue(((TextView) act.findViewById(R.id.tv_commonuse_device_num_tip)).getText().toString()
                .contains("最多限制在3台"));
    }
}
