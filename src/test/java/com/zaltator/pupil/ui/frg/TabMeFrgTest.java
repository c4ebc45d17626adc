/*
 * Robolectric tests of the me tab of MainTabAct. MePupil.logIn creates the account, and meTab
 * switches to the tab and lets it settle. The first test edits the account's info, sets the
 * refresh flag and runs pause then resume, so the card shows the new level and member state. The
 * second drains the intents started by the screen on its own, then taps rows and checks each
 * intent. It also adds the secondary app to the shadow PackageManager so that its row's target
 * changes. closeDialogs runs after each test.
 */
package com.zaltator.pupil.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.ui.me.MePupil;
import com.zaltator.pupil.ui.me.PreSetupAct;
import com.zaltator.pupil.ui.me.UserFeedbackAct;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.VersionUtils;
import com.zaltator.standin.Accounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TabMeFrgTest {

    /** The main screen's own dialogs (DialogUtils keeps them in static slots) must not outlive the test. */
    @After
    public void closeDialogs() {
        // Dismisses every dialog Robolectric recorded as shown, so none carry over into a later
        // test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    /**
     * Selects the tab by tag, then idles 200 ms so its views are ready before the caller reads
     * them.
     */
    private static MainTabAct meTab(ActivityController<MainTabAct> c) {
        ((TabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabAct.TAB_ME);
        Await.idleFor(200);
        return c.get();
    }

    /** Job: the me tab shows the card: name, level, member state; a change on the server shows on return. */
    @Test
    public void cardShowsWhatTheServerHolds() {
        // The returned account is kept because the test later changes its info directly to
        // simulate a change on the server.
        Accounts.Account a = MePupil.logIn("name", "小红", "level", "5");
        ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class).setup();
        MainTabAct act = meTab(c);
        TextView name = act.findViewById(R.id.tv_username);
        TextView state = act.findViewById(R.id.tv_member_state);
        Await.until("the card", () -> "小红".equals(name.getText().toString()));
        assertEquals("Lv5", ((TextView) act.findViewById(R.id.tv_level)).getText().toString());
        // With the initial info, the member state reads "未升级".
        assertEquals("未升级", state.getText().toString());

        // Both properties change inside one block locked on the account, so they are applied
        // together before the refresh.
        synchronized (a) {
            a.info.addProperty("vip", 2);
            a.info.addProperty("level", 6);
        }
        // The flag is set before each pause and resume pair, and the test then waits for text that
        // only a fresh user/info load could give.
        EtsUtils.setMeTabFlushFlag(true);
        c.pause().resume();
        // vip 2 is expected to show "已过期", and level 6 "Lv6".
        Await.until("the card from user/info", () -> "已过期".equals(state.getText().toString()));
        assertEquals("Lv6", ((TextView) act.findViewById(R.id.tv_level)).getText().toString());

        // a member (set here, by the test alone) whose card runs out within the config's 7 days
        synchronized (a) {
            a.info.addProperty("vip", 1);
            a.info.addProperty("vip_expire_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(new Date(System.currentTimeMillis() + 3 * 86400000L + 3600000L)));
        }
        EtsUtils.setMeTabFlushFlag(true);
        c.pause().resume();
        Await.until("the days left", () -> state.getText().toString().matches("还有\\d天到期"));
    }

    /** Job: the secondary app's row opens the app where it is installed, else the market; the other rows their screens. */
    @Test
    public void rowsOpenTheirScreens() {
        MePupil.logIn();
        MainTabAct act = meTab(Robolectric.buildActivity(MainTabAct.class).setup());
        // Empties the queue of activities the main screen started by itself, so each later
        // getNextStartedActivity returns only the intent from a tap.
        while (shadowOf(act).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        MePupil.tap(act.findViewById(R.id.layout_suggestions));
        assertEquals(UserFeedbackAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        MePupil.tap(act.findViewById(R.id.layout_setting));
        assertEquals(PreSetupAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // With the secondary package not yet installed, the tap yields a market intent whose data
        // names the package.
        MePupil.tap(act.findViewById(R.id.layout_ets_secondary));
        Intent market = shadowOf(act).getNextStartedActivity();
        assertEquals("market://details?id=" + VersionUtils.ETS_SECONDARY_PACKAGE, market.getDataString());

        String pkg = VersionUtils.ETS_SECONDARY_PACKAGE;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installs the package in the shadow PackageManager; the launcher entry below is what
        // makes its main activity resolvable.
        shadowOf(act.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".MainActivity";
        // Registers the launcher activity for a MAIN and LAUNCHER intent limited to the package,
        // so a lookup for it finds pkg.MainActivity.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        MePupil.tap(act.findViewById(R.id.layout_ets_secondary));
        // Once the app resolves, the same row starts its MainActivity instead of the market.
        assertEquals(pkg + ".MainActivity", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
