/*
 * Runs background work on one shared cached thread pool, which starts threads as needed and reuses
 * idle ones; both methods submit to it the same way.
 */
package com.zaltator.pupil.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池 (读写缓存, 扫描文件, 上报等).
 */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** 可能阻塞较久的任务 (如失败后等待重试的上报). */
    public static void executeTask(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
