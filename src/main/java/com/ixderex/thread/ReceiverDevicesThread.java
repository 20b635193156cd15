package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;

import com.ixderex.util.ParmUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public class ReceiverDevicesThread extends Thread {
    private static Handler mHandler;
    private ParmUtil getParam = new ParmUtil();

    public ReceiverDevicesThread(Handler mHandler) {
        ReceiverDevicesThread.mHandler = mHandler;
    }

    // Each reader serves the link it was started for and ends with it, or once a disconnect or a
    // new link clears or replaces the stream in ParmUtil.
    public void run() {
        if (getParam.getBleState()) {
            byte[] bBuffer = new byte[256];
            InputStream bleIs = ParmUtil.bleIs;
            DataInputStream din = new DataInputStream(bleIs);
            while (bleIs != null && bleIs == ParmUtil.bleIs) {
                try {
                    int length = din.read(bBuffer);
                    if (length < 0) {
                        break;
                    }
                    if (length > 0) {
                        String revData = new String(bBuffer, 0, length, "GBK");
                        Message msg = new Message();
                        msg.what = ParmUtil.REC_MACHINE_DATA;
                        msg.obj = revData;
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    // the link is closed; its loss reaches the screens as ACTION_ACL_DISCONNECTED (0)
                    e.printStackTrace();
                    break;
                }
            }
        } else {
            byte[] bBuffer = new byte[512];
            InputStream wifiIs = ParmUtil.wifiIs;
            DataInputStream din = new DataInputStream(wifiIs);
            while (wifiIs != null && wifiIs == ParmUtil.wifiIs) {
                try {
                    int length = din.read(bBuffer);
                    if (length < 0) {
                        break;
                    }
                    if (length > 0) {
                        String revData = new String(bBuffer, 0, length, "GBK");
                        Message msg = new Message();
                        msg.what = ParmUtil.REC_MACHINE_DATA;
                        msg.obj = revData;
                        mHandler.sendMessage(msg);
                    }
                } catch (SocketTimeoutException e) {
                    // nothing within the socket's read timeout: the link is idle, read on
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (wifiIs != null && wifiIs == ParmUtil.wifiIs) {
                // the cutter closed the link or it failed: a lost link, as a failed heartbeat reports it
                Message msg = new Message();
                msg.what = ParmUtil.WIFI_CLOSE;
                mHandler.sendMessage(msg);
            }
        }
    }

}
