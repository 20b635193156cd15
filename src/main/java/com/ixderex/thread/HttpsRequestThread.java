/*
 * Performs one network request per instance, chosen by requestCode, and reports the outcome to a
 * Handler as a Message. The constructor only stores the handler, the code and a JSON string. run()
 * parses that JSON, builds a form body, JSON body or URL, and hands it to one of several transport
 * helpers: asynchronous OkHttp POSTs (plain or gzip), blocking HttpURLConnection POSTs and GETs, a
 * multipart POST, and GETs to a device on port 8090. Success usually arrives as what = requestCode
 * with obj = the reply text. Failures use ParmUtil error codes or send nothing, depending on the
 * helper. run() overwrites the jsonStr and urlStr fields, so each instance serves a single
 * request.
 */
package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.util.ParmUtil;


import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable whose run() performs the whole request. The OkHttp paths only enqueue the call and
 * return at once. The other paths block the thread that calls run() until the reply is read.
 */
public class HttpsRequestThread implements Runnable {

    /**
     * Receives every success and error message. Every reporting path dereferences it, so it must
     * not be null. Its Looper thread is where the messages are handled, which also lets the OkHttp
     * callback threads hand their results over.
     */
    private Handler mHandler;
    /**
     * Selects the branch in run() and is copied into msg.what on success, so the receiver tells
     * replies apart by this code.
     */
    private int requestCode = 0;
    /**
     * Despite its use as a name, this holds the serialized JSON request body in the SEND_ACCOUNT
     * and 1021 branches, not a URL.
     */
    private String urlStr;
    /**
     * Input JSON whose required keys depend on requestCode. The PRINT_TOOL and UPLOAD_PIC branches
     * replace it with a URL, so a second run() of the same instance would hit a JSONException.
     */
    private String jsonStr;
    /**
     * Written inside the OkHttp response callback of requestDataForUrl and sent straight on. Since
     * an instance makes one request, only one callback writes it.
     */
    private String resultStr;
    /**
     * apiName is appended with no separator, so an apiName of login yields this base followed
     * directly by login.
     */
    private final String requestUserHeardUrl = "https://console.vendor.example/appapi/v1.user/";
    /**
     * Prefix for both part delimiters and the closing delimiter of the multipart body that
     * postJobDataToUV writes.
     */
    private static final String BOUNDARY_PREFIX = "--";
    /**
     * Multipart bodies need CRLF, not a bare newline, between delimiter, headers and value.
     */
    private static final String LINE_END = "\r\n";


    /**
     * Does no I/O; nothing is parsed or sent until run() executes.
     */
    public HttpsRequestThread(Handler mHandler, int requestCode, String jsonStr) {
        this.mHandler = mHandler;
        this.requestCode = requestCode;
        this.jsonStr = jsonStr;

    }

