package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;

import com.ixderex.util.ParmUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class ReceiverDevicesThread extends Thread {
    private static Handler mHandler;
    private ParmUtil getParam = new ParmUtil();

    public ReceiverDevicesThread(Handler mHandler) {
        ReceiverDevicesThread.mHandler = mHandler;
    }

    public void run() {
        if (getParam.getBleState()) {
            byte[] bBuffer = new byte[256];
            DataInputStream din = new DataInputStream(ParmUtil.bleIs);
            while (ParmUtil.bleIs != null) {
                try {
                    int length = din.read(bBuffer);
                    if (length > 0) {
                        String revData = new String(bBuffer, 0, length, "GBK");
                        Message msg = new Message();
                        msg.what = 6;
                        msg.obj = revData;
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            byte[] bBuffer = new byte[512];
            DataInputStream din = new DataInputStream(ParmUtil.wifiIs);
            while (true) {
                if (ParmUtil.wifiIs != null) {
                    try {
                        int length = din.read(bBuffer);
                        if (length > 0) {
                            String revData = new String(bBuffer, 0, length, "GBK");
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = revData;
                            mHandler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
