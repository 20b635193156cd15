/*
 * Holds the app's shared runtime state and some file and storage helpers. Nearly every field is
 * static, so all ParmUtil instances and all callers read and write one set of values. The one
 * exception is lastClickTime, which belongs to each instance. The static state covers the
 * Bluetooth and Wi-Fi handles and streams, message codes, device-type codes, cutting parameters,
 * selection indices and model lists, and the instance getters and setters pass straight through to
 * it. The helpers read and write UTF-8 text and JSON files, store strings in SharedPreferences,
 * and stream a file to the connected machine on a background thread while a progress dialog is
 * shown.
 */
package com.ixderex.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.ixderex.data.BrandDataInfo;
import com.ixderex.view.MyDialog;
import com.ixderex.view.RoundProgressBar;
import com.ixderex.vivancut3pro.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance carries only its own click timestamp for isFastClick. Everything else it reads or
 * writes is static, so creating a new ParmUtil never resets any state.
 */
public class ParmUtil {

    /**
     * These connection objects are shared by every caller. sendFileToMachine writes to bleOs or
     * wifiOs depending on isBle, and silently skips a chunk when the chosen stream is still null.
     */
    public static BluetoothDevice device = null;
    public static BluetoothSocket bTSocket = null;
    public static BluetoothAdapter mBTAdapter = null;
    public static OutputStream bleOs = null;
    public static OutputStream wifiOs = null;
    public static InputStream wifiIs = null;
    public static InputStream bleIs = null;
    public static Socket socket = null;
    /**
     * These selection indices start at 0, so code that reads them before any selection gets the
     * first entry rather than an error.
     */
    public static int catPosition = 0;
    public static int brandPosition = 0;
    public static int modelPosition = 0;
    public static int memBranePosition = 0;

    public static BrandDataInfo brandDataInfo;
    public static BrandDataInfo phoneBrandDataInfo;
    /**
     * These message codes run from 0 to 22 and each value is distinct. They pair connect, close
     * and failure states per link: BLE uses 0, 1 and 2 and Wi-Fi uses 3, 4 and 5.
     */
    public static final int WIFI_CONNECTED = 4;
    public static final int BLE_CONNECTED = 1;
    public static final int WIFI_CLOSE = 3;
    public static final int BLE_CLOSE = 0;
    public static final int WIFI_CONNECTFAILE = 5;
    public static final int BLE_CONNECTFAILE = 2;
    public static final int REC_MACHINE_DATA = 6;
    public static final int SHOW_BRAND_VIEW = 7;
    public static final int SHOW_DATA_TO_VIEW = 8;
    public static final int SLEEP_OVER = 9;
    public static final int SEND_FILE_DATA = 10;
    public static final int CLEAN_CACHE = 11;
    public static final int SHOW_PIC_NAME = 12;
    public static final int SHOW_PIC_IMAGE = 13;
    public static final int GET_HTML_PIC_IMAGE = 14;
    public static final int GET_BACK_PIC_IMAGE = 15;
    public static final int CHECK_IP_TIME_OUT = 16;
    public static final int UPLOAD_PIC_FAILE = 17;
    public static final int PRINT_TOOL = 18;
    public static final int CHECK_CONNECT_PC = 19;
    public static final int CHECK_CONNECT_UV = 20;
    public static final int UPLOAD_PIC = 21;
    public static final int GET_CANON_IP = 22;

    /**
     * These request and status codes start at 1000, so they never collide with the 0–22 codes
     * above or with EXIT_APP (-1). A single switch can therefore tell all of them apart.
     */
    public static final int LOGIN_USER = 1000;
    public static final int GET_USER_USABLE = 1001;
    public static final int USE_KEY = 1002;
    public static final int SET_USER_PASS = 1003;
    public static final int SET_LOCATION = 1004;
    public static final int GET_REGISTER_CODE = 1005;
    public static final int REGISTER_USER = 1006;
    public static final int GET_CUT_CLASS = 1007;
    public static final int GET_CLASS_DATA = 1008;
    public static final int GET_PLT_DATA = 1009;
    public static final int CHECK_UPDATE = 1010;
    public static final int GET_ALL_NUM = 1011;
    public static final int SEND_ACCOUNT = 1012;
    public static final int GET_PRINT_PARM = 1013;
    public static final int GET_PIC_TK = 1014;
    public static final int GET_PIC_TYPE = 1015;
    public static final int GET_PRINTER_LIST = 1016;
    public static final int COMMIT_PRINT = 1017;
    public static final int REFRESH_PRINTER_INFORMATION = 1018;
    public static final int CANCLE_PRINTER_JOB = 1019;
    public static final int SOCKET_TIME_OUT = 1020;
    public static final int CHECK_SN_CODE = 1021;
    public static final int ERROR_NETWORK = 1022;
    public static final int ERROR_CONNECT_SERVER = 1023;
    public static final int MSG_GET_STATUS = 1024;
    public static final int MSG_STOP_DISCOVERY = 1025;
    public static final int SEND_FILE_CANON = 1026;
    public static final int GET_PASS = 1027;

