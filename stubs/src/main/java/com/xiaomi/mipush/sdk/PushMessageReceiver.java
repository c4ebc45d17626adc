package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for the push SDK's PushMessageReceiver (the SDK is not served here). The app's subclass
 * is registered in the manifest for the SDK's actions; {@link #deliver} sends a message there as
 * the SDK's service would, and onReceive hands it to the matching callback: a notification click,
 * a message that arrived, a pass-through message or a command result.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_MESSAGE = "key_message";

    /**
     * Sends the message to the app's receiver: a MiPushMessage with ACTION_MESSAGE_ARRIVED when it
     * is shown, with ACTION_RECEIVE_MESSAGE when its notification is tapped (notified) or it passes
     * through; a MiPushCommandMessage with ACTION_RECEIVE_MESSAGE.
     */
    public static void deliver(Context context, String action, Serializable message) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(KEY_MESSAGE);
        if (message instanceof MiPushMessage) {
            MiPushMessage pushMessage = (MiPushMessage) message;
            if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
                onNotificationMessageArrived(context, pushMessage);
            } else if (pushMessage.isNotified()) {
                onNotificationMessageClicked(context, pushMessage);
            } else {
                onReceivePassThroughMessage(context, pushMessage);
            }
        } else if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage commandMessage = (MiPushCommandMessage) message;
            if (MiPushCommandMessage.COMMAND_REGISTER.equals(commandMessage.getCommand())) {
                onReceiveRegisterResult(context, commandMessage);
            } else {
                onCommandResult(context, commandMessage);
            }
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
