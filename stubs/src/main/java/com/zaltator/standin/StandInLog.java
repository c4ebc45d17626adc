package com.zaltator.standin;

import java.util.ArrayList;
import java.util.List;

/** The stand-in server's log: printed, and kept so that a run can read it (GET /stand-in/log). */
public class StandInLog {
    private static final List<String> LINES = new ArrayList<>();

    public static synchronized void log(String line) {
        LINES.add(line);
        System.out.println("[stand-in] " + line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }
}
