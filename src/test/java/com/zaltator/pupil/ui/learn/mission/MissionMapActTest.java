package com.zaltator.pupil.ui.learn.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.LearnFixtures;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileUtils;
import com.zaltator.pupil.widget.webview.MissionMapWebView;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MissionMapActTest {
    /**
     * Set by open and read by every helper; each test must call open first.
     */
    private MissionMapAct act;
    private MissionMapWebView web;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        LearnFixtures.newPupil(true);
    }

    @Test
    public void fetchesTheCommonPackageShowsTheSetsAndOpensExamThenResult() {
        open("1011");
        // With the common directory just deleted, the screen comes up showing its load-failure
        // layout instead of the map.
        View fail = act.findViewById(R.id.layout_duck_load_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());
        LearnFixtures.tap(fail);
        JsonArray map = awaitMap();
        // After the tap and the map load, a material file of the fetched package exists under the
        // common directory.
        assertTrue(new File(FileDirUtils.getCommonDir(), "material/good.mp3").isFile());
        assertEquals(5, map.size());
        // Before any set is done, set 0 carries status 4 and set 1 carries status 1. Finishing set
        // 0 below changes these values.
        assertEquals(4, status(map, 0));
        assertEquals(1, status(map, 1));

        // A set with status 1 starts nothing; it shows the str_map_tip1 message.
        tapSet(map, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_map_tip1), dialogMessage());
        tapSet(map, 0);
        Intent exam = shadowOf(act).getNextStartedActivity();
        assertEquals(MissionExamAct.class.getName(), exam.getComponent().getClassName());
        // The seed's first set of unit 1011 has the id 10111.
        assertEquals("10111", exam.getStringExtra("key_mission_set_id"));
        assertEquals(2, exam.getIntExtra("key_mission_exam_type", 0));
        // The default passed here is true, so the assertion also fails if the extra is missing.
        assertFalse(exam.getBooleanExtra("key_mission_last_one", true));

        // The result is stored first, so that the screen's reload after receiveResult sees set
        // 10111 finished with 85 points.
        LearnFixtures.finishSet("10111", 85);
        shadowOf(act).receiveResult(exam, Activity.RESULT_OK, null);
        // The RESULT_OK return makes the screen push its map again; awaitMap waits for that new
        // call. After it, set 0 has status 2 and 4 stars, and status 4 has moved to set 1.
        map = awaitMap();
        assertEquals(2, status(map, 0));
        assertEquals(4, map.get(0).getAsJsonObject().get("star").getAsInt());
        assertEquals(4, status(map, 1));
        // A finished set opens its answers instead of the exam.
        tapSet(map, 0);
        Intent result = shadowOf(act).getNextStartedActivity();
        assertEquals(MissionAnswerAct.class.getName(), result.getComponent().getClassName());
        assertEquals("10111", result.getStringExtra("key_mission_set_id"));
    }

    @Test
    public void aMembersSetIsLockedForAPupilWhoIsNotOne() {
        open("1012");
        LearnFixtures.tap(act.findViewById(R.id.layout_duck_load_fail));
        JsonArray map = awaitMap();
        // In this seed, set 3 of unit 1012 carries status 3 for a pupil made by newPupil(true).
        assertEquals(3, status(map, 3));
        tapSet(map, 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_map_tip4), dialogMessage());
        // The assertion checks that the locked set's tap launched nothing, on top of showing its
        // dialog.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** Opens the map of a unit on a device that has no common package yet. */
    private void open(String unitId) {
        // Without this, a package left by an earlier test could make the screen skip the failure
        // layout that both tests tap.
        FileUtils.deleteFile(FileDirUtils.getCommonDir());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionMapAct.class)
                .putExtra("key_mission_unit_id", unitId)
                .putExtra("key_mission_unit_name", "Unit")
                .putExtra("key_mission_unit_index", 0);
        // setup() takes the activity through create, start and resume, so its views and WebView
        // exist before the lookups.
        act = Robolectric.buildActivity(MissionMapAct.class, intent).setup().get();
        web = act.findViewById(R.id.webview);
    }

    /** Waits for the page to load, finishes it as the WebView would and returns the data handed to setMapData. */
    private JsonArray awaitMap() {
        // The cast to WebView selects Robolectric's ShadowWebView, which records loaded URLs, the
        // client and the JavaScript interfaces.
        ShadowWebView shadow = shadowOf((WebView) web);
        String page = "file://" + new File(FileDirUtils.getCommonDir(), "subject-map.html").getAbsolutePath();
        Await.until("the map page", () -> page.equals(shadow.getLastLoadedUrl()));
        // The shadow WebView runs no page, so the test calls the client's onPageFinished itself;
        // that is what makes the screen send its data.
        shadow.getWebViewClient().onPageFinished(web, page);
        String call = "javascript:" + MissionMapWebView.JS_SET_DATA + "(";
        Await.until("the map data", () -> shadow.getLastLoadedUrl().startsWith(call));
        String js = shadow.getLastLoadedUrl();
        // The data comes as a javascript: URL calling the set-data function. The prefix up to "("
        // and the last two characters that close the call are cut off, leaving the JSON array.
        return JsonParser.parseString(js.substring(call.length(), js.length() - 2)).getAsJsonArray();
    }

    /** A tap on a set of the page: its item goes back through the bridge, as the page's onclick sends it. */
    private void tapSet(JsonArray map, int index) {
        // This is the object the screen registered under the bridge name; it is called as the
        // page's onclick would.
        Object bridge = shadowOf((WebView) web).getJavascriptInterface(MissionMapWebView.JS_BRIDGE_NAME);
        ((MissionMapWebView.MapInteract) bridge).mapClick(map.get(index).toString());
        // The short idle lets work posted by mapClick run before the test inspects dialogs or
        // intents.
        Await.idleFor(10);
    }

    /** The message of the dialog the map shows, which is closed then (DialogUtils keeps one open at a time). */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.dl_tv_message)).getText().toString();
        // The dialog is dismissed, so that the next dialogMessage call cannot read this one again.
        dialog.dismiss();
        return message;
    }

    private static int status(JsonArray map, int index) {
        JsonObject item = map.get(index).getAsJsonObject();
        // Each map item is a JSON object with an integer status field.
        return item.get("status").getAsInt();
    }
}
