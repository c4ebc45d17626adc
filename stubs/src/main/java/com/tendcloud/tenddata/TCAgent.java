package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent), which is not served
 * here. It has only the members the app calls (EtsApplication) and sends nothing: it records what it
 * is given, so a test can read it.
 */
public class TCAgent {
    public static boolean LOG_ON = true;

    /** What init was given; null before init. */
    public static volatile String appId;
    public static volatile String channel;
    public static volatile boolean reportUncaughtExceptions;
    public static volatile boolean antiCheatingEnabled;

    public static void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        TCAgent.channel = channel;
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        reportUncaughtExceptions = enabled;
    }

    public static void setAntiCheatingEnabled(Context context, boolean enabled) {
        antiCheatingEnabled = enabled;
    }
}
