package com.zaltator.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test-only: what the stand-in stored from the feedback submits and the comment and complaint pages. */
public final class MeTestAccess {
    private MeTestAccess() {
    }

    /** The account's entries, oldest first (kind, system_type, contact, content, log_id). */
    public static List<Map<String, String>> feedbackOf(Accounts.Account a) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (MeApi.class) {
            for (Map<String, String> e : MeApi.FEEDBACK) {
                if (a.id.equals(e.get("account"))) {
                    found.add(e);
                }
            }
        }
        return found;
    }
}
