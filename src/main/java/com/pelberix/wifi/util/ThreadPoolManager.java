/*
 * Creates one cached thread pool on first request, under the class lock, and returns that pool
 * afterwards; nothing here shuts it down.
 */
package com.pelberix.wifi.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池。长任务池不限线程数（任务里会 wait()，不能互相占住）。
 */
public class ThreadPoolManager {

    private static ExecutorService sLongPool;

    public static synchronized ExecutorService getLongPool() {
        if (sLongPool == null) {
            sLongPool = Executors.newCachedThreadPool();
        }
        return sLongPool;
    }
}
