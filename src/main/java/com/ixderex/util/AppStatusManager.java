package com.ixderex.util;

import android.app.Application;

/**
 * App start state: -1 in a fresh process until SplashActivity sets 1.
 */
public class AppStatusManager {

    private static final AppStatusManager instance = new AppStatusManager();
    private int appStatus = -1;

    public static void init(Application application) {
        // the state lives in this process; nothing to set up
    }

    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
