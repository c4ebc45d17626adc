/*
 * Tests the region picker, where provinces form the groups of an expandable list and child 0 of
 * each group holds a grid of its cities. Picking a city enables confirm, whose dialog names the
 * city. Accepting saves the city and province on the account and in the app's user info, then
 * starts MainTabAct asking for the learn tab. A region the server has no resources for is refused
 * in a second dialog, and nothing is saved.
 */
package com.zaltator.pupil.ui.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.LearnFixtures;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EcardRecommendResActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    @Test
    public void aPickedCityIsSavedAndTheAppOpensOnTheLearnTab() {
        Accounts.Account pupil = LearnFixtures.newPupil(false);
        EcardRecommendResAct act = Robolectric.buildActivity(EcardRecommendResAct.class).setup().get();
        ExpandableListView list = act.findViewById(R.id.expandablelv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(31, adapter.getGroupCount());
        int guangdong = indexOf(adapter, "广东省");

        // Tapping the province label of a group view built from the adapter expands that group in
        // the list.
        LearnFixtures.tap(adapter.getGroupView(guangdong, false, null, list).findViewById(R.id.tv_province));
        assertTrue(list.isGroupExpanded(guangdong));
        // Child 0 of the expanded group is built through the adapter, its grid's adapter gives the
        // city cells, and cell 0 is the one tapped.
        GridView cities = adapter.getChildView(guangdong, 0, true, null, list).findViewById(R.id.gridview);
        TextView guangzhou = cities.getAdapter().getView(0, null, cities).findViewById(R.id.tv_city);
        assertEquals("广州市", guangzhou.getText().toString());
        LearnFixtures.tap(guangzhou);
        TextView confirm = act.findViewById(R.id.tv_confirm);
        assertTrue(confirm.isEnabled());

        LearnFixtures.tap(confirm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("广州市"));
        // OK in the confirmation dialog sends the choice, and the wait covers the asynchronous
        // save before the activity finishes.
        LearnFixtures.tap(dialog.findViewById(R.id.btn_ok));
        Await.until("the main screen", act::isFinishing);

        Intent main = shadowOf(act).getNextStartedActivity();
        assertEquals(MainTabAct.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("key_go_tab_learn", false));
        assertEquals("广州市", EtsApplication.userInfo.getUserCityName());
        // The account on the server now carries the ids of the picked city and its province.
        assertEquals("440100", pupil.info.get("city_id").getAsString());
        assertEquals("440000", pupil.info.get("province_id").getAsString());

        MainTabAct tabs = Robolectric.buildActivity(MainTabAct.class, main).setup().get();
        Await.until("the learn tab", () -> ((TextView) tabs.findViewById(R.id.tv_member_level)).length() > 0);
        // No further screen is started when the main screen opens on the learn tab with a region
        // saved.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void aRegionWithoutResourcesIsRefusedInADialog() {
        Accounts.Account pupil = LearnFixtures.newPupil(false);
        EcardRecommendResAct act = Robolectric.buildActivity(EcardRecommendResAct.class).setup().get();
        ExpandableListView list = act.findViewById(R.id.expandablelv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int hebei = indexOf(adapter, "河北省");
        // The Hebei group is never expanded: its child view is built straight from the adapter,
        // which is enough to tap a city.
        GridView cities = adapter.getChildView(hebei, 0, true, null, list).findViewById(R.id.gridview);
        LearnFixtures.tap(cities.getAdapter().getView(0, null, cities).findViewById(R.id.tv_city));
        LearnFixtures.tap(act.findViewById(R.id.tv_confirm));
        LearnFixtures.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));

        // Until the refusal shows, the latest dialog is the confirmation one, which has no
        // dl_tv_message view, so that view's presence marks the new dialog.
        Await.until("the refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dl_tv_message) != null);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("该地区暂未开通学习资源", ((TextView) refusal.findViewById(R.id.dl_tv_message)).getText().toString());
        refusal.dismiss();
        assertFalse(act.isFinishing());
        // No city id reached the account, so the refused region was not saved.
        assertFalse(pupil.info.has("city_id"));
    }

    /**
     * Finds a province group by its ProvinceItem name, and throwing AssertionError makes a missing
     * province fail the test with its name.
     */
    private static int indexOf(ExpandableListAdapter adapter, String province) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (province.equals(((com.zaltator.pupil.model.wheel.ProvinceItem) adapter.getGroup(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + province);
    }
}
