/*
 * Covers the region row of the profile screen in two cases. For an ordinary copied pupil, the
 * row's confirm dialog leads to ChangeRegionAct. That screen lists provinces, swaps the list for
 * the cities of the tapped province, and saves the tapped city to the server and the session; its
 * start button then opens the learn tab. For an account whose info has vip set to 1, the same taps
 * start no screen and show a refusal dialog instead.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.request.resource.AvailableAreaRes;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangeRegionActTest {

    /**
     * Taps OK on whichever dialog was shown last; both tests call it right after tapping the
     * region row.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        MePupil.tap(dialog.findViewById(R.id.btn_ok));
    }

    /**
     * Finds a row by the name it shows, whether the list holds provinces or cities at that moment.
     * Any item that is not a ProvinceBean is cast to CityBean. When no row matches, the test fails
     * with the missing name rather than going on with a wrong index.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String n = item instanceof AvailableAreaRes.ProvinceBean ? ((AvailableAreaRes.ProvinceBean) item).getName()
                    : ((AvailableAreaRes.ProvinceBean.CityBean) item).getName();
            if (name.equals(n)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Job: the region row → confirm → ChangeRegionAct lists the areas, saves the picked city (user/change-info). */
    @Test
    public void regionChangesOnTheServer() {
        Accounts.Account a = MePupil.logIn();
        DialogUtils.hidDlg();
        UpdateUserInfoAct info = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        MePupil.tap(info.findViewById(R.id.layout_set_region));
        confirm();
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ChangeRegionAct.class.getName(), open.getComponent().getClassName());

        ChangeRegionAct act = Robolectric.buildActivity(ChangeRegionAct.class, open).setup().get();
        ListView list = act.findViewById(R.id.lv_region);
        // The area list fills after a server answer, so the test waits until it holds three rows.
        Await.until("the areas", () -> list.getAdapter().getCount() == 3);
        assertEquals("北京市", ((TextView) act.findViewById(R.id.tv_cur_region)).getText().toString());
        list.performItemClick(null, indexOf(list, "广东省"), 0);
        // After the province is tapped, the adapter holds that province's cities, which also come
        // to three rows.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, indexOf(list, "深圳市"), 0);
        TextView done = act.findViewById(R.id.tv_change_success);
        Await.until("the saved region", () -> done.getText().toString().contains("深圳市"));
        // The city_id is read from the server's account record and not from the app, which shows
        // that the save reached the server.
        assertEquals("440300", a.info.get("city_id").getAsString());
        assertEquals("广东省", EtsApplication.userInfo.getUserProvinceName());

        MePupil.tap(act.findViewById(R.id.btn_start));
        Intent learn = shadowOf(act).getNextStartedActivity();
        assertEquals(MainTabAct.class.getName(), learn.getComponent().getClassName());
        // The start button asks MainTabAct for the learn tab through this extra.
        assertTrue(learn.getBooleanExtra("key_go_tab_learn", false));
        // A new log-in reloads the user info from the server, so the city name must come back from
        // there.
        TestSession.logIn(a.phone, TestSession.PASSWORD);
        assertEquals("深圳市", EtsApplication.userInfo.getUserCityName());
    }

    /** Rule: a member (not an inner account) is refused, with the service phone. */
    @Test
    public void memberMayNotChangeRegion() {
        // The extra pair sets vip to 1 in this account's info before it logs in.
        MePupil.logIn("vip", "1");
        DialogUtils.hidDlg();
        UpdateUserInfoAct info = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        MePupil.tap(info.findViewById(R.id.layout_set_region));
        confirm();
        // A fixed idle is used because the refusal starts nothing that could be awaited; the next
        // check then shows that no screen was opened.
        Await.idleFor(600);
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        Dialog refusal = ShadowDialog.getLatestDialog();
        TextView msg = refusal.findViewById(R.id.dl_tv_message);
        assertTrue(msg.getText().toString().contains("不能再修改地区"));
        // Dismissed so that the refusal dialog is not left showing after the test.
        refusal.dismiss();
    }
}
