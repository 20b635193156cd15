/*
 * Runs one blocking POST on whatever thread executes it, then reports through mHandler, so the
 * reply is handled on that handler's thread. On success the message keeps requestCode as what and
 * carries the trimmed body; on failure, what is replaced by an error code and obj stays null.
 */
package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;

import com.ixderex.util.ParmUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 云打印请求：把 JSON 以 POST 发到云打印服务，?code= 区分操作；
 * 回复以 what=code、obj=回复文本 发回（失败：1020 超时，1023 连不上，1022 其它）。
 */
public class HttpRequestThread implements Runnable {

    public static final String CLOUD_PRINT_URL = "http://cloudprint.vendor.example:8088/print";

    private Handler mHandler;
    private int requestCode;
    private String jsonStr;

    public HttpRequestThread(Handler mHandler, int requestCode, String jsonStr) {
        this.mHandler = mHandler;
        this.requestCode = requestCode;
        this.jsonStr = jsonStr;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        msg.what = requestCode;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(CLOUD_PRINT_URL + "?code=" + requestCode).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading may each wait up to 10 s. A timeout in either step ends in
            // the SOCKET_TIME_OUT branch, not in ERROR_CONNECT_SERVER.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // A null jsonStr is sent as an empty body.
            os.write(jsonStr == null ? new byte[0] : jsonStr.getBytes("UTF-8"));
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a reply with several lines arrives joined into
                // one string.
                sb.append(line);
            }
            reader.close();
            msg.obj = sb.toString().trim();
        } catch (SocketTimeoutException e) {
            msg.what = ParmUtil.SOCKET_TIME_OUT;
        } catch (ConnectException e) {
            msg.what = ParmUtil.ERROR_CONNECT_SERVER;
        } catch (Exception e) {
            // All other failures land here, for example an HTTP error status that makes
            // getInputStream throw.
            e.printStackTrace();
            msg.what = ParmUtil.ERROR_NETWORK;
        }
        mHandler.sendMessage(msg);
    }
}
