/*
 * Waits on its own thread, 3000 ms in test mode or 1500 ms otherwise, and then posts SLEEP_OVER to
 * the handler. An interrupt ends the wait without posting.
 */
package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;

import com.ixderex.util.ParmUtil;

public class SleepThread implements Runnable {

    private Handler mHandler;
    private boolean isTest = false;

    public SleepThread(Handler mHandler, boolean isTestValue) {
        this.mHandler = mHandler;
        this.isTest = isTestValue;
    }

    public void run() {
        try {
            if (isTest)
                Thread.sleep(3000);
            else
                Thread.sleep(1500);

            Message msg = new Message();
            msg.what = ParmUtil.SLEEP_OVER;
            mHandler.sendMessage(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
