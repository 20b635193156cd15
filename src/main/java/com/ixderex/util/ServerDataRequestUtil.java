/*
 * Builds JSON request bodies for connection checks, image uploads and account calls, and hands
 * each one, with the caller's Handler and a numeric request code, to an HttpsRequestThread run on
 * the shared CommonParmUtil.mExecutorService. Every public method follows the same path: fill a
 * fresh JSONObject, serialize it to a string, and pass that string to sendHttpOther, so none of
 * them returns a result. The class keeps no state of its own, so one instance can serve any caller
 * and the calls need no particular order.
 */
package com.ixderex.util;

import android.os.Handler;

import com.ixderex.thread.HttpsRequestThread;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDataRequestUtil {
    /**
     * Queues one request by giving the handler, request code and serialized JSON to a new
     * HttpsRequestThread on the shared executor; this method does not wait for that task to run,
     * so it returns at once.
     */
    public void sendHttpOther(Handler mHandler,int requestCode,String parm) {
        CommonParmUtil.mExecutorService.execute(new HttpsRequestThread(mHandler, requestCode, parm));
    }
    /**
     * 图片上传到UV打印平台
     */
    public void upLoadPicToUV(Handler mHandler,String img,String type,String imageName,String ip){
        // If a JSONException is thrown it is only printed, and sendHttpOther is never reached, so
        // the handler hears nothing about this call.
        try {
            JSONObject jsonObject = new JSONObject();
            // Android's JSONObject.put removes the key when the value is null instead of failing,
            // so a null argument simply leaves that field out of the body.
            jsonObject.put("img",img);
            jsonObject.put("type",type);
            jsonObject.put("imageName",imageName);
            jsonObject.put("ip",ip);
            // The image string goes into the body exactly as the caller passed it; no encoding is
            // added here.
            sendHttpOther(mHandler, ParmUtil.UPLOAD_PIC, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
    /**
     * UV打印平台清除墨头和喷头
     */
    public void printTestClearInkUV(Handler mHandler,String type,String ip){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type",type);
            jsonObject.put("ip",ip);
            // The body has the same type and ip fields as an upload without the image, so the
            // PRINT_TOOL code is what separates this request from an upload.
            sendHttpOther(mHandler, ParmUtil.PRINT_TOOL, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 检查打印机连接
     */
    public void checkConnectPrint(Handler mHandler,String ip){
        try {
            String openurl = "http://"+ip+":8081/ip";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",openurl);
            jsonObject.put("ip",ip);
            sendHttpOther(mHandler, ParmUtil.CHECK_CONNECT_PC, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 检查UV打印平台连接
     */
    public void checkConnectUV(Handler mHandler,String ip){
        try {
            String openurl = "http://"+ip+":8090/rest/connect";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",openurl);
            jsonObject.put("ip",ip);
            sendHttpOther(mHandler, ParmUtil.CHECK_CONNECT_UV, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1000 用户登录
     */
    public void loginUser(Handler mHandler,String user,String pass,String version){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("pass",pass);
            jsonObject.put("version",version);
            // Besides the request code, the body carries apiName, the operation name sent to the
            // server. Each account method that sets it uses a different value.
            jsonObject.put("apiName","login");
            sendHttpOther(mHandler, ParmUtil.LOGIN_USER, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1001 获取用户剩余可用次数
     */
    public void getUserUsable(Handler mHandler,String user,String token,String version){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("token",token);
            jsonObject.put("version",version);
            jsonObject.put("apiName","getUserMoney");
            String sendBuf = jsonObject.toString();
            // The request code is given as the literal 1001, the number in the doc comment, rather
            // than as a ParmUtil constant.
            sendHttpOther(mHandler,1001, sendBuf);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1002 客户端充值
     */
    public void useKey(Handler mHandler,String user,String token,String version,String key){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("token",token);
            jsonObject.put("version",version);
            jsonObject.put("key",key);
            jsonObject.put("apiName","useKey");
            String sendBuf = jsonObject.toString();
            // The recharge key travels in the same body as the session token and is sent under the
            // literal code 1002.
            sendHttpOther(mHandler,1002, sendBuf);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1003 修改密码
     */
    public void setUserPass(Handler mHandler,String user,String token,String version,String newPass){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("token",token);
            jsonObject.put("version",version);
            jsonObject.put("newPass",newPass);
            jsonObject.put("apiName","setSelfNewPass");
            sendHttpOther(mHandler, ParmUtil.SET_USER_PASS, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 经纬度上传接口
     */
    public void setUserLocation(Handler mHandler,String user,String token,String country,
                                String province,String city,String street,
                                String latitude,String longitude,String precision,String version){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("token",token);
            jsonObject.put("country",country);
            jsonObject.put("province",province);
            jsonObject.put("city",city);
            jsonObject.put("street",street);
            jsonObject.put("latitude",latitude);
            jsonObject.put("longitude",longitude);
            jsonObject.put("precision",precision);
            jsonObject.put("version",version);
            jsonObject.put("apiName","setUserLocation");
            // Coordinates and precision arrive as strings and go into the body unchanged, so any
            // number formatting is up to the caller.
            sendHttpOther(mHandler, ParmUtil.SET_LOCATION, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1005 获取注册码
     */
    public void getRegisterCode(Handler mHandler,String user,String version){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("version",version);
            jsonObject.put("apiName","getRegisterCode");
            sendHttpOther(mHandler, ParmUtil.GET_REGISTER_CODE, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1006 注册用户
     */
    public void registerUser(Handler mHandler,String user,String version,String uid,String captcha,
                             String name1,String Phone,String key,String pass){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("version",version);
            jsonObject.put("uid",uid);
            jsonObject.put("captcha",captcha);
            jsonObject.put("name1",name1);
            jsonObject.put("Phone",Phone);
            jsonObject.put("key",key);
            jsonObject.put("pass",pass);
            // Registration sends no token. JSON keys are case-sensitive, so name1 and Phone are
            // sent with exactly these spellings.
            jsonObject.put("apiName","registerUser");
            sendHttpOther(mHandler, ParmUtil.REGISTER_USER, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1007 获取裁片类型
     */
    public void getCutClass(Handler mHandler,String user,String token,String version){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("token",token);
            jsonObject.put("version",version);
            // Unlike the login and account calls above, getCutClass, getClassData and getPltData
            // put no apiName in the body, so only the request code identifies them.
            sendHttpOther(mHandler, ParmUtil.GET_CUT_CLASS, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1008 获取裁片代码、名称
     */
    public void getClassData(Handler mHandler,String user,String token,String version,String cutName){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("token",token);
            jsonObject.put("cutName",cutName);
            jsonObject.put("version",version);
            sendHttpOther(mHandler, ParmUtil.GET_CLASS_DATA, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1009 获取裁片平台对应关系
     */
    public void getPltData(Handler mHandler,String user,String token,String version,
                           String cut,String brand,String model){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("token",token);
            jsonObject.put("version",version);
            jsonObject.put("cut",cut);
            jsonObject.put("brand",brand);
            jsonObject.put("model",model);
            sendHttpOther(mHandler, ParmUtil.GET_PLT_DATA, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1010 检测版本更新
     */
    public void checkUpdateApp(Handler mHandler,String url){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",url);
            // From here on the bodies carry a caller-supplied url and no user or token, so the
            // caller must pass the full address.
            sendHttpOther(mHandler, ParmUtil.CHECK_UPDATE, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 1011 获取可裁切数量
     */
    public void getAllNum(Handler mHandler,String url){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",url);
            String sendBuf = jsonObject.toString();
            // The request code is the literal 1011 rather than a constant.
            sendHttpOther(mHandler,1011, sendBuf);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
    /**
     * 1012 数据传输接口
     */
    public void snedAccount(Handler mHandler,String url,String user,String pass,String type){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",user);
            jsonObject.put("pass",pass);
            jsonObject.put("type",type);
            jsonObject.put("url",url);
            // The credentials and a type value are sent together with the target url in a single
            // body under SEND_ACCOUNT.
            sendHttpOther(mHandler, ParmUtil.SEND_ACCOUNT, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
    /**
     * 1021 检查序列号是否存在
     */
    public void checkSnExit(Handler mHandler,String url,String code){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",url);
            jsonObject.put("code",code);
            String sendBuf = jsonObject.toString();
            // The request code is the literal 1021, the number named in the doc comment.
            sendHttpOther(mHandler,1021, sendBuf);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
    /**
     * 1013 获取打印参数
     */
    public void getPrintParm(Handler mHandler,String url){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",url);
            sendHttpOther(mHandler, ParmUtil.GET_PRINT_PARM, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
    /**
     * 1014 获取系统存放图片资源
     */
    public void getImageResources(Handler mHandler,String url){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",url);
            sendHttpOther(mHandler, ParmUtil.GET_PIC_TK, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
    /**
     * 1015 获取类别图片资源
     */
    public void getImageResourcesType(Handler mHandler,String url){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",url);
            // The body is the same single url field as in getImageResources, so only GET_PIC_TYPE
            // versus GET_PIC_TK tells these two requests apart.
            sendHttpOther(mHandler, ParmUtil.GET_PIC_TYPE, jsonObject.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

}
