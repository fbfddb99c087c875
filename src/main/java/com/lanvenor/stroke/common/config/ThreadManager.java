package com.lanvenor.stroke.common.config;

import com.lanvenor.stroke.common.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static volatile ExecutorService executor = null;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            Logger.debug("ThreadManager", " init normal executor ...");
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }
}