    public static final int EXIT_APP = -1;

    /**
     * TYPE_LINE is not final: setTypeLine and getTypeLine change and read it at run time, and the
     * value is shared by every instance.
     */
    public static int TYPE_LINE = 0;

    /**
     * These device-category codes are consecutive, from TYPE_PHONE = 100 to TYPE_UNKNOWN = 113, so
     * each maps to exactly one category.
     */
    public static final int TYPE_PHONE = 100;
    public static final int TYPE_WATCH = 101;
    public static final int TYPE_IPAD = 102;
    public static final int TYPE_CAMERA = 103;
    public static final int TYPE_CAR = 104;
    public static final int TYPE_OTHER = 105;
    public static final int TYPE_POS = 106;
    public static final int TYPE_E_CIGARETTE = 107;
    public static final int TYPE_PSP = 108;
    public static final int TYPE_COMPUTER = 109;
    public static final int TYPE_SOUND = 110;
    public static final int TYPE_EARPHONE = 111;
    public static final int TYPE_CUSTOM = 112;
    public static final int TYPE_UNKNOWN = 113;

    /**
     * These TYPE_ fields are mutable statics despite their constant-style names. TYPE_MODEL starts
     * at 1 and the others at 0, and they change only through their setters or by direct
     * assignment.
     */
    public static int TYPE_NEW_SERVER = 0;
    public static int TYPE_PRODUCT = 0;
    public static int TYPE_MODEL = 1;
    public static int TYPE_PRE_MODEL = 0;

    /**
     * These global flags drive behaviour elsewhere. isConnectWifi and isConnectBle gate
     * sendFileToMachine, isBle picks which output stream it uses, and isSending is true only while
     * that method's background loop runs.
     */
    public static boolean isReactionOpen = false;
    public static boolean isSending = false;
    public static boolean isChangeReconnect = true;
    public static boolean isNeedReconnect = true;
    public static boolean isNowMatchUser = true;
    public static boolean isConnectWifi = false;
    public static boolean isConnectBle = false;
    public static boolean isGetAccoutSucc = false;
    public static boolean isSendAccoutSucc = false;
    public static boolean isCloudBox = false;
    public static boolean isOpenLed = true;
    public static boolean isCentertShow = false;
    public static boolean isBle = true;
    public static boolean isNum = true;
    public static boolean isSort = false;
    public static boolean isExchange = true;
    public static boolean isXmirror = false;
    public static boolean isYmirror = true;
    public static boolean isAuto = false;
    public static boolean isAutoCutCircle = false;
    public static boolean isEnglish = false;
    public static boolean isCheckUpdate = false;
    public static boolean isClickHistory = false;
    public static boolean isSearchForBrand = false;
    public static boolean isBackBrand = false;

    /**
     * These strings start as "0" rather than null, so their getters return a usable string until a
     * setter stores something else. The three force defaults are 300, 200 and 380.
     */
    public static String nowSpeed = "0";
    public static String nowForce = "0";
    public static String nowPsc = "0";
    public static String nowTotalData = "0";
    public static String nowUsable = "0";
    public static String nowBack = "0";
    public static String deviceAddress = "0";
    public static String deviceName = "0";
    public static String ip = "0";
    public static String port = "0";
    public static String nowtoken = "0";
    public static String aForceNum = "300";
    public static String bForceNum = "200";
    public static String cForceNum = "380";
    public static String user = "0";
    public static String pass = "0";
    public static String deviceId = "0";
    public static String deviceKey = "0";
    public static String printName = "0";
    public static String printIpadress = "0";
    public static String searchBrandStr = "";
    public static String searchModelStr = "";

