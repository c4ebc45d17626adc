package com.zaltator.standin;

import com.google.gson.JsonObject;

/** Test-only: sets what the stand-in's update check and announcement list offer. */
public final class BackgroundTestAccess {
    private static final JsonObject RELEASE = BackgroundApi.release.deepCopy();
    private static final JsonObject ANNOUNCEMENT = BackgroundApi.announcement.deepCopy();

    private BackgroundTestAccess() {
    }

    /** The release of the data file, with another version number and force flag. */
    public static void setRelease(int clientVersion, int force) {
        JsonObject r = RELEASE.deepCopy();
        r.addProperty("client_version", clientVersion);
        r.addProperty("force", force);
        BackgroundApi.release = r;
    }

    /** The announcement of the data file, or none (empty title and text) when show is false. */
    public static void showAnnouncement(boolean show) {
        JsonObject a = ANNOUNCEMENT.deepCopy();
        if (!show) {
            a.addProperty("title", "");
            a.addProperty("detail", "");
        }
        BackgroundApi.announcement = a;
    }

    public static void reset() {
        BackgroundApi.release = RELEASE.deepCopy();
        BackgroundApi.announcement = ANNOUNCEMENT.deepCopy();
    }
}
