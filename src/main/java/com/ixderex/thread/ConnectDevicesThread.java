/*
 * Opens the device link on a background thread: Wi-Fi as a TCP socket, or Bluetooth as an RFCOMM
 * socket, chosen by ParmUtil's Bluetooth flag. The socket and its streams go into ParmUtil's
 * static fields, a ReceiverDevicesThread is started to read that input stream, and the outcome is
 * posted to the handler as a message code. A Wi-Fi link also gets a heartbeat written every 30
 * seconds. A failed heartbeat posts WIFI_CLOSE and stops the timer.
 */
package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;

import com.ixderex.util.ParmUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ConnectDevicesThread implements Runnable {

    /**
     * The heartbeat schedule. sendBeatData creates it on first use and releaseSocket clears it.
     */
    private TimerTask task;
    private Timer timer;

    //蓝牙规定的固定UUID值
    private final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Receives every status code posted here and is handed on to the reader thread.
     */
    private Handler mHandler;

    /**
     * Used only for the getters. The link objects themselves are static fields read and written as
     * ParmUtil.xxx.
     */
    private ParmUtil getParam = new ParmUtil();

    public ConnectDevicesThread(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void run() {
        if (!getParam.getBleState()) {//wifi
            try {
                // A non-numeric port throws NumberFormatException, which the catch below reports
                // as WIFI_CONNECTFAILE.
                int port = Integer.parseInt(getParam.getPort());
                // An address that is null or shorter than five characters skips the connect
                // entirely, and no message at all is posted.
                if (getParam.getIP() != null && getParam.getIP().length() > 4) {
                    ParmUtil.socket = new Socket(getParam.getIP(), port);
                    // Reads on this socket now give up after 1000 ms with SocketTimeoutException,
                    // which the reader treats as an idle link and reads again.
                    ParmUtil.socket.setSoTimeout(1000);
                    if (ParmUtil.socket != null && ParmUtil.socket.isConnected()) {

                        // The streams must be stored before the reader starts, because the reader
                        // copies ParmUtil.wifiIs once at start and stops when it no longer
                        // matches.
                        ParmUtil.wifiOs = ParmUtil.socket.getOutputStream();
                        ParmUtil.wifiIs = ParmUtil.socket.getInputStream();

                        new ReceiverDevicesThread(mHandler).start();

                        Message msg = new Message();
                        msg.what = ParmUtil.WIFI_CONNECTED;
                        mHandler.sendMessage(msg);

                        //发送心跳包
                        sendBeatData();
                    }
                }
            } catch (Exception e) {
                // Any failure here, whether an unknown host, a refused connection or a bad port,
                // is reported as WIFI_CONNECTFAILE.
                Message msg = new Message();
                msg.what = ParmUtil.WIFI_CONNECTFAILE;
                mHandler.sendMessage(msg);
            }
        } else {//ble
            try {
                // With no device selected, nothing is attempted and no message is posted.
                if (ParmUtil.device != null) {
                    ParmUtil.bTSocket = ParmUtil.device.createRfcommSocketToServiceRecord(MY_UUID);
                    // Blocks until the link is up or throws IOException, which is reported as
                    // BLE_CONNECTFAILE below.
                    ParmUtil.bTSocket.connect();
                    // An interrupt during this pause goes to the InterruptedException branch,
                    // which posts no message.
                    Thread.sleep(200);
                    if (ParmUtil.bTSocket != null && ParmUtil.bTSocket.isConnected()) {
                        ParmUtil.bleOs = ParmUtil.bTSocket.getOutputStream();
                        ParmUtil.bleIs = ParmUtil.bTSocket.getInputStream();

                        new ReceiverDevicesThread(mHandler).start();

                        Message msg = new Message();
                        msg.what = ParmUtil.BLE_CONNECTED;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (IOException e) {
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CONNECTFAILE;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the heartbeat when a Wi-Fi socket exists. Otherwise it stops and drops any existing
     * task and timer.
     */
    private void sendBeatData() {
        if (ParmUtil.socket != null) {
            if (timer == null)
                timer = new Timer();
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        if (ParmUtil.wifiOs != null) {
                            try {
                                // Skips this beat while ParmUtil.isSending is set, so the
                                // heartbeat bytes are not written in the middle of another send.
                                if (!ParmUtil.isSending) {
                                    ParmUtil.wifiOs.write("TEST;".getBytes("gbk"));
                                    ParmUtil.wifiOs.flush();
                                }
                            } catch (Exception e) {
                                // A failed write means the link is gone. It posts WIFI_CLOSE and
                                // stops the timer from inside its own task, which lets the current
                                // run finish.
                                Message msg = new Message();
                                msg.what = ParmUtil.WIFI_CLOSE;
                                mHandler.sendMessage(msg);
                                releaseSocket();
                                e.printStackTrace();
                            }
                        }
                    }
                };
            }
            // A delay of 0 sends the first beat immediately, then one every 30000 ms, which is 30
            // s.
            timer.schedule(task, 0, 30000);
        } else {
            if (task != null) {
                task.cancel();
                task = null;
            }

            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }

    }

    /**
     * Only stops the heartbeat and clears task and timer. The socket and streams in ParmUtil are
     * left as they are.
     */
    private void releaseSocket() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }
}
