/*
 * Turns print-service requests into JSON text and hands each one, with a numeric request code and
 * the caller's Handler, to an HttpRequestThread run on the shared CommonParmUtil executor. Each
 * request method follows the same path: build a JSONObject from its arguments, serialize it and
 * call sendOrderToServer, which returns at once without waiting for the request to run. The class
 * holds no state besides its constant codes. Codes come either from the private constants below or
 * from ParmUtil.
 */
package com.ixderex.util;

import android.os.Handler;

import com.ixderex.thread.HttpRequestThread;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintServerOrderUtil {
	/**
	 * Request codes passed to sendOrderToServer. Some methods use ParmUtil's codes 1016 to 1019
	 * instead, so a new code must not match either set.
	 */
	private final int GET_PRINTER_PARAMS = 3;
	private final int SEARCH_NETWORK_PRINTER = 4;
	private final int REFRESH_PRINTER_STATE = 5;
	private final int GET_PRINTER_JOB_STATE = 6;
	private final int GET_DEVICE_INFO = 7;
	private final int GET_PRINTER_ENUM = 8;
	private final int SEARCH_PRINTER_ENUM = 11;
	private final int QUERY_DEVICE_TASK = 12;
	private final int UNINSTALL_DRIVER_EVENT = 13;
	private final int GET_FILE_PAGES = 14;
	
	/**
	 * Only queues the request and returns immediately; the work runs later on a pooled thread, so
	 * nothing from the request is available when this returns, and the handler and code are passed
	 * on unchanged to HttpRequestThread.
	 */
	public void sendOrderToServer(Handler mHandler,int requestCode,String sendStr){
		CommonParmUtil.mExecutorService.execute(new HttpRequestThread(mHandler, requestCode, sendStr));
	}
	/**
	 * 刷新打印机信息
	 * @param mHandler
	 * @param deviceId
	 */
	public void refreshPrinterInformation(Handler mHandler,String deviceId){
		// JSONObject.put declares JSONException; if it is thrown, the stack trace is printed and
		// no request is queued, so the caller gets neither a request nor an error back. The other
		// methods handle it the same way.
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			// Only deviceId is sent here, unlike most requests, which also carry deviceKey.
			sendOrderToServer(mHandler, ParmUtil.REFRESH_PRINTER_INFORMATION, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * 获取打印机列表	
	 * @param mHandler
	 * @param deviceId
	 * @param deviceKey
	 */
	public void getPrinterList(Handler mHandler,String deviceId,String deviceKey){
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			sendOrderToServer(mHandler, ParmUtil.GET_PRINTER_LIST, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * 获取打印机相关参数
	 * @param mHandler
	 * @param printerModel
	 */
	public void getPrinterParams(Handler mHandler,String printerModel){
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("printerModel", printerModel);
			// This request is keyed by printerModel alone, with no device id or key.
			sendOrderToServer(mHandler, GET_PRINTER_PARAMS, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 主动搜索局域网内的打印机
	 * @param   deviceId
	 * @param  deviceKey
	 */
	public void searchNetworkPrinter(Handler mHandler,String deviceId,String deviceKey){
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			sendOrderToServer(mHandler, SEARCH_NETWORK_PRINTER, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 刷新打印机状态
	 *   
	 * @param deviceId
	 *            设备id
	 * @param deviceKey
	 *            设备的key
	 * @param printerId
	 *            打印机id
	 */
	public void refreshPrinterState(Handler mHandler,String deviceId,String deviceKey,int printerId){
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			// printerId is put as an int, so it appears as a JSON number.
			jsonObject.put("printerId", printerId);
			sendOrderToServer(mHandler, REFRESH_PRINTER_STATE, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 获取打印机任务当前状态
	 * @param deviceId
	 * @param deviceKey
	 * @param task_id
	 */
	public void getPrinterJobState(Handler mHandler,String deviceId,String deviceKey,int task_id){
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			// task_id is an int here and becomes a JSON number, while canclePrinterJob takes it as
			// a String and sends a JSON string, so the same key has different types in the two
			// requests.
			jsonObject.put("task_id", task_id);
			sendOrderToServer(mHandler, GET_PRINTER_JOB_STATE, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * 取消打印任务
	 * @param deviceId
	 * @param deviceKey
	 * @param task_id
	 */
	public void canclePrinterJob(Handler mHandler,String deviceId,String deviceKey,String task_id){
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			jsonObject.put("task_id", task_id);
			sendOrderToServer(mHandler, ParmUtil.CANCLE_PRINTER_JOB, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * 获取设备详细信息.
	 * 这里的设备包含了打印设备和打印机
	 * @param deviceId
	 * @param deviceKey
	 */
	public void getDeviceInfo(Handler mHandler,String deviceId,String deviceKey){
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			sendOrderToServer(mHandler, GET_DEVICE_INFO, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * 获取打印机列表,不需要参数
	 */
	public void getPrinterEnum(Handler mHandler){
		// With no arguments, an empty string is sent as the body rather than a serialized empty
		// JSON object.
		sendOrderToServer(mHandler, GET_PRINTER_ENUM, "");
	}
	/**
	 * 直接打印
	 * @param mHandler mHandler
	 * @param deviceName 云打印设备名称
	 * @param deviceId 云打印设备序列号
	 * @param deviceKey 云打印设备key
	 * @param filePath 文件路径
	 * @param headerStr 文件名称
	 * @param isLocaSendPc
	 */
	public void commitPrint(Handler mHandler,String deviceName,String deviceId,String deviceKey,String filePath,String headerStr ,int isLocaSendPc){
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceName", deviceName);
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			jsonObject.put("filePath", filePath);
			jsonObject.put("headerStr", headerStr);
			// isLocaSendPc is sent as a JSON number, not a boolean.
			jsonObject.put("isLocaSendPc", isLocaSendPc);
			sendOrderToServer(mHandler, ParmUtil.COMMIT_PRINT, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 输入打印机名称查询
	 * @param devicesName
	 */
	public void searchPrinterEnum(Handler mHandler,String devicesName) {
		try {
			JSONObject jsonObject =new JSONObject();
			// The name goes under the key query, not deviceName.
			jsonObject.put("query", devicesName);
			sendOrderToServer(mHandler, SEARCH_PRINTER_ENUM, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * 查询设备任务
	 * @param deviceId
	 * @param deviceKey
	 */
	public void queryDeviceTask(Handler mHandler,String deviceId,String deviceKey) {
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			sendOrderToServer(mHandler, QUERY_DEVICE_TASK, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * Sends the device id and key, the job file path and its layout settings under GET_FILE_PAGES;
	 * devicePort, printerModel, dmPaperSize and dmOrientation are ints and become JSON numbers,
	 * while the other three values are strings.
	 */
	public void getFilePages(Handler mHandler,String deviceId,String deviceKey,int devicePort,int printerModel,String jobFile,int dmPaperSize,int dmOrientation) {
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceKey", deviceKey);
			jsonObject.put("devicePort", devicePort);
			jsonObject.put("printerModel", printerModel);
			jsonObject.put("jobFile", jobFile);
			jsonObject.put("dmPaperSize", dmPaperSize);
			jsonObject.put("dmOrientation", dmOrientation);
			sendOrderToServer(mHandler, GET_FILE_PAGES, jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
}
