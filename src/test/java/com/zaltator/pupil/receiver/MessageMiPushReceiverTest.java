/*
 * Delivers MiPushMessage objects through PushMessageReceiver.deliver and checks the effects on
 * StandInServer's notices and on the app. setUp resets the seeded notices, so each test starts
 * with two unread. notice() builds a homework message whose detail names the account of
 * TestSession.PHONE. A tapped notification with the app in front marks its notice read and starts
 * MainTabAct with the action. An arrival posts a CenterMsgChangedEvent on the default EventBus and
 * marks nothing read.
 */
package com.zaltator.pupil.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zaltator.pupil.model.event.CenterMsgChangedEvent;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.ui.msg.MessageCenterActTest;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInSeed;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Push messages, delivered by the push SDK's stand-in to the receiver the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class MessageMiPushReceiverTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInSeed.resetNotices();
    }

    private static MiPushMessage notice(String id, boolean notified) {
        Map<String, String> extra = new HashMap<>();
        extra.put("id", id);
        extra.put("action", "homework");
        // detail is a JSON object string with a single account_id field, built by string
        // concatenation.
        extra.put("detail", "{\"account_id\":\"" + Accounts.byPhone(TestSession.PHONE).id + "\"}");
        MiPushMessage message = new MiPushMessage();
        message.setExtra(extra);
        message.setNotified(notified);
        return message;
    }

    @Test
    public void aTappedNotificationMarksItsNoticeReadAndOpensTheMainScreen() {
        TestSession.logIn();
        Context app = RuntimeEnvironment.getApplication();
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        // the app's task is running with the main screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = main.getTaskId();
        task.topActivity = new ComponentName(app, MainTabAct.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        assertEquals(2, MessageCenterActTest.notices().getNewCount());

        PushMessageReceiver.deliver(app, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, notice("6", true));
        // The notice is marked read on the server asynchronously, so the count is polled until it
        // drops from 2 to 1.
        Await.until("the notice read on the server", () -> MessageCenterActTest.notices().getNewCount() == 1);
        assertTrue(MessageCenterActTest.notices().getList().get(1).isRead());
        // The receiver starts the activity from the application context, so the intent is recorded
        // on the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabAct.class.getName(), started.getComponent().getClassName());
        assertEquals("homework", started.getStringExtra("key_notify_action"));
    }

    /** Stands for the message centre's listeners. */
    public static class CentreListener {
        /**
         * Set on the posting thread and polled by Await.
         */
        boolean told;

        /**
         * This EventBus finds handlers by the method name onEvent and the event's type, so the
         * name must stay.
         */
        public void onEvent(CenterMsgChangedEvent event) {
            told = true;
        }
    }

    @Test
    public void anArrivedMessageTellsTheMessageCentre() {
        TestSession.logIn();
        final CentreListener listener = new CentreListener();
        EventBus.getDefault().register(listener);
        try {
            PushMessageReceiver.deliver(RuntimeEnvironment.getApplication(), PushMessageReceiver.ACTION_MESSAGE_ARRIVED,
                    notice("7", false));
            Await.until("the event", () -> listener.told);
        } finally {
            // Unregistering in finally keeps the default bus from holding on to the listener if
            // the wait fails.
            EventBus.getDefault().unregister(listener);
        }
        // an arrival alone marks nothing read
        assertEquals(2, MessageCenterActTest.notices().getNewCount());
    }
}