    @Override
    public void run() {
        // A requestCode with no matching case does nothing and sends no message. Every branch
        // catches only JSONException, so a missing key sends nothing to the handler either and
        // leaves just a stack trace.
        switch (requestCode) {
            // Sends user, pass and version as a URL-encoded form POST to the base URL plus
            // apiName. The reply comes later on an OkHttp thread.
            case ParmUtil.LOGIN_USER:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String apiName = jsonObject.getString("apiName");
                    String user = jsonObject.getString("user");
                    String pass = jsonObject.getString("pass");
                    String version = jsonObject.getString("version");
                    String url = requestUserHeardUrl + apiName;

                    // FormBody URL-encodes each name and value, so characters such as & or = in a
                    // password cannot break the field list.
                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("pass", pass)
                            .add("version", version)
                            .build();

                    requestDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    // getString throws when a key is absent, which aborts this branch before any
                    // request is made.
                    e.printStackTrace();
                }
                break;
            // Same form as the login branch, but carries token instead of pass.
            case 1001:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String apiName = jsonObject.getString("apiName");
                    String user = jsonObject.getString("user");
                    String token = jsonObject.getString("token");
                    String version = jsonObject.getString("version");
                    String url = requestUserHeardUrl + apiName;

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .build();

                    requestDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Adds a key field to the user, token and version trio.
            case 1002:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String apiName = jsonObject.getString("apiName");
                    String user = jsonObject.getString("user");
                    String token = jsonObject.getString("token");
                    String version = jsonObject.getString("version");
                    String key = jsonObject.getString("key");
                    String url = requestUserHeardUrl + apiName;

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .add("key", key)
                            .build();

                    requestDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Sends newPass together with the session token.
            case ParmUtil.SET_USER_PASS:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String apiName = jsonObject.getString("apiName");
                    String user = jsonObject.getString("user");
                    String token = jsonObject.getString("token");
                    String version = jsonObject.getString("version");
                    String newPass = jsonObject.getString("newPass");
                    String url = requestUserHeardUrl + apiName;

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .add("newPass", newPass)
                            .build();

                    requestDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Every field, coordinates included, is read with getString and sent as form text, so
            // the server receives strings whatever their JSON type was.
            case ParmUtil.SET_LOCATION:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String apiName = jsonObject.getString("apiName");
                    String user = jsonObject.getString("user");
                    String token = jsonObject.getString("token");
                    String version = jsonObject.getString("version");
                    String country = jsonObject.getString("country");
                    String province = jsonObject.getString("province");
                    String city = jsonObject.getString("city");
                    String street = jsonObject.getString("street");
                    String latitude = jsonObject.getString("latitude");
                    String longitude = jsonObject.getString("longitude");
                    String precision = jsonObject.getString("precision");
                    String url = requestUserHeardUrl + apiName;

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .add("country", country)
                            .add("province", province)
                            .add("city", city)
                            .add("street", street)
                            .add("latitude", latitude)
                            .add("longitude", longitude)
                            .add("precision", precision)
                            .build();

                    requestDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Only user and version are posted.
            case ParmUtil.GET_REGISTER_CODE:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String apiName = jsonObject.getString("apiName");
                    String user = jsonObject.getString("user");
                    String version = jsonObject.getString("version");

                    jsonObject = new JSONObject();
                    jsonObject.put("user", user);
                    jsonObject.put("version", version);
                    String url = requestUserHeardUrl + apiName;

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("version", version)
                            .build();

                    requestDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Field names are case-sensitive: the input JSON must use Phone with a capital P, and
            // the form field is sent under the same name.
            case ParmUtil.REGISTER_USER:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String apiName = jsonObject.getString("apiName");
                    String user = jsonObject.getString("user");
                    String pass = jsonObject.getString("pass");
                    String uid = jsonObject.getString("uid");
                    String captcha = jsonObject.getString("captcha");
                    String name1 = jsonObject.getString("name1");
                    String Phone = jsonObject.getString("Phone");
                    String key = jsonObject.getString("key");
                    String version = jsonObject.getString("version");
                    String url = requestUserHeardUrl + apiName;

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("pass", pass)
                            .add("uid", uid)
                            .add("captcha", captcha)
                            .add("name1", name1)
                            .add("Phone", Phone)
                            .add("key", key)
                            .add("version", version)
                            .build();

                    requestDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Uses a fixed URL instead of the base URL plus apiName, and reads no apiName key.
            case ParmUtil.GET_CUT_CLASS:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String user = jsonObject.getString("user");
                    String token = jsonObject.getString("token");
                    String version = jsonObject.getString("version");
                    String url = "https://console.vendor.example/AppApi/v1.Cut/getCutList";

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .build();

                    // Goes through the gzip path because this reply is decompressed and decoded as
                    // GBK rather than read as plain text.
                    requestGzipDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same gzip path as GET_CUT_CLASS, with cutName added to the form.
            case ParmUtil.GET_CLASS_DATA:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String user = jsonObject.getString("user");
                    String token = jsonObject.getString("token");
                    String version = jsonObject.getString("version");
                    String cutName = jsonObject.getString("cutName");
                    String url = "https://console.vendor.example/AppApi/v1.Cut/getCutData";

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("cutName", cutName)
                            .add("version", version)
                            .build();

                    requestGzipDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // Posts cut, brand and model, but through the plain-text path, so its reply is not
            // gunzipped.
            case ParmUtil.GET_PLT_DATA:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String user = jsonObject.getString("user");
                    String token = jsonObject.getString("token");
                    String cut = jsonObject.getString("cut");
                    String brand = jsonObject.getString("brand");
                    String model = jsonObject.getString("model");
                    String version = jsonObject.getString("version");
                    String url = "https://console.vendor.example/AppApi/v1.Cut/getModelData";

                    RequestBody formBody = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("cut", cut)
                            .add("brand", brand)
                            .add("model", model)
                            .add("version", version)
                            .build();

                    requestDataForUrl(url, formBody, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The JSON supplies the full URL. getGetData runs synchronously on this thread, and
            // neither code is in its UTF-8 list, so the reply is decoded as GB2312.
            case ParmUtil.CHECK_UPDATE:
            case 1011:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String url = jsonObject.getString("url");
                    getGetData(url, requestCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Renames user and pass to username and password for the JSON body sent to the server.
            case ParmUtil.SEND_ACCOUNT:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String user = jsonObject.getString("user");
                    String pass = jsonObject.getString("pass");
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");

                    jsonObject = new JSONObject();
                    jsonObject.put("username", user);
                    jsonObject.put("password", pass);
                    jsonObject.put("type", type);

                    urlStr = jsonObject.toString();
                    // Blocks until the reply is read. A non-200 status ends without any message.
                    postSendData(url, urlStr, requestCode);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // These three codes take the UTF-8 branch of getGetData; a case label cannot repeat,
            // so none of them equals CHECK_UPDATE or 1011.
            case ParmUtil.GET_PRINT_PARM:
            case ParmUtil.GET_PIC_TK:
            case ParmUtil.GET_PIC_TYPE:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String url = jsonObject.getString("url");
                    getGetData(url, requestCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ParmUtil.PRINT_TOOL:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String type = jsonObject.getString("type");
                    String ip = jsonObject.getString("ip");
                    jsonStr = "http://" + ip + ":8090/rest/printTool/" + type;
                    getRequestUV(mHandler, jsonStr, requestCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The url is requested as given. ip is only used by getRequestUV to check the reply
            // and, for CHECK_CONNECT_UV, is returned as the message object.
            case ParmUtil.CHECK_CONNECT_PC:
            case ParmUtil.CHECK_CONNECT_UV:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String url = jsonObject.getString("url");
                    String ip = jsonObject.getString("ip");
                    getRequestUV(mHandler, url, requestCode, ip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Sends the image data, its type and its name as a multipart form to the device's
            // createOrder endpoint.
            case ParmUtil.UPLOAD_PIC:

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String img = jsonObject.getString("img");
                    String type = jsonObject.getString("type");
                    String imageName = jsonObject.getString("imageName");
                    String ip = jsonObject.getString("ip");
                    // HashMap keeps no insertion order, so the three parts may reach the server in
                    // any order.
                    Map<String, Object> keyValues = new HashMap<>();
                    keyValues.put("img", img);
                    keyValues.put("type", type);
                    keyValues.put("imageName", imageName);

                    jsonStr = "http://" + ip + ":8090/rest/createOrder";
                    postJobDataToUV(mHandler, jsonStr, requestCode, keyValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // Posts a one-field JSON body {"code": code} to the url given in the input.
            case 1021:
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String code = jsonObject.getString("code");
                    String url = jsonObject.getString("url");
                    jsonObject = new JSONObject();
                    jsonObject.put("code", code);

                    urlStr = jsonObject.toString();

                    postSendData(url, urlStr, requestCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            break;
        }
    }

    /**
     * Builds a new OkHttpClient for each call with 15-second timeouts. enqueue returns at once, so
     * run() finishes before any reply, and both callbacks run on an OkHttp background thread.
     */
    private void requestGzipDataForUrl(String url, RequestBody formBody, final int requestCode) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A timeout maps to SOCKET_TIME_OUT, a refused connection to
                    // ERROR_CONNECT_SERVER and any other IOException to ERROR_NETWORK. All three
                    // are sent instead of requestCode.
                    Log.e("error==", "" + e.toString());
                    if (e instanceof SocketTimeoutException) {
                        Message msg = new Message();
                        msg.what = ParmUtil.SOCKET_TIME_OUT;
                        mHandler.sendMessage(msg);
                    } else if (e instanceof ConnectException) {
                        Message msg = new Message();
                        msg.what = ParmUtil.ERROR_CONNECT_SERVER;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ParmUtil.ERROR_NETWORK;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The status code is not checked, so an HTTP error reply also arrives here. If
                    // the body is not gzip data, the GZIPInputStream constructor throws, the
                    // exception leaves the callback and no message is sent.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    GZIPInputStream gzip = new GZIPInputStream(response.body().byteStream());
                    byte[] buffer = new byte[512];
                    int n;
                    // Copies until read returns -1. For 1300 decompressed bytes the reads return
                    // 512, 512, 276 and then -1.
                    while ((n = gzip.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                    }
                    // The bytes are decoded only after the loop, so a two-byte GBK character split
                    // across two 512-byte reads is still decoded correctly.
                    final String result = out.toString("GBK");
                    // Closing the body releases the connection back to OkHttp. It is reached only
                    // when decompression succeeded.
                    response.body().close();
                    Message msg = new Message();
                    msg.what = requestCode;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same client setup and failure mapping as requestGzipDataForUrl, but the reply is taken as
     * text without decompression.
     */
    private void requestDataForUrl(String url, RequestBody formBody, final int requestCode) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("error==", "" + e.toString());
                    if (e instanceof SocketTimeoutException) {
                        Message msg = new Message();
                        msg.what = ParmUtil.SOCKET_TIME_OUT;
                        mHandler.sendMessage(msg);
                    } else if (e instanceof ConnectException) {
                        Message msg = new Message();
                        msg.what = ParmUtil.ERROR_CONNECT_SERVER;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ParmUtil.ERROR_NETWORK;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body and decodes it with the charset from the
                    // Content-Type header, or UTF-8 when none is given. Any HTTP status reaches
                    // this point.
                    resultStr = response.body().string();
                    response.body().close();
                    Message msg = new Message();
                    msg.what = requestCode;
                    msg.obj = resultStr;
                    mHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an HTTPS connection with a TLS context built from the default key and trust managers,
     * sends a POST with no body, and on status 200 gunzips the reply as GBK. The URL must use
     * https, because the connection is cast to HttpsURLConnection.
     */
    private void postRequestGzipData(String urlStr, int requestCode) {
        URL url;
        try {
            url = new URL(urlStr);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // 创建SSLContext对象，并使用系统默认的信任管理器初始化
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
            conn.setSSLSocketFactory(sslcontext.getSocketFactory());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Sends the request; a status other than 200 is only logged and the handler gets no
            // message.
            conn.connect();
            if (conn.getResponseCode() == 200) {

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPInputStream gzip;
                gzip = new GZIPInputStream(conn.getInputStream());
                byte[] buffer = new byte[512];

                int n;
                while ((n = gzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                String result = out.toString("GBK");
                Message msg = new Message();
                msg.what = requestCode;
                msg.obj = result;
                mHandler.sendMessage(msg);
            } else {
                Log.e("https", "" + conn.getResponseCode());
            }
        } catch (SocketTimeoutException e) {
            Message msg = new Message();
            msg.what = ParmUtil.SOCKET_TIME_OUT;
            mHandler.sendMessage(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs requestData over HTTPS and, on status 200, reads the reply as GBK text lines without
     * decompression.
     */
    private void httpsRequestGzipData(String headUrl, String requestData, int requestCode) {
        URL url;
        try {
            url = new URL(headUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // 创建SSLContext对象，并使用系统默认的信任管理器初始化
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
            conn.setSSLSocketFactory(sslcontext.getSocketFactory());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            OutputStream outData = conn.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            outData.write(requestData.getBytes());
            outData.flush();
            if (conn.getResponseCode() == 200) {
                StringBuffer sb = new StringBuffer();
                String recStr;
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, "GBK");
                BufferedReader br = new BufferedReader(isr);
                // readLine drops line terminators, so a reply of two lines a and b is delivered as
                // ab.
                while ((recStr = br.readLine()) != null) {
                    sb.append(recStr);
                }
                String recData = sb.toString();
                is.close();
                Message msg = new Message();
                msg.what = requestCode;
                msg.obj = recData;
                mHandler.sendMessage(msg);
            } else {
                Log.e("https", "backData--->" + conn.getResponseCode());
            }
        } catch (SocketTimeoutException e) {
            Message msg = new Message();
            msg.what = ParmUtil.SOCKET_TIME_OUT;
            mHandler.sendMessage(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats jsonBuff as the URL to call. Sets JSON content headers and reads a UTF-8 reply on
     * status 200.
     */
    private void postRequestUser(String jsonBuff, int requestCode) {
        URL url;

        try {
            url = new URL(jsonBuff);

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // 创建SSLContext对象，并使用系统默认的信任管理器初始化
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
            conn.setSSLSocketFactory(sslcontext.getSocketFactory());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // getResponseCode connects and sends the request if that has not happened yet, so it
            // also triggers the exchange here.
            if (conn.getResponseCode() == 200) {
                StringBuffer sb = new StringBuffer();
                String recStr;
                InputStream is = conn.getInputStream();

                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                while ((recStr = br.readLine()) != null) {
                    sb.append(recStr);
                }
                String recData = sb.toString();
                is.close();
                Message msg = new Message();
                msg.what = requestCode;
                msg.obj = recData;
                mHandler.sendMessage(msg);
            } else {
                Log.e("https", "backData--->" + conn.getResponseCode());
            }
        } catch (SocketTimeoutException e) {
            Message msg = new Message();
            msg.what = ParmUtil.SOCKET_TIME_OUT;
            mHandler.sendMessage(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("HTTP", "IOException");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking JSON POST over HttpURLConnection with 12-second timeouts; the cast holds for both
     * http and https URLs. A 200 reply is read as GBK and sent under requestCode.
     */
    private void postSendData(String serverUrl, String json, int requestCode) {

        final int connectTimeOut = 12000;
        final int readTimeOut = 12000;

        URL url;
        try {
            url = new URL(serverUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(connectTimeOut);
            conn.setReadTimeout(readTimeOut);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            if (json != null && !TextUtils.isEmpty(json)) {
                // Content-Length is computed from the same getBytes() result that is written, so
                // it counts bytes, not characters: a two-character string of two-byte characters
                // gives 4.
                conn.setRequestProperty("Content-Length", String.valueOf(json.getBytes().length));
                OutputStream outwritestream = conn.getOutputStream();
                outwritestream.write(json.getBytes());
                outwritestream.flush();
                outwritestream.close();
            }
            // getResponseCode waits for the reply. Any status other than 200 leaves the method
            // without sending a message.
            if (conn.getResponseCode() == 200) {
                StringBuffer sb = new StringBuffer();
                String s;
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, "GBK");
                BufferedReader br = new BufferedReader(isr);
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
                String str = sb.toString();
                is.close();
                Message msg = new Message();
                msg.what = requestCode;
                msg.obj = str;
                mHandler.sendMessage(msg);
            }
        } catch (SocketTimeoutException ex) {
            // This catch must come before the IOException catch, because SocketTimeoutException is
            // a subclass and Java rejects a catch that the one above it makes unreachable.
            ex.printStackTrace();
            Log.e("HTTP", "超时");
            Message msg = new Message();
            msg.what = ParmUtil.SOCKET_TIME_OUT;
            mHandler.sendMessage(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
        } catch (IOException e) {
            // Any other I/O failure, including a refused connection, is reported as ERROR_NETWORK.
            e.printStackTrace();
            Log.e("HTTP", "IO错误");
            Message msg = new Message();
            msg.what = ParmUtil.ERROR_NETWORK;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Blocking GET with no timeouts set here, so the connection's own defaults apply. Any
     * exception, including an HTTP error status thrown by getInputStream, is only printed and
     * sends no message.
     */
    private void getGetData(String serverUrl, int requestCode) {

        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            // 新建一个URL对象  
            URL url = new URL(serverUrl);
            // 打开一个HttpURLConnection连接  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式  
            conn.setRequestMethod("GET");
            // 获取服务器端返回的输入流  
            InputStream is = conn.getInputStream();
            // 1013、1014、1015 按 UTF-8 读取，其余按 GB2312 读取
            if (requestCode == ParmUtil.GET_PRINT_PARM || requestCode == ParmUtil.GET_PIC_TYPE || requestCode == ParmUtil.GET_PIC_TK) {
                // These three codes are decoded as UTF-8; every other code that reaches here is
                // decoded as GB2312.
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            } else {
                reader = new BufferedReader(new InputStreamReader(is, "GB2312"));
            }
            String data;
            // Lines are joined with no separator, as readLine strips their terminators.
            while ((data = reader.readLine()) != null) {
                sb.append(data);
            }
            // trim removes surrounding whitespace, so a reply ending in a newline or padded with
            // spaces is delivered without it.
            String result = sb.toString().trim();

            // 使用方法回传值  
            Message msg = new Message();
            msg.what = requestCode;
            msg.obj = result;
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // 关闭reader  
                if (reader != null) {
                    // Closing the reader also closes the stream beneath it. reader stays null when
                    // the failure came before it was created.
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Blocking multipart/form-data POST with 8-second timeouts. Success is sent through the
     * handler parameter and failures through the mHandler field; run() passes the same object for
     * both. Every caught failure becomes UPLOAD_PIC_FAILE.
     */
    private void postJobDataToUV(Handler handler, String serverUrl, int requestCode,
                                 Map<String, Object> keyValues) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            // 新建一个URL对象
            URL url = new URL(serverUrl);
            // 打开一个HttpURLConnection连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式
            conn.setDoOutput(true);
            // setDoOutput(true) is what lets getOutputStream be used below to send a body.
            conn.setRequestMethod("POST");
            // 设置连接超时时间
            conn.setConnectTimeout(8000);
            // 设置从主机读取数据超时
            conn.setReadTimeout(8000);

            // The boundary must not appear inside any field value, or the server would split the
            // body at that point.
            String boundary = "---------7d4a6d158c9"; // 定义数据分隔线

            // Headers must be set before getOutputStream is called; setting them afterwards throws
            // IllegalStateException.
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            /**
             * 普通的表单数据
             */
            if (keyValues != null && !keyValues.isEmpty()) {
                // Each map entry becomes one part. An empty or null map produces a body that holds
                // only the closing delimiter.
                for (Map.Entry<String, Object> entry : keyValues.entrySet()) {
                    writeSimpleFormField(boundary, out, entry);
                }
            }
            /**
             * 结尾数据
             */
            String endStr = BOUNDARY_PREFIX + boundary + BOUNDARY_PREFIX + LINE_END;
            // The closing delimiter is the boundary with -- on both sides. getInputStream below
            // then completes the request and waits for the reply.
            out.write(endStr.getBytes());
            // 获取服务器端返回的输入流
            InputStream is = conn.getInputStream();


            // The device's reply is read as UTF-8 and trimmed before it is sent.
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));


            String getData;
            while ((getData = reader.readLine()) != null) {
                sb.append(getData);
            }
            final String result = sb.toString().trim();

            // 使用方法回传值
            Message msg = handler.obtainMessage();
            // The reply is sent as text only; this method does not parse it.
            msg.what = requestCode;
            msg.obj = result;
            handler.sendMessage(msg);

        } catch (SocketTimeoutException e) {
            // A timeout is reported with the same UPLOAD_PIC_FAILE code as other errors, so the
            // receiver cannot tell a timeout from any other failure.
            Message msg = new Message();
            msg.what = ParmUtil.UPLOAD_PIC_FAILE;
            mHandler.sendMessage(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
            Message msg = new Message();
            msg.what = ParmUtil.UPLOAD_PIC_FAILE;
            mHandler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("HTTP", "IO错误");
            Message msg = new Message();
            msg.what = ParmUtil.UPLOAD_PIC_FAILE;
            mHandler.sendMessage(msg);
        } finally {
            try {
                // 关闭reader
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 普通的表单数据写上去
     *
     * @param boundary
     * @param out
     * @param entry
     * @throws IOException
     */
    private static void writeSimpleFormField(String boundary,
                                             DataOutputStream out,
                                             Map.Entry<String, Object> entry)
            throws IOException {
        /**
         * 写入数据分隔符
         */
        String boundaryStr = BOUNDARY_PREFIX + boundary + LINE_END;
        // Opens a part. With boundary B and entry type=jpg, this method writes --B, CRLF,
        // Content-Disposition: form-data; name="type", CRLF, CRLF, jpg, CRLF.
        out.write(boundaryStr.getBytes());
        /**
         * 内容部分
         */
        String contentDispositionStr = String.format(
                "Content-Disposition: form-data; name=\"%s\"", entry.getKey())
                + LINE_END + LINE_END;
        // The blank line after the header separates part headers from the value; the server reads
        // everything after it up to the next delimiter as the value.
        out.write(contentDispositionStr.getBytes());
        /**
         * 字段值直接转成字符串输出
         */
        String valueStr = entry.getValue().toString() + LINE_END;
        // The value is written through toString(), so it must not be null. Bytes use the default
        // charset, and no Content-Type is given for the part.
        out.write(valueStr.getBytes());
    }

    /**
     * Blocking GET to the device with 8-second timeouts; on success the trimmed UTF-8 text is sent
     * under requestCode. A timeout is swallowed and other I/O errors are only logged, so the
     * receiver hears nothing on failure.
     */
    private void getRequestUV(Handler mHandler, String serverUrl, int requestCode) {

        StringBuffer sb = new StringBuffer();
        try {
            // 新建一个URL对象  
            URL url = new URL(serverUrl);
            // 打开一个HttpURLConnection连接  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式和超时时间  
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // 获取服务器端返回的输入流  
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String data;
            while ((data = reader.readLine()) != null) {
                sb.append(data);
            }
            final String result = sb.toString().trim();

            // obtainMessage takes a Message from the shared pool and sets this handler as its
            // target before it is sent.
            Message msg = mHandler.obtainMessage();
            msg.what = requestCode;
            msg.obj = result;
            mHandler.sendMessage(msg);

        } catch (SocketTimeoutException e) {

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("HTTP", "IO错误");
        }
    }

    /**
     * Blocking GET with 10-second timeouts that only reports success: the reply must pass a check
     * for the given code. Codes other than CHECK_CONNECT_UV and CHECK_CONNECT_PC read the reply
     * and send nothing.
     */
    private void getRequestUV(Handler mHandler, String serverUrl, int requestCode, String ip) {

        StringBuffer sb = new StringBuffer();
        BufferedReader reader;
        try {
            // 新建一个URL对象  
            URL url = new URL(serverUrl);
            // 打开一个HttpURLConnection连接  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式和超时时间  
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // 获取服务器端返回的输入流  
            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String data;
            while ((data = reader.readLine()) != null) {
                sb.append(data);
            }
            String result = sb.toString().trim();
            if (requestCode == ParmUtil.CHECK_CONNECT_UV) {
                Log.e("result11==", result);
                // The reply must be a JSON object with a type key. Anything else throws
                // JSONException, which is caught below, and no message is sent.
                JSONObject jsonObject = new JSONObject(result);
                String type = jsonObject.getString("type");
                // The check is case-sensitive: only the exact text success counts as a connection.
                if (type.equals("success")) {

                    Message msg = mHandler.obtainMessage();
                    msg.what = requestCode;
                    // Sends back the address that was probed, not the reply text, so the receiver
                    // learns which device answered.
                    msg.obj = ip;
                    mHandler.sendMessage(msg);
                }

            }
            if (requestCode == ParmUtil.CHECK_CONNECT_PC) {
                Log.e("result22==", result);
                // The trimmed reply must equal ip exactly. For ip A, a reply of A followed by a
                // newline matches, because readLine and trim remove the newline.
                if (result.equals(ip)) {

                    Message msg = mHandler.obtainMessage();
                    msg.what = requestCode;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (SocketTimeoutException e) {
        } catch (UnsupportedEncodingException e) {
            // The catches here only log; none of these failures sends a message to the handler.
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
