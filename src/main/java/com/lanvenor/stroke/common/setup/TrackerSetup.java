package com.lanvenor.stroke.common.setup;

import com.lanvenor.stroke.common.config.ThreadManager;
import com.lanvenor.stroke.common.util.Logger;

public class TrackerSetup {

    /**
     * Turns the log on and starts the upload thread before the first event.
     */
    public static void prepare() {
        Logger.init();
        ThreadManager.getExecutor();
    }
}