    public static String catName = "";
    public static String catShowName = "";
    public static String brandName = "";
    public static String brandEnName = "";
    public static String brandShowName = "";
    public static String modelName = "";
    public static String modelUrl = "";
    public static String modelShowName = "";
    public static String modelTypeName = "";
    public static String modelSizeX = "";
    public static String modelSizeY = "";
    public static String modelTime = "";
    /**
     * This value starts as "0-0", two numbers joined by a dash, rather than empty like the other
     * model fields.
     */
    public static String modelActualSize = "0-0";
    public static String selectPicUrl = "";
    public static String isNowGetDataName = "";
    /**
     * agNum and csNum are boxed Doubles, so setAgNum or setCsNum can store null, and unboxing that
     * null elsewhere would throw.
     */
    public static Double agNum = 0.0;
    public static Double csNum = 0.0;
    public static final String REQUEST_SERVER_URL = "https://console.cutter-server.example";

    public static final String BRNAD_NAME = "BRNAD_NAME";
    public static final String MODEL_NAME = "MODEL_NAME";

    /**
     * Each map here has the same shape as the entries readCutRecordToList3 returns.
     */
    public static ArrayList<HashMap<String, String>> customSizeMapList = new ArrayList<>();

    public static ArrayList<String> updateList = new ArrayList<>();
    public static ArrayList<String> upDataTypeList = new ArrayList<>();
    public static ArrayList<String> upDataTypeBrandList = new ArrayList<>();
    public static ArrayList<String> catNameList = new ArrayList<>();
    public static ArrayList<String> catEnNameList = new ArrayList<>();
    public static ArrayList<String> brandChNameList = new ArrayList<>();
    public static ArrayList<String> brandEnNameList = new ArrayList<>();
    public static ArrayList<String> brandUrlList = new ArrayList<>();

    /**
     * Each of these lists is private but shared statically. The setters store the caller's list
     * reference and the getters return it directly, so any change a caller makes to a returned
     * list changes the shared state for everyone.
     */
    private static List<String> modelDataOriginList = new ArrayList<>();
    private static List<String> modelEnDataOriginList = new ArrayList<>();
    private static List<String> modelXSizeOriginList = new ArrayList<>();
    private static List<String> modelYSizeOriginList = new ArrayList<>();
    private static List<String> modelTimeOriginList = new ArrayList<>();
    private static List<Integer> modelSortOriginList = new ArrayList<>();
    private static List<String> modelGradeOriginList = new ArrayList<>();
    private static List<String> modelActualSizeOriginList = new ArrayList<>();
    private static List<String> modelDataShowList = new ArrayList<>();
    private static List<String> modelClassifyTypeList = new ArrayList<>();
    private static List<String> modelModelTypeList = new ArrayList<>();
    private static List<String> modelModeMatchList = new ArrayList<>();
    private static List<String> cutHistoryRecode = new ArrayList<>();
    private static List<String> cutProduct = new ArrayList<>();
    private static List<String> cutTime = new ArrayList<>();
    private static String cutData;
    public static final String CAT_CLICK_POSITION = "CAT_CLICK_POSITION";
    /**
     * This starts at 0, so the first isFastClick call on a new instance returns true, because the
     * current millisecond time is far past 8000.
     */
    private long lastClickTime;
    private final int MIN_CLICK_DELAY_TIME = 8000;

    /**
     * Returns true only when at least 8000 ms have passed since the previous call on this
     * instance. The timestamp is updated on every call, including calls that return false. For
     * example, calls at 0 s, 5 s, 12 s and 21 s return false, false, false and true after the
     * first call: 5−0, 12−5 and 21−12 are 5, 7 and 9 seconds.
     */
    public boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    /**
     * Only a regular file is deleted, and the boolean from delete is ignored, so a failed delete
     * goes unreported. A directory or a missing path only logs an error.
     */
    public void deleteFile(String txt_path, String file_name) {
        File file = new File(txt_path, file_name);
        if (file.isFile() && file.exists()) {
            file.delete();
        } else {
            Log.e("Login", "can not find file");
        }
    }

