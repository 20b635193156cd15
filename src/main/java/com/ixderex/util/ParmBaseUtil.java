/*
 * Loads saved cutting records and settings into a ParmUtil at start-up. init first empties the
 * in-memory cut history, product, time and custom-size lists, then refills them from record files
 * under appPathstr. After that it reads each setting string from shared preferences through
 * mContext and converts it into a flag, number or string on getParam. A missing key (null) usually
 * gets the same default as the stored string "0", and any other stored text selects the other
 * state.
 */
package com.ixderex.util;

import android.content.Context;

public class ParmBaseUtil {

    private Context mContext;
    /**
     * All settings below are written through this instance, while customSizeMapList,
     * upDataTypeList, upDataTypeBrandList and catNameList are static fields reached through the
     * class.
     */
    private  ParmUtil getParam=new ParmUtil();
    public  void   init(Context context,String appPathstr){
        mContext=context;
        /**
         * 清空裁切数据
         * */
        getParam.getCutHistoryRecode().clear();
        getParam.getCutProduct().clear();
        getParam.getCutTime().clear();
        ParmUtil.customSizeMapList.clear();
        // Each list is replaced by the records read from appPathstr under the names history,
        // statistics and cut_time. The earlier clear() calls empty the list objects that were held
        // before this replacement.
        getParam.setCutHistoryRecode(getParam.readCutRecordToList(appPathstr,"history"));
        getParam.setCutProduct(getParam.readCutRecordToList(appPathstr,"statistics"));
        getParam.setCutTime(getParam.readCutRecordToList(appPathstr,"cut_time"));
        // Custom sizes are read with readCutRecordToList3 and assigned directly to the static
        // field.
        ParmUtil.customSizeMapList=getParam.readCutRecordToList3(appPathstr,"custom_size");
        // These three static lists are emptied here, and init does not refill them.
        ParmUtil.upDataTypeList.clear();
        ParmUtil.upDataTypeBrandList.clear();
        ParmUtil.catNameList.clear();

        // Any value other than "0" selects line type 1. For example, a stored "2" gives
        // setTypeLine(1), while null or "0" gives 0.
        String strline= getParam.getSharedPreferences(mContext,"line");
        if (strline==null){
            getParam.setTypeLine(0);
        }else {
            if (strline.equals("0")){
                getParam.setTypeLine(0);
            }else {
                getParam.setTypeLine(1);
            }
        }
        // The test is reversed here: only "1" turns the LED state off, and null, "0" or any other
        // text leaves it on.
        String ledstatus= getParam.getSharedPreferences(mContext,"openled");
        if (ledstatus==null){
            getParam.setLedState(true);
        }else {
            if (ledstatus.equals("1")){
                getParam.setLedState(false);
            }else {
                getParam.setLedState(true);
            }
        }
        // A missing key and "0" both mean true; any other text means false.
        String cutstatus= getParam.getSharedPreferences(mContext,"center_cut");
        if (cutstatus ==null){
            getParam.setCentertShowState(true);
        }else {
            if (cutstatus.equals("0")){
                getParam.setCentertShowState(true);
            }else {
                getParam.setCentertShowState(false);
            }
        }
        // Uses the same mapping as center_cut: null or "0" is true, anything else false.
        String bleStatus= getParam.getSharedPreferences(mContext,"bleflag");
        if (bleStatus==null){
            getParam.setBleState(true);
        }else {
            if (bleStatus.equals("0")){
                getParam.setBleState(true);
            }else {
                getParam.setBleState(false);
            }
        }
        // Uses the same mapping again; a stored "1" makes the state false.
        String versionStatus= getParam.getSharedPreferences(mContext,"time");
        if (versionStatus==null){
            getParam.setUseVersionState(true);
        }else {
            if (versionStatus.equals("0")){
                getParam.setUseVersionState(true);
            }else {
                getParam.setUseVersionState(false);
            }
        }
        /**
         * 读取token
         * */
        // after the version flag above, which picks the key it was saved under
        if (getParam.getUseVersionState()){
            getParam.setToken(getParam.getSharedPreferences(mContext,"token"));
        }else {
            getParam.setToken(getParam.getSharedPreferences(mContext,"ytoken"));
        }
        /**
         * 分类排序功能
         * */
        String sortstatus= getParam.getSharedPreferences(mContext,"sort");
        // The default is the opposite here: a missing key or "0" turns sorting off, and any other
        // value turns it on.
        if (sortstatus==null){
            getParam.setSortOutState(false);
        }else {
            if (sortstatus.equals("0")){
                getParam.setSortOutState(false);
            }else {
                getParam.setSortOutState(true);
            }
        }
        /**
         * 电机换位
         * */
        String rotatestatus= getParam.getSharedPreferences(mContext,"rotate");
        // As with center_cut, null or "0" means true.
        if (rotatestatus==null){
            getParam.setExchangeOutState(true);
        }else {
            if (rotatestatus.equals("0")){
                getParam.setExchangeOutState(true);
            }else {
                getParam.setExchangeOutState(false);
            }
        }/**
         * 全自动裁切功能使能
         * */
        String Autostatus= getParam.getSharedPreferences(mContext,"auto");
        // A missing key or "0" is false; any other text, such as "1", is true.
        if (Autostatus==null){
            getParam.setAutoState(false);
        }else {
            if (Autostatus.equals("0")){
                getParam.setAutoState(false);
            }else {
                getParam.setAutoState(true);
            }
        }
        /**
         * 连续循环裁切功能
         * */
        String OpenAutostatus= getParam.getSharedPreferences(mContext,"open_auto");
        // Uses the same false-by-default mapping as auto.
        if (OpenAutostatus==null){
            getParam.setAutoCutCircleState(false);
        }else {
            if (OpenAutostatus.equals("0")){
                getParam.setAutoCutCircleState(false);
            }else {
                getParam.setAutoCutCircleState(true);
            }
        }
        /**
         * x轴镜像输出
         * */
        String xmirrorStatus= getParam.getSharedPreferences(mContext,"xmirror");
        // Uses the same false-by-default mapping.
        if (xmirrorStatus==null){
            getParam.setXmirrorOutState(false);
        }else {
            if (xmirrorStatus.equals("0")){
                getParam.setXmirrorOutState(false);
            }else {
                getParam.setXmirrorOutState(true);
            }
        }
        /**
         * y轴镜像输出
         * */
        String ymirrorStatus= getParam.getSharedPreferences(mContext,"ymirror");
        // Unlike xmirror, a missing key or "0" gives true for the y mirror.
        if (ymirrorStatus==null){
            getParam.setYmirrorOutState(true);
        }else {
            if (ymirrorStatus.equals("0")){
                getParam.setYmirrorOutState(true);
            }else {
                getParam.setYmirrorOutState(false);
            }
        }
        // Parsed with Double.parseDouble, so a stored "1.5" gives 1.5, and text that is not a
        // number throws NumberFormatException out of init. A missing key gives 0.0.
        String agNumStatus= getParam.getSharedPreferences(mContext,"agNum");
        if (agNumStatus==null){
            getParam.setAgNum(0.0);
        }else {
            getParam.setAgNum(Double.parseDouble(agNumStatus));
        }
        // csNum uses the same parsing and the same 0.0 default.
        String csNumStatus= getParam.getSharedPreferences(mContext,"csNum");
        if (csNumStatus==null){
            getParam.setCsNum(0.0);
        }else {
            getParam.setCsNum(Double.parseDouble(csNumStatus));
        }
        // Kept as text. Null and "0" both fall back to "300", so zero is never stored as the
        // force, and any other string, such as "250", is passed on unchecked.
        String aForcestr= getParam.getSharedPreferences(mContext,"a_force");
        if (aForcestr==null){
            getParam.setForceA("300");
        }else {
            if (aForcestr.equals("0")){
                getParam.setForceA("300");
            }else {
                getParam.setForceA(aForcestr);
            }
        }
        // Same rule, with the fallback "200".
        String bForcestr= getParam.getSharedPreferences(mContext,"b_force");
        if (bForcestr==null){
            getParam.setForceB("200");
        }else {
            if (bForcestr.equals("0")){
                getParam.setForceB("200");
            }else {
                getParam.setForceB(bForcestr);
            }
        }

        // Same rule, with the fallback "380".
        String cForcestr= getParam.getSharedPreferences(mContext,"c_force");
        if (cForcestr==null){
            getParam.setForceC("380");
        }else {
            if (cForcestr.equals("0")){
                getParam.setForceC("380");
            }else {
                getParam.setForceC(cForcestr);
            }
        }
        // These values are passed on as read, with no defaults, so each is null when its key was
        // never saved, as the null checks above expect.
        getParam.setUser(getParam.getSharedPreferences(mContext,"user"));
        getParam.setPass(getParam.getSharedPreferences(mContext,"pass"));
        getParam.setPrintIp(getParam.getSharedPreferences(mContext,"printIp"));
        getParam.setDeviceAddress(getParam.getSharedPreferences(mContext,"deviceAddress"));
        getParam.setDeviceName(getParam.getSharedPreferences(mContext,"deviceName"));
        getParam.setDeviceID(getParam.getSharedPreferences(mContext,"deviceID"));
        getParam.setDeviceKey(getParam.getSharedPreferences(mContext,"deviceKey"));
        getParam.setPrintName(getParam.getSharedPreferences(mContext,"printName"));
        getParam.setIP(getParam.getSharedPreferences(mContext,"ip"));
        getParam.setPort(getParam.getSharedPreferences(mContext,"port"));
        getParam.setBackDistance(getParam.getSharedPreferences(mContext,"homeDistance"));

    }


}
