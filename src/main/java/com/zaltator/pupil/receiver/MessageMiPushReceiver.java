/*
 * Handles Xiaomi push callbacks for the app. When a notification arrives, it posts a
 * CenterMsgChangedEvent on EventBus. When one is tapped, it reads id, action and detail from the
 * extras and parses detail into NotifyDetailBean. It then looks for a running task whose top
 * activity belongs to the app package. If it finds one, it brings that task forward, marks the
 * notification read when an id is set, and starts the top activity with the notification extras.
 * Otherwise it launches MainTabAct in a new task with the same extras.
 */
package com.zaltator.pupil.receiver;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltator.pupil.model.bean.NotifyDetailBean;
import com.zaltator.pupil.model.event.CenterMsgChangedEvent;
import com.zaltator.pupil.request.msg.NotifyReadRequest;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class MessageMiPushReceiver extends PushMessageReceiver {
    private static final String LOG_TAG = "MessageMiPushReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        try {
            // The extras carry the whole payload; without them there is nothing to route, so the
            // tap is only logged.
            Map<String, String> map = message.getExtra();
            if (map == null) {
                FileLogUtils.i(LOG_TAG, "map is null,return.");
                return;
            }
            // Each of id, action and detail is optional; a missing key leaves its variable null.
            String id = null;
            if (map.containsKey("id")) {
                id = map.get("id");
            }
            String action = null;
            String detail = null;
            if (map.containsKey("action")) {
                action = map.get("action");
            }
            if (map.containsKey("detail")) {
                detail = map.get("detail");
            }
            // Any exception from here on, such as getAccountId on a null parse result, lands in
            // the catch below, and no activity is started.
            NotifyDetailBean detailBean = (NotifyDetailBean) JsonUtils.fromJson(detail, NotifyDetailBean.class);
            FileLogUtils.i(LOG_TAG, "type = " + action + ",accountId = " + detailBean.getAccountId());
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Checks at most six tasks, most recent first.
            List<ActivityManager.RunningTaskInfo> recentList = am.getRunningTasks(6);
            if (recentList != null && !recentList.isEmpty()) {
                for (ActivityManager.RunningTaskInfo info : recentList) {
                    ComponentName componentName = info.topActivity;
                    // Matches on the package text within the component's string form, so the first
                    // matching task in the list is the one used.
                    if (componentName.toString().contains("com.zaltator.pupil")) {
                        // Brings the existing task forward before starting the activity, and
                        // MOVE_TASK_WITH_HOME places the home screen behind it.
                        am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        Intent it = new Intent();
                        // NEW_TASK is required when starting an activity from a non-activity
                        // context, and CLEAR_TOP aims the intent at the existing instance of the
                        // top activity rather than stacking another above it.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Only a non-empty id other than "0" is sent as a read request, and only
                        // on this path.
                        if(!TextUtils.isEmpty(id) && !id.equals("0")) {
                            NotifyReadRequest notifyReadRequest = new NotifyReadRequest(context);
                            notifyReadRequest.setId(id);
                            notifyReadRequest.sendPostRequest();
                        }
                        // Uses the same extra keys as the fallback launch below, so the receiving
                        // activity reads both cases alike.
                        it.putExtra("key_notify_action", action);
                        it.putExtra("key_notify_ecard_id", detailBean.getAccountId());
                        it.setComponent(componentName);
                        context.startActivity(it);
                        // Returns so that the fallback launch of MainTabAct does not also run.
                        return;
                    }
                }
            }
            // Reached when the task list is null or empty, or no task matches. This path starts
            // MainTabAct with the same extras but sends no read request.
            Intent intent = new Intent(context, MainTabAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_notify_action", action);
            intent.putExtra("key_notify_ecard_id", detailBean.getAccountId());
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures are only logged, so a bad payload makes the tap do nothing visible.
            FileLogUtils.i(LOG_TAG, "Exception", e);
        }
    }

    /**
     * Posts the refresh event for every arriving notification, whatever its extras, so subscribers
     * hear of it even if it is never tapped.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        FileLogUtils.i(LOG_TAG, "MiPush message," + miPushMessage.toString());
        // 更新消息中心
        EventBus.getDefault().post(new CenterMsgChangedEvent(true));
    }

    /**
     * Command results are not acted on here; registration is handled in onReceiveRegisterResult.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Only logs the registration arguments; the id is not stored anywhere in this class.
        FileLogUtils.i(LOG_TAG, "MiPush regId: " + miPushCommandMessage.getCommandArguments());
    }

    /**
     * Pass-through messages are ignored, so only notification pushes have any effect.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

    }
}