    /**
     * Returns at most 20 distinct entries. For an input of 20 or fewer, it keeps the items in
     * order and drops repeats, keeping the first occurrence. For a longer input it moves the last
     * element to the front, then fills the remaining slots with the first 19 elements. A null
     * input yields an empty list.
     */
    public List<String> removeListLast(List<String> listHistory) {
        List<String> list = new ArrayList<String>();
        List<String> mylist = new ArrayList<String>();
        mylist.clear();
        list.clear();
        String str = null;
        if (listHistory != null) {
            // This loop pre-fills "1" placeholders, one per input item and capped at 20, so that
            // list.set below has slots to write into. In the 20-or-fewer case every placeholder is
            // overwritten.
            for (int i = 0; i < listHistory.size(); i++) {
                list.add("1");
                if (i == 19) {
                    break;
                }
            }
            for (int i = 0; i < listHistory.size(); i++) {
                // Trace for 22 items h0..h21: i=0 puts h21 at slot 0 and saves h0; each later i
                // puts the saved previous item at slot i. The loop breaks at i=19, giving [h21,
                // h0, …, h18] and dropping h19 and h20.
                if (listHistory.size() > 20) {
                    if (i == 0) {
                        str = listHistory.get(i);
                        list.set(i, listHistory.get(listHistory.size() - 1));
                    } else {
                        list.set(i, str);
                        str = listHistory.get(i);
                    }
                    if (i == 19) {
                        break;
                    }
                } else {
                    list.set(i, listHistory.get(i));
                }
            }
        } else {
            list = new ArrayList<String>();
        }
        // This pass removes duplicates in order using a linear contains check. The check is
        // quadratic, but n is at most 20, so the cost stays small.
        if (!list.isEmpty()) {
            Iterator<String> ite = list.iterator();
            while (ite.hasNext()) {
                String data = ite.next();
                boolean isHave = mylist.contains(data);
                if (!isHave) {
                    mylist.add(data);
                }
            }
        }
        return mylist;
    }

    /**
     * The preferences file and the key inside it are both named saveName, so getSharedPreferences
     * must be called with the same name to read the value back. commit() writes synchronously, and
     * its boolean result is ignored.
     */
    public void setSharedPreferences(Context mContext, String saveName, String data) {
        SharedPreferences share = mContext.getSharedPreferences(saveName, Context.MODE_APPEND);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(saveName, data);
        editor.commit();
    }

