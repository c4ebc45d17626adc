/*
 * Builds a log prefix naming the caller's file, line and method from a fresh stack trace.
 */
package com.zaltator.pupil.utils;

/**
 * 调试信息: 日志中标出调用的位置.
 */
public class DebugInfo {

    /** 调用者的位置, 如 "[LonglinkClient.java:67 connect] ". */
    public static String fun() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 2) {
            return "";
        }
        // Index 0 is fun itself, so index 1 is the method that called it.
        StackTraceElement caller = stack[1];
        return "[" + caller.getFileName() + ":" + caller.getLineNumber() + " " + caller.getMethodName() + "] ";
    }
}