    /**
     * Returns null both when nothing was stored and when an empty string was stored, so callers
     * cannot tell those two cases apart. If an exception is thrown, for example because the
     * context is null, the method returns the initial null.
     */
    public String getSharedPreferences(Context mContext, String getDataName) {
        String result = null;
        try {
            SharedPreferences share = mContext.getSharedPreferences(getDataName, Context.MODE_PRIVATE);
            result = share.getString(getDataName, "");
            if (result.equals("")) {
                return null;
            }
        } catch (Exception ea) {
            ea.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the progress dialog at once on the calling thread, then sends the file from a new
     * thread. If neither link flag is set, the thread ends without sending anything and the dialog
     * stays open until the user cancels it.
     */
    public void sendFileToMachine(final String path, Activity mActivity) {
        View  view = mActivity.getLayoutInflater().inflate(R.layout.send_file_dialog,null);
        final RoundProgressBar mRoundProgressBar = view.findViewById(R.id.roundProgressBar2);
        MyDialog mMyDialog = new MyDialog(mActivity, 0, 0, view, R.style.MyDialogOne);
        mMyDialog.setCancelable(true);
        mMyDialog.show();
        new Thread(new Runnable(){
            @Override
            public void run() {
                if (isConnectWifi || isConnectBle) {
                    isSending = true;
                    try (InputStream fosfrom = new FileInputStream(path)) {
                        // For a FileInputStream, available() gives the remaining byte count, and
                        // that count is used as the progress maximum. The file is sent in 128-byte
                        // chunks with a 50 ms pause after each one. A 12,800-byte file is 100
                        // chunks, so the transfer takes at least about 5 seconds.
                        int fileLen = fosfrom.available();
                        byte bt[] = new byte[128];
                        int c;
                        int sendNum = 0;
                        mRoundProgressBar.setMax(fileLen);
                        while ((c = fosfrom.read(bt)) > 0) {
                            sendNum = sendNum + c;
                            // The link is chosen again for every chunk from isBle. Changing that
                            // flag mid-transfer would therefore split one file across both
                            // streams.
                            if (getBleState()) {
                                if (bleOs != null) {
                                    bleOs.write(bt, 0, c);
                                    bleOs.flush();
                                }
                            } else {
                                if (wifiOs != null) {
                                    wifiOs.write(bt, 0, c);
                                    wifiOs.flush();
                                }
                            }
                            // Progress counts bytes read and handed to the stream. It still
                            // advances when the selected stream is null and the chunk was skipped.
                            mRoundProgressBar.setProgress(sendNum);
                            Thread.sleep(50);
                        }
                        // The dialog closes only when the loop ends normally. If an IOException or
                        // an interruption occurs, the dialog stays shown, but isSending is still
                        // cleared below.
                        mMyDialog.cancel();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isSending = false;
                }
            }
        }).start();
    }

    /**
     * Returns true only for an existing regular file. A directory with that name, or any
     * exception, gives false.
     */
    public boolean readTextExit(String txt_path, String file_name) {
        try {
            File file = new File(txt_path, file_name);
            if (file.isFile() && file.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the directory if needed and replaces any existing file with the JSON text encoded as
     * UTF-8. Failures are only logged, so callers cannot detect a failed write.
     */
    public void writeJsonDataLocal(String jsonPath, String filename, String json) {

        try {
            File file = new File(jsonPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file1 = new File(jsonPath, filename);
            if (file1.exists()) {
                file1.delete();
            }
            FileOutputStream os = new FileOutputStream(file1);
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
            writer.write(json);
            writer.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Reads the whole file in one read into a buffer sized by available() and decodes it as UTF-8.
     * Any exception, including a missing file, is swallowed and the method returns "", so an
     * absent file looks the same as an empty one.
     */
    public String readLocalJson(String jsonPath, String fileName) {
        InputStream instream = null;
        String resultString = "";
        try {
            File file = new File(jsonPath, fileName);
            instream = new FileInputStream(file);
            byte[] buffer = new byte[instream.available()];
            instream.read(buffer);
            resultString = new String(buffer, "UTF-8");
        } catch (Exception e) {
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultString;
    }

    /**
     * Returns one entry per line, or an empty list when the file is missing. An exception stops
     * reading and returns the lines read so far.
     */
    public List<String> readCutRecordToList(String txt_path, String file_name) {
        String lineTxt;
        List<String> ModelData = new ArrayList<String>();
        try {
            File file = new File(txt_path, file_name);
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                while ((lineTxt = br.readLine()) != null) {
                    // Splitting at the last '<' and joining the two parts rebuilds the same text,
                    // so each entry equals its line either way. For example, "abc<x>" becomes
                    // "abc" plus "<x>", which is "abc<x>".
                    if (lineTxt.lastIndexOf("<") != -1 && lineTxt.lastIndexOf(">") != -1) {
                        String model = lineTxt.substring(0, lineTxt.lastIndexOf('<'));
                        String mobile = lineTxt.substring(lineTxt.lastIndexOf('<'), lineTxt.length());
                        ModelData.add(model + mobile);
                    } else {
                        ModelData.add(lineTxt);
                    }
                }
                isr.close();
                br.close();
            } else {
                Log.e("Login", "can not find file:" + file_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ModelData;
    }

    /**
     * Parses each line into a new map whose wSize is the text before the last ';' and whose lSize
     * is the text after it. For example, "12.5;30" gives wSize "12.5" and lSize "30", and "a;b;c"
     * gives "a;b" and "c".
     */
    public ArrayList<HashMap<String, String>> readCutRecordToList3(String txt_path, String file_name) {
        String lineTxt;
        ArrayList<HashMap<String, String>> ModelData = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> customSizeMap = new HashMap<>();
        BufferedReader br = null;
        try {
            File file = new File(txt_path, file_name);
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                br = new BufferedReader(isr);
                while ((lineTxt = br.readLine()) != null) {
                    // A line with no ';' makes lastIndexOf return -1, and substring(0, -1) then
                    // throws. The catch stops reading, and the method returns only the lines
                    // parsed before that point.
                    String wSizeStr = lineTxt.substring(0, lineTxt.lastIndexOf(';'));
                    String lSizeStr = lineTxt.substring(lineTxt.lastIndexOf(';') + 1, lineTxt.length());
                    // A fresh map is created for every line so that the list entries don't share
                    // one object. The map created at the top of the method is never added to the
                    // list.
                    customSizeMap = new HashMap<>();
                    customSizeMap.put("wSize", wSizeStr);
                    customSizeMap.put("lSize", lSizeStr);
                    ModelData.add(customSizeMap);
                }
                isr.close();
                br.close();
            } else {
                Log.e("Login", "can not find file:" + file_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ModelData;
    }

    public boolean getReactionState() {
        return isReactionOpen;
    }

    public boolean getCheckUpdate() {
        return isCheckUpdate;
    }

    public void setCheckUpdate(boolean state) {
        isCheckUpdate = state;
    }

    public boolean getLedState() {
        return isOpenLed;
    }

    public boolean getCentertShowState() {
        return isCentertShow;
    }

    public String getUsable() {
        return nowUsable;
    }

    public String getNowGetDataName() {
        return isNowGetDataName;
    }

    public String getAllNum() {
        return nowTotalData;
    }

    public String getBackDistance() {
        return nowBack;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIP() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getToken() {
        return nowtoken;
    }

    public String getForceA() {
        return aForceNum;
    }

    public String getForceB() {
        return bForceNum;
    }

    public String getForceC() {
        return cForceNum;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getPrintName() {
        return printName;
    }

    public String getPrintIp() {
        return printIpadress;
    }

    /**
     * sendFileToMachine calls this for every chunk: true routes data to bleOs and false to wifiOs.
     */
    public boolean getBleState() {
        return isBle;
    }

    /**
     * This returns isNum; setUseVersionState is the matching setter.
     */
    public boolean getUseVersionState() {
        return isNum;
    }

    public boolean getSortOutState() {
        return isSort;
    }

    public boolean getExchangeOutState() {
        return isExchange;
    }

    public boolean getXmirrorState() {
        return isXmirror;
    }

    public boolean getAutoState() {
        return isAuto;
    }

    public boolean getAutoCutCircleState() {
        return isAutoCutCircle;
    }

    public boolean getYmirrorState() {
        return isYmirror;
    }

    public boolean getEnglishState() {
        return isEnglish;
    }

    public Double getAgNum() {
        return agNum;
    }

    public Double getCsNum() {
        return csNum;
    }

    public void setNowGetDataName(String name) {
        // This stores the value in isNowGetDataName, a String despite its boolean-style prefix.
        isNowGetDataName = name;
    }

    public void setReactionState(boolean state) {
        isReactionOpen = state;
    }

    public void setLedState(boolean state) {
        isOpenLed = state;
    }

    public void setCentertShowState(boolean state) {
        isCentertShow = state;
    }

    public void setUsable(String usable) {
        nowUsable = usable;
    }

    public void setAllNum(String num) {
        nowTotalData = num;
    }

    public void setBackDistance(String back) {
        nowBack = back;
    }

    public void setDeviceAddress(String address) {
        deviceAddress = address;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public void setIP(String ipStr) {
        ip = ipStr;
    }

    public void setPort(String portStr) {
        port = portStr;
    }

    public void setToken(String token) {
        nowtoken = token;
    }

    public void setForceA(String num) {
        aForceNum = num;
    }

    public void setForceB(String num) {

        bForceNum = num;
    }

    public void setForceC(String num) {
        cForceNum = num;
    }

    public void setUser(String phone) {
        user = phone;
    }

    public void setPass(String passwd) {
        pass = passwd;
    }

    public void setDeviceID(String id) {
        deviceId = id;
    }

    public void setDeviceKey(String keyStr) {
        deviceKey = keyStr;
    }

    public void setPrintName(String nameStr) {
        printName = nameStr;
    }

    public void setPrintIp(String ipStr) {
        printIpadress = ipStr;
    }

    public void setBleState(boolean state) {
        isBle = state;
    }

    public void setUseVersionState(boolean state) {
        isNum = state;
    }

    public void setSortOutState(boolean state) {
        isSort = state;
    }

    public void setExchangeOutState(boolean state) {
        isExchange = state;
    }

    /**
     * This writes isXmirror, which getXmirrorState reads. setYmirrorOutState pairs with
     * getYmirrorState in the same way.
     */
    public void setXmirrorOutState(boolean state) {
        isXmirror = state;
    }

    public void setAutoState(boolean state) {
        isAuto = state;
    }

    public void setAutoCutCircleState(boolean state) {
        isAutoCutCircle = state;
    }

    public void setYmirrorOutState(boolean state) {
        isYmirror = state;
    }

    public void setEnglishState(boolean state) {
        isEnglish = state;
    }

    public void setAgNum(Double num) {
        agNum = num;
    }

    public void setCsNum(Double num) {
        csNum = num;
    }

    /**
     * The caller's list is stored as is, not copied. The same object comes back from
     * getModelDataOriginList, so later changes on either side are shared.
     */
    public void setModelDataOriginList(List<String> list) {
        modelDataOriginList = list;
    }

    public List<String> getModelDataOriginList() {
        return modelDataOriginList;
    }

    public void setModelEnDataOriginList(List<String> list) {
        modelEnDataOriginList = list;
    }

    public List<String> getModelEnDataOriginList() {
        return modelEnDataOriginList;
    }

    public void setModelYSizeOriginList(List<String> list) {
        modelYSizeOriginList = list;
    }

    public List<String> getModelYSizeOriginList() {
        return modelYSizeOriginList;
    }

    public void setModelTimeOriginList(List<String> list) {
        modelTimeOriginList = list;
    }

    public List<String> getModelTimeOriginList() {
        return modelTimeOriginList;
    }

    public void setModelXSizeOriginList(List<String> list) {
        modelXSizeOriginList = list;
    }

    public List<String> getModelXSizeOriginList() {
        return modelXSizeOriginList;
    }

    /**
     * The sort, grade and actual-size lists have getters but no setters. They stay the empty lists
     * created at class load unless a caller adds to the returned list.
     */
    public List<Integer> getModelSortOriginList() {
        return modelSortOriginList;
    }

    public List<String> getModelGradeOriginList() {
        return modelGradeOriginList;
    }

    public List<String> getModelActualSizeOriginList() {
        return modelActualSizeOriginList;
    }

    public void setModelDataShowList(List<String> list) {
        modelDataShowList = list;
    }

    public List<String> getModelDataShowList() {
        return modelDataShowList;
    }

    public void setModelClassifyTypeList(List<String> list) {
        modelClassifyTypeList = list;
    }

    public List<String> getModelClassifyTypeList() {
        return modelClassifyTypeList;
    }

    public void setModelTypeList(List<String> list) {
        modelModelTypeList = list;
    }

    public List<String> getModelTypeList() {
        return modelModelTypeList;
    }

    public void setModelModeMatchList(List<String> list) {
        modelModeMatchList = list;
    }

    public List<String> getModelModeMatchList() {
        return modelModeMatchList;
    }

    /**
     * As with the model lists, the cut history, time and product setters keep the caller's
     * reference, so the stored list changes whenever the caller's list does.
     */
    public void setCutHistoryRecode(List<String> list) {
        cutHistoryRecode = list;
    }

    public List<String> getCutHistoryRecode() {
        return cutHistoryRecode;
    }

    public void setCutTime(List<String> list) {
        cutTime = list;
    }

    public List<String> getCutTime() {
        return cutTime;
    }

    public void setCutProduct(List<String> list) {
        cutProduct = list;
    }

    public List<String> getCutProduct() {
        return cutProduct;
    }

    /**
     * This changes the static TYPE_LINE, so the new value is seen through every ParmUtil instance.
     */
    public void setTypeLine(int type) {
        TYPE_LINE = type;
    }

    public int getTypeLine() {
        return TYPE_LINE;
    }

    public void setTypeProduct(int type) {
        TYPE_PRODUCT = type;
    }

    public int getTypeProduct() {
        return TYPE_PRODUCT;
    }

    public void setTypeModel(int type) {
        TYPE_MODEL = type;
    }

    public int getTypeModel() {
        return TYPE_MODEL;
    }

    public void setTypePreModel(int type) {
        TYPE_PRE_MODEL = type;
    }

    public int getTypePreModel() {
        return TYPE_PRE_MODEL;
    }

    /**
     * The print type is stored in isCloudBox: getTypePrint returns that flag, and there is no
     * separate print-type field.
     */
    public void setTypePrint(boolean state) {
        isCloudBox = state;
    }

    public boolean getTypePrint() {
        return isCloudBox;
    }
}
