/*
 * Shows the brand picker for one product category: a header grid of the category's hot brands
 * above a letter-indexed grid of all brands, plus a keyword search that either opens a brand at
 * once or scans the hot brands' model data for matching models. Brand data comes from static
 * ParmUtil caches or from a getClassData request, whose encrypted reply is decrypted and parsed on
 * a worker thread and then handed to MyHandler on the main thread to build the views. A search
 * starts one thread per hot brand, and each thread calls the synchronized searchModelData, which
 * appends matches to shared lists in getParam and counts finished brands in getNum until the last
 * one posts SHOW_DATA_TO_VIEW. Most navigation writes brand and model fields into static ParmUtil
 * state before it starts the next activity and finishes this one. Bluetooth link events for the
 * stored device, machine replies and network failures also arrive as handler messages, which are
 * dropped once onDestroy clears isInpage.
 */
package com.ixderex.vivancut3pro;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.adapter.SortAdapter;
import com.ixderex.data.BrandDataInfo;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.BrandSortModel;
import com.ixderex.util.CommonTool;
import com.ixderex.util.ConstantData;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.EasyAES;
import com.ixderex.util.GlideApp;
import com.ixderex.util.MyDatabaseUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CustomEditTextPassDialog;
import com.ixderex.view.HeaderGridView;
import com.ixderex.view.PinyinComparator;
import com.ixderex.view.PinyinUtils;
import com.ixderex.view.ProDialogView;
import com.ixderex.view.SideBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements CustomAdapt so the screen-size library scales this screen by height (see
 * isBaseOnWidth and getSizeInDp), and View.OnClickListener for the back layout and the search
 * button, both wired in initView.
 */
public class BrandImageActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private ServerReturnErrorUtil showError;
    private SortAdapter mainAdapter;
    /*
     * 对象
     * */
    private LinearLayout layout_back;
    private HeaderGridView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * Created with the activity so initState can start it right away; startImagePagerActivity
     * replaces it with a fresh instance, and onDestroy sets it to null only when it was still
     * showing.
     */
    private ProDialogView proDialog = new ProDialogView();
    private EditText ed_search;
    private Button bt_search;
    private MyHandler mHandler;
    private CommonTool getComm;
    private List<BrandSortModel> SourceDateList;
    private CustomEditTextPassDialog customDialog;
    /**
     * Sends the category request; its reply reaches this screen only through the mHandler passed
     * to getClassData.
     */
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    /*
     * 变量
     * */
    private String appPathstr;
    /**
     * Static, so every instance shares one ParmUtil; initParm replaces it with a new object on
     * each onCreate.
     */
    private static ParmUtil getParam = new ParmUtil();
    /**
     * Cleared in onDestroy; MyHandler drops every message while it is false, so replies from
     * threads that finish late no longer touch this screen.
     */
    private boolean isInpage = true;
    private static String brandEnName;
    private static String brandChName;
    private static String modelData;
    private static String modelEnName;
    /**
     * Static and written by the search threads inside searchModelData and by the history dialog,
     * which reads modelChName after its database loop to choose the cutting screen.
     */
    private static String modelChName;
    private static String modelSizeX;
    private static String modelSizeY;
    private static String modelTime;
    /**
     * The keyword variants built by getAllKeyGroup; every search thread reads this shared array
     * when it calls searchModelData.
     */
    private static String[] getKeyGroupStr;
    /**
     * Reset to 0 by searchKeyword; each searchModelData call adds one until the call that sees
     * getNum equal to allGetNum - 1, which posts the result message instead.
     */
    private static int getNum = 0;  //记录搜索查询到第几个产品名了
    /**
     * Set to the hot-brand count in searchKeyWordInHotBrand before any thread starts, so the
     * completion test compares against the full count.
     */
    private static int allGetNum = 0;  //全部有多少个产品名
    /*
     * 变量
     * */
    private String getClickName, getCatName;
    /*
     * 数组
     * */
    private ArrayList<HashMap<String, String>> hotList = new ArrayList<HashMap<String, String>>();
    private TextView tv_show_type;
    /**
     * Kept index-aligned with hotList: the same position gives the brand key used in the model
     * data here and its English name in hotBrandEnNameList, which the header click reads.
     */
    private ArrayList<String> hotBrandNameList = new ArrayList<String>();
    private ArrayList<String> hotBrandEnNameList = new ArrayList<String>();
    /*
     * 布尔
     * */
    private boolean isRefresh = false;
    /*
     * 线程及其池
     * */
    Runnable runnable = new MyRunnable(brandChName, brandEnName, getKeyGroupStr);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the window flags and requestWindowFeature must come before
        // setContentView, which itself must come before initView's findViewById calls.
        super.onCreate(savedInstanceState);
        // 隐藏输入法面板
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);
        // Each setSoftInputMode call replaces the whole mode, so the hidden-and-resize mode from
        // this call is the one in effect.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        //这句就是设置窗口里屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires requestWindowFeature before setContentView and throws if it comes
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_brand);
        // initParm runs first because initState needs mHandler, getComm and the request helper
        // that it creates.
        initParm();
        initView();
        initState();
        // Registered last; onDestroy unregisters the same receiver.
        registerBoradcastReceiver();
    }

    private void initParm() {
        appPathstr = getFilesDir().toString();
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        showError = new ServerReturnErrorUtil(this);
        getComm = new CommonTool(this);
        getParam = new ParmUtil();
        //创建主线程handler,用以接收信息,更新UI
        mHandler = new MyHandler(this);
        // Hands mHandler to a ReceiverDevicesThread; the new object is not kept in a field.
        new ReceiverDevicesThread(mHandler);
    }

    private void initView() {
        bt_search = findViewById(R.id.bt_search);
        sideBar = findViewById(R.id.sidrbar);
        ed_search = findViewById(R.id.search_text);
        dialog = findViewById(R.id.dialog);
        sortListView = findViewById(R.id.grid_brand);
        tv_show_type = findViewById(R.id.tv_show_type);
        layout_back = findViewById(R.id.LinearLayout_back);
        layout_back.setOnClickListener(this);
        bt_search.setOnClickListener(this);
    }

    /**
     * Clears the search and history flags, then fills the grid from one of three sources: the
     * cached phone-category data, the brand lists still held in ParmUtil when the intent carries
     * IS_BACK_MAIN_POSITION true, or a fresh getClassData request. With no category or no user it
     * returns to SplashActivity and finishes.
     */
    private void initState() {
        ParmUtil.searchModelStr = "";
        ParmUtil.isClickHistory = false;
        ParmUtil.isSearchForBrand = false;
        getClickName = ParmUtil.catShowName;
        getCatName = ParmUtil.catName;
        tv_show_type.setText(getClickName);
        // Starts each visit with type model 1; the history dialog sets 2 or 3 later for some model
        // suffixes.
        getParam.setTypeModel(1);
        //接收传来的值
        Bundle data = this.getIntent().getExtras();
        // Screens that return here set this true so the brand lists already in ParmUtil are reused
        // instead of requesting them again.
        boolean isBack = data.getBoolean("IS_BACK_MAIN_POSITION", false);
        //手机分类已有缓存数据，直接取值
        if (ParmUtil.catName != null && ParmUtil.catName.equals("手机") && ParmUtil.phoneBrandDataInfo != null) {
            proDialog.init(BrandImageActivity.this, getString(R.string.tip_resource_loading), false);
            proDialog.start();
            // The cached phone data becomes the current brand data, and the name lists are rebuilt
            // from each brandList entry, index 0 as the Chinese name and index 1 as the English
            // name.
            ParmUtil.brandDataInfo = ParmUtil.phoneBrandDataInfo;
            ParmUtil.brandChNameList.clear();
            ParmUtil.brandEnNameList.clear();
            ParmUtil.brandUrlList.clear();
            List<List<String>> brandList = ParmUtil.brandDataInfo.getBrandList();
            for (List<String> strList : brandList) {
                ParmUtil.brandChNameList.add(strList.get(0));
                ParmUtil.brandEnNameList.add(strList.get(1));
            }
            if (ParmUtil.brandChNameList != null && ParmUtil.brandChNameList.size() > 0 && ParmUtil.brandEnNameList != null && ParmUtil
                    .brandEnNameList.size() > 0) {
                // The logo URLs are built in the same order as the Chinese names, and the grid is
                // then built in handleMessage through SHOW_BRAND_VIEW, the same path a server
                // reply takes.
                ParmUtil.brandUrlList = getBrandUrl(ParmUtil.brandChNameList);
                Message msg = new Message();
                msg.what = ParmUtil.SHOW_BRAND_VIEW;
                mHandler.sendMessage(msg);
            }
        } else {
            if (isBack) {
                // Reuse needs one URL per Chinese name, since the grid pairs names and URLs by
                // index; otherwise the category is requested again as on a first visit.
                if (ParmUtil.brandDataInfo != null && ParmUtil.brandUrlList != null & ParmUtil.brandUrlList.size() > 0 && ParmUtil
                        .brandUrlList.size() == ParmUtil.brandChNameList.size()) {
                    // In English mode the English list is shown; otherwise the Chinese list is
                    // passed both as the name list and as the list to show.
                    if (getParam.getEnglishState()) {
                        addDataToView(ParmUtil.brandChNameList, ParmUtil.brandEnNameList, ParmUtil.brandUrlList);
                    } else {
                        addDataToView(ParmUtil.brandChNameList, ParmUtil.brandChNameList, ParmUtil.brandUrlList);
                    }
                } else {
                    if (getCatName != null && getParam.getUser() != null) {
                        proDialog.init(BrandImageActivity.this, getString(R.string.tip_resource_loading), false);
                        proDialog.start();
                        // The version-state flag selects "1" or "2" as the fourth argument of the
                        // class-data request.
                        if (getParam.getUseVersionState()) {
                            getNewOrder.getClassData(mHandler, getParam.getUser(), getParam.getToken(), "1", getCatName);
                        } else {
                            getNewOrder.getClassData(mHandler, getParam.getUser(), getParam.getToken(), "2", getCatName);
                        }
                    } else {
                        // Without a category or a logged-in user nothing can be loaded, so the app
                        // restarts at the splash screen.
                        Intent mainIntent = new Intent(this, SplashActivity.class);
                        this.startActivity(mainIntent);
                        this.finish();
                    }
                }
            } else {
                //正常请求
                if (getCatName != null && getParam.getUser() != null) {
                    proDialog.init(BrandImageActivity.this, getString(R.string.tip_resource_loading), false);
                    proDialog.start();
                    if (getParam.getUseVersionState()) {
                        getNewOrder.getClassData(mHandler, getParam.getUser(), getParam.getToken(), "1", getCatName);
                    } else {
                        getNewOrder.getClassData(mHandler, getParam.getUser(), getParam.getToken(), "2", getCatName);
                    }
                } else {
                    Intent mainIntent = new Intent(this, SplashActivity.class);
                    this.startActivity(mainIntent);
                    this.finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.LinearLayout_back:
                // Disabled at once so a second tap cannot start ClassifyActivity twice before this
                // screen finishes.
                layout_back.setEnabled(false);
                Bundle bundle = new Bundle();
                // Same result as the hardware back key in onKeyDown: ClassifyActivity opens with
                // id 0.
                bundle.putInt("id", 0);
                Intent intent;
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(BrandImageActivity.this, ClassifyActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.bt_search:
                //搜索
                searchKeyword();
                break;
        }
    }

    //判断是否为中文
    public boolean isChinese(char c) {
        // Tests the basic CJK Unified Ideographs range U+4E00 to U+9FA5, so '中' gives true while
        // ASCII letters and digits give false.
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    //判断是否为中文
    public boolean isChinese(String str) {
        // True as soon as one character lies in that range, so "手机 X1" gives true and "X1 Pro"
        // gives false; null gives false.
        if (null == str) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the cut history as "model<brand>" items, after removeListLast has been applied to the
     * record. Picking an item looks the model up in each category's table of AllfilmData.db and
     * opens the cutting screen chosen by the model's suffix; with no history it only shows a
     * toast.
     */
    private void showSearchDialog() {
        //回到ModelListViewActivity页面而做判断用
        ParmUtil.isBackBrand = true;
        ParmUtil.isClickHistory = true;
        ParmUtil.isSearchForBrand = false;
        if (getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0) {
            // removeListLast is called twice, once for the items and once for the array size, so
            // both calls must return lists of the same length.
            final String[] protocolItems = getParam.removeListLast(getParam.getCutHistoryRecode()).toArray(
                    new String[getParam.removeListLast(getParam.getCutHistoryRecode()).size()]);
            final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.cut_record))
                    .setNegativeButton(getString(R.string.clear_record), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            // Clearing deletes the "history" file under the app files directory
                            // and empties the in-memory record, then resets both flags so nothing
                            // treats this as a history visit.
                            getParam.deleteFile(appPathstr, "history");
                            getParam.getCutHistoryRecode().clear();
                            ParmUtil.isClickHistory = false;
                            ParmUtil.isBackBrand = false;
                        }
                    }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            ParmUtil.isClickHistory = false;
                            ParmUtil.isBackBrand = false;
                        }
                    }).setItems(protocolItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            boolean isGetData = false;
                            ParmUtil.isBackBrand = true;
                            // The brand sits between '<' and '>'. For "M10<品牌 BR>" getName is "品牌
                            // BR"; it contains a space and Chinese text, so brandName becomes
                            // "品牌". For "BR X" with no Chinese the whole string is kept.
                            String getName = protocolItems[i].substring(protocolItems[i].indexOf("<") + 1, protocolItems[i].indexOf(">"));
                            if (getName.indexOf(" ") != -1) {
                                String showName = getName.substring(0, getName.indexOf(" "));
                                if (isChinese(getName)) {
                                    ParmUtil.brandName = showName;
                                } else {
                                    ParmUtil.brandName = getName;
                                }
                            } else {
                                ParmUtil.brandName = getName;
                            }
                            // The text before '<' is the model name shown to the user and used in
                            // the LIKE pattern below.
                            ParmUtil.modelShowName = protocolItems[i].substring(0, protocolItems[i].indexOf("<"));
                            Cursor cursor = null;
                            if (ParmUtil.catNameList != null && ParmUtil.catNameList.size() > 0) {
                                for (int catIndex = 0; catIndex < ParmUtil.catNameList.size(); catIndex++) {
                                    MyDatabaseUtil dbHelper = new MyDatabaseUtil(BrandImageActivity.this, "AllfilmData.db", null, 1);
                                    SQLiteDatabase db = BrandImageActivity.this.openOrCreateDatabase("AllfilmData.db", Context.MODE_PRIVATE, null);
                                    String catName;
                                    // After a category has produced a row, the next pass closes
                                    // the handles it just opened and leaves the loop, so the first
                                    // category with a match wins.
                                    if (!isGetData) {
                                        catName = ParmUtil.catNameList.get(catIndex);
                                    } else {
                                        db.close();
                                        dbHelper.close();
                                        break;
                                    }
                                    // Table names join category and brand with spaces removed and
                                    // '-' turned into '_'; category "手表" and brand "Br-A 2" give
                                    // table "手表Br_A2".
                                    String tabName = (catName + ParmUtil.brandName).replace(" ", "").replace("-", "_");
                                    // Categories without a table for this brand are skipped, but
                                    // their database handles are still closed below.
                                    if (dbHelper.tabIsExist(db, tabName)) {
                                        try {
                                            String searchStr = "modelChName like ? or modelEnName like ?";
                                            String likeStr = "%" + ParmUtil.modelShowName + "%";
                                            // A distinct query that matches the shown name as a
                                            // substring of either the Chinese or the English model
                                            // name, passed as bound arguments.
                                            cursor = db.query(true, tabName, new String[]{"modelChName", "modelEnName", "sizeX", "sizeY", "modelTime", "sort", "grade", "actualSize"},
                                                    searchStr, new String[]{likeStr, likeStr}, null, null, null, null);
                                            // Every matching row overwrites the model fields, so
                                            // when several rows match, the last row returned
                                            // decides the model.
                                            while (cursor.moveToNext()) {
                                                modelChName = cursor.getString(cursor.getColumnIndex("modelChName"));
                                                modelEnName = cursor.getString(cursor.getColumnIndex("modelEnName"));
                                                ParmUtil.catName = catName;
                                                ParmUtil.modelName = modelChName;
                                                ParmUtil.modelSizeX = cursor.getString(cursor.getColumnIndex("sizeX"));
                                                ParmUtil.modelSizeY = cursor.getString(cursor.getColumnIndex("sizeY"));
                                                ParmUtil.modelTime = cursor.getString(cursor.getColumnIndex("modelTime"));
                                                String hreadUrl = "https://console.vendor.example/appapi/v1.image/getModelImageV2?";
                                                String getData = "cut=" + ParmUtil.catName + "&brand=" + ParmUtil.brandName + "&model=" + ParmUtil.modelName +
                                                        "&user=" +
                                                        getParam.getUser() + "&token=" + getParam.getToken();
                                                // A literal '+' would be read as a space in a query
                                                // string, so it is sent as %2b; other characters are
                                                // passed as they are.
                                                if (getData.indexOf("+") != -1) {
                                                    getData = getData.replace("+", "%2b");
                                                }
                                                ParmUtil.modelUrl = hreadUrl + getData;
                                                Log.i("modelInfo==", ParmUtil.modelShowName + "--" + ParmUtil.modelName + "\r\n" + ParmUtil.modelSizeX + "--" +
                                                        ParmUtil.modelSizeY + "\r\n" + hreadUrl);
                                                isGetData = true;
                                            }
                                            cursor.close();
                                        } catch (Exception e) {
                                        } finally {
                                            // Closes the cursor when the query or a column read
                                            // threw before the close in the try block.
                                            if (cursor != null && !cursor.isClosed()) {
                                                cursor.close();
                                            }
                                        }
                                    }
                                    db.close();
                                    dbHelper.close();
                                }
                            }
                            if (isGetData) {
                                // The suffix picks the screen, and "-A" or "-D" anywhere in the
                                // name wins over the others: "X-A-B" opens
                                // OtherFilmCuttingActivity with type 1, "X-B" opens
                                // BackFilmCuttingActivity with type 2, "X-C" opens
                                // TearingFoilCuttingActivity with type 3, and any other name falls
                                // back to type 1.
                                if (modelChName.lastIndexOf("-A") != -1 || modelChName.lastIndexOf("-D") != -1) {
                                    getParam.setTypeModel(1);
                                    Intent intent = new Intent(BrandImageActivity.this, OtherFilmCuttingActivity.class);
                                    BrandImageActivity.this.startActivity(intent);
                                    finish();
                                } else {
                                    if (modelChName.lastIndexOf("-B") != -1) {
                                        getParam.setTypeModel(2);
                                        Intent intent = new Intent(BrandImageActivity.this, BackFilmCuttingActivity.class);
                                        BrandImageActivity.this.startActivity(intent);
                                        finish();
                                    } else if (modelChName.lastIndexOf("-C") != -1) {
                                        getParam.setTypeModel(3);
                                        Intent intent = new Intent(BrandImageActivity.this, TearingFoilCuttingActivity.class);
                                        BrandImageActivity.this.startActivity(intent);
                                        finish();
                                    } else {
                                        getParam.setTypeModel(1);
                                        Intent intent = new Intent(BrandImageActivity.this, OtherFilmCuttingActivity.class);
                                        BrandImageActivity.this.startActivity(intent);
                                        finish();
                                    }
                                }
                            } else {
                                // Shown when no category table held the model.
                                getComm.showText(getString(R.string.show_tip1));
                            }
                        }
                    }).show();
            // The size is set after show(), once the dialog window exists, to 1000 by 1600 pixels.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = 1000;
            params.height = 1600;
            dialog.getWindow().setAttributes(params);
        } else {
            getComm.showText(getString(R.string.no_record));
        }
    }

    /**
     * Reads this app's own PackageInfo and returns its package name, or null when the lookup
     * throws NameNotFoundException.
     */
    private String getPakeName(){
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        String packageName = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            Log.d("TAG", "自身包名为：" + packageInfo);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Called from one thread per hot brand. It looks up the brand's array in the category JSON;
     * each entry is a model array read as Chinese name, English name, time, X size, Y size, sort,
     * grade and actual size. Skin entries are skipped, and an entry matches when any key group
     * occurs, ignoring case, in either name. Matches go to the eight parallel origin lists. The
     * method is synchronized on the activity, so appends and the getNum count from different
     * threads never interleave.
     */
    private synchronized void searchModelData(String brandName, String brandEnName, String[] getKeyGroupStr) {
        Log.e("brandName==", brandName);
        // no category data loaded, or none for this brand: nothing to match
        String allModelData = ParmUtil.brandDataInfo != null ? ParmUtil.brandDataInfo.getData() : null;
        JSONObject json = JSONObject.parseObject(allModelData);
        JSONArray arrBrand = json != null ? json.getJSONArray(brandName) : null;
        // A missing category or brand yields an empty array; the call still reaches the completion
        // count below, so the search can finish.
        Object[] strs = arrBrand != null ? arrBrand.toArray() : new Object[0];
        for (Object s : strs) {
            JSONArray arrModel = (JSONArray) s;
            boolean isMatchStr = false;
            boolean isSkinData = false;
            for (int k = 0; k < arrModel.size(); k++) {
                if (k == 0) {
                    modelChName = arrModel.getString(k);
                    modelEnName = arrModel.getString(k + 1);
                    // Entries whose Chinese name contains -SKIN- or -skin- are skipped in every
                    // column, which keeps the parallel lists aligned.
                    if (modelChName.indexOf("-SKIN-") != -1 || modelChName.indexOf("-skin-") != -1) {
                        isSkinData = true;
                    }
                    if (!isSkinData) {
                        if (getKeyGroupStr != null && getKeyGroupStr.length > 0) {
                            for (int i = 0; i < getKeyGroupStr.length; i++) {
                                if (getKeyGroupStr[i] != null) {
                                    // Case-insensitive substring test; with key groups "ab12" and
                                    // "ab 12", the model "AB 12 Pro" matches through the second
                                    // group.
                                    if (modelChName.toUpperCase().indexOf(getKeyGroupStr[i].toUpperCase()) != -1 || modelEnName.toUpperCase()
                                            .indexOf(getKeyGroupStr[i].toUpperCase()) != -1) {
                                        isMatchStr = true;
                                    }
                                }
                            }
                        }
                        if (isMatchStr) {
                            modelChName = modelChName.replace(".plt", "");
                            // Names lose ".plt" and are tagged with their brand: the Chinese list
                            // gets the Chinese brand key and the English list below gets the
                            // English brand name.
                            getParam.getModelDataOriginList().add(modelChName + "<" + brandName + ">");
                        }
                    }
                } else if (k == 1) {
                    // Only columns of a matched, non-skin entry are appended, so every origin list
                    // gains exactly one value per matched model.
                    if (!isSkinData) {
                        modelEnName = arrModel.getString(k);
                        if (isMatchStr) {
                            modelEnName = modelEnName.replace(".plt", "");
                            getParam.getModelEnDataOriginList().add(modelEnName + "<" + brandEnName + ">");
                        }
                    }
                } else if (k == 2) {
                    if (!isSkinData) {
                        if (isMatchStr) {
                            getParam.getModelTimeOriginList().add(arrModel.getString(k));
                        }
                    }
                } else if (k == 3) {
                    if (!isSkinData) {
                        if (isMatchStr) {
                            getParam.getModelXSizeOriginList().add(arrModel.getString(k));
                        }
                    }
                } else if (k == 4) {
                    if (!isSkinData) {
                        if (isMatchStr) {
                            getParam.getModelYSizeOriginList().add(arrModel.getString(k));
                        }
                    }
                } else if (k == 5) {
                    if (!isSkinData) {
                        if (isMatchStr) {
                            // Sort is read as an Integer while the other columns are read as
                            // strings.
                            getParam.getModelSortOriginList().add(arrModel.getInteger(k));
                        }
                    }
                } else if (k == 6) {
                    if (!isSkinData) {
                        if (isMatchStr) {
                            getParam.getModelGradeOriginList().add(arrModel.getString(k));
                        }
                    }
                } else if (k == 7) {
                    if (!isSkinData) {
                        if (isMatchStr) {
                            getParam.getModelActualSizeOriginList().add(arrModel.getString(k));
                        }
                    }
                }
            }
        }
        // With 5 hot brands allGetNum is 5; the first four calls raise getNum from 0 to 4, and the
        // fifth sees getNum equal to 4 and posts SHOW_DATA_TO_VIEW. Later calls in the same search
        // would not post again.
        if (getNum == allGetNum - 1) {
            Message msg = new Message();
            msg.what = ParmUtil.SHOW_DATA_TO_VIEW;
            mHandler.sendMessage(msg);
        } else {
            getNum++;
        }
    }

    /**
     * Carries one brand's names and the key groups into searchModelData when run.
     */
    class MyRunnable implements Runnable {
        private String brandChName1;
        private String brandEnName1;
        private String[] getKeyGroupStr1;

        public MyRunnable(String brandChName, String brandEnName, String[] getKeyGroupStr) {
            this.brandChName1 = brandChName;
            this.brandEnName1 = brandEnName;
            this.getKeyGroupStr1 = getKeyGroupStr;
        }

        @Override
        public void run() {
            searchModelData(brandChName1, brandEnName1, getKeyGroupStr1);
        }
    }

    /**
     * A trimmed keyword that equals a known brand's English or Chinese name, ignoring case, opens
     * that brand at once. Any other keyword clears the result lists and scans the category's hot
     * brands for matching models. An empty keyword only shows a toast.
     */
    private void searchKeyword() {
        String keyword = ed_search.getText().toString().trim();
        if (keyword != null && keyword.length() > 0) {
            // Computed before the brand check because the search threads read the static key
            // groups when they run.
            getKeyGroupStr = getAllKeyGroup(keyword);
            proDialog.init(BrandImageActivity.this, getString(R.string.show_state34) + "...", false);
            proDialog.start();
            //判断是否搜索品牌
            boolean isSearchInBrand = false;
            if (ParmUtil.brandEnNameList != null && ParmUtil.brandChNameList != null && ParmUtil.brandEnNameList.size() > 0 && ParmUtil.brandChNameList
                    .size() > 0) {
                for (int i = 0; i < ParmUtil.brandEnNameList.size(); i++) {
                    // These static fields end up holding the last brand compared, or the matched
                    // brand when the loop breaks.
                    brandEnName = ParmUtil.brandEnNameList.get(i);
                    brandChName = ParmUtil.brandChNameList.get(i);
                    if (keyword.equalsIgnoreCase(brandEnName) || keyword.equalsIgnoreCase(brandChName)) {
                        // The progress dialog started above is closed because the screen leaves at
                        // once.
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        isSearchInBrand = true;
                        // Position 0 makes the brand grid start at the top when it is shown again.
                        ParmUtil.brandPosition = 0;
                        ParmUtil.isSearchForBrand = false;
                        if (getParam.getEnglishState()) {
                            ParmUtil.brandShowName = brandEnName;
                        } else {
                            ParmUtil.brandShowName = brandChName;
                        }
                        ParmUtil.brandName = brandChName;
                        ParmUtil.brandEnName = brandEnName;
                        startImagePagerActivity(ParmUtil.brandName);
                        break;
                    }
                }
            }
            if (!isSearchInBrand) {
                // searchModelData only appends, so all eight lists must be empty before the
                // threads start or old results would mix in.
                getParam.getModelDataOriginList().clear();
                getParam.getModelEnDataOriginList().clear();
                getParam.getModelXSizeOriginList().clear();
                getParam.getModelYSizeOriginList().clear();
                getParam.getModelTimeOriginList().clear();
                getParam.getModelActualSizeOriginList().clear();
                getParam.getModelSortOriginList().clear();
                getParam.getModelGradeOriginList().clear();
                ParmUtil.isSearchForBrand = true;
                // Both counters are reset so the completion test in searchModelData counts only
                // this search.
                getNum = 0;
                allGetNum = 0;
                searchKeyWordInHotBrand();
            }
        } else {
            getComm.showText(getString(R.string.tip_input_empty));
        }
    }

    /**
     * Sets allGetNum to the category's hot-brand count and starts one thread per brand index. For
     * a category with an empty hot-brand array no thread starts and no result message is posted.
     */
    private void searchKeyWordInHotBrand() {
        switch (getParam.getTypeProduct()) {
            case ParmUtil.TYPE_PHONE:
                //手机
                allGetNum = ConstantData.phoneHotImageName.length;
                for (int i = 0; i < ConstantData.phoneHotImageName.length; i++) {
                    // Each thread is named by its brand index and looks the brand up when it runs.
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_WATCH:
                //手表
                allGetNum = ConstantData.watchHotImageName.length;
                for (int i = 0; i < ConstantData.watchHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_IPAD:
                //ipad
                allGetNum = ConstantData.ipadHotImageName.length;
                for (int i = 0; i < ConstantData.ipadHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_CAMERA:
                //相机
                allGetNum = ConstantData.cameraHotImageName.length;
                for (int i = 0; i < ConstantData.cameraHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_CAR:
                //车
                allGetNum = ConstantData.carHotImageName.length;
                for (int i = 0; i < ConstantData.carHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_OTHER:
                //其它
                allGetNum = ConstantData.otherHotImageName.length;
                for (int i = 0; i < ConstantData.otherHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_POS:
                //POS
                allGetNum = ConstantData.posHotImageName.length;
                for (int i = 0; i < ConstantData.posHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_E_CIGARETTE:
                //电子烟
                allGetNum = ConstantData.ecigaretteHotImageName.length;
                for (int i = 0; i < ConstantData.ecigaretteHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_PSP:
                //PSP
                allGetNum = ConstantData.pspHotImageName.length;
                for (int i = 0; i < ConstantData.pspHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_COMPUTER:
                //电脑
                allGetNum = ConstantData.computerHotImageName.length;
                for (int i = 0; i < ConstantData.computerHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_SOUND:
                //音箱
                allGetNum = ConstantData.soundHotImageName.length;
                for (int i = 0; i < ConstantData.soundHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            case ParmUtil.TYPE_EARPHONE:
                //耳机
                allGetNum = ConstantData.earphoneHotImageName.length;
                for (int i = 0; i < ConstantData.earphoneHotImageName.length; i++) {
                    new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
                }
                break;
            default:
                // no hot brands to search: the search ends with no result
                Message msg = new Message();
                msg.what = ParmUtil.SHOW_DATA_TO_VIEW;
                mHandler.sendMessage(msg);
                break;
        }
    }

    public void createThreadPool() {
        //创建线程池
        Executors.newCachedThreadPool();
        if (ParmUtil.brandChNameList != null && ParmUtil.brandEnNameList != null && ParmUtil.brandChNameList.size() > 0) {
            synchronized (this) {
            }
        }
    }

    /**
     * Looks up the hot brand for its index in the current category's arrays: the image-name array
     * gives the key into the model JSON and the show-name array gives the English name. The
     * category is read when the thread runs, not when it is created.
     */
    public class searchModelDataThread implements Runnable {
        private int brandIndex = 0;

        public searchModelDataThread(int brandIndex) {
            this.brandIndex = brandIndex;
        }

        @Override
        public void run() {
            switch (getParam.getTypeProduct()) {
                case ParmUtil.TYPE_PHONE:
                    //手机
                    String brandChName = ConstantData.phoneHotImageName[brandIndex];
                    String brandEnName = ConstantData.phoneHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_WATCH:
                    //手表
                    brandChName = ConstantData.watchHotImageName[brandIndex];
                    brandEnName = ConstantData.watchHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_IPAD:
                    //ipad
                    brandChName = ConstantData.ipadHotImageName[brandIndex];
                    brandEnName = ConstantData.ipadHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_CAMERA:
                    //相机
                    brandChName = ConstantData.cameraHotImageName[brandIndex];
                    brandEnName = ConstantData.cameraHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_CAR:
                    //车
                    brandChName = ConstantData.carHotImageName[brandIndex];
                    brandEnName = ConstantData.carHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_OTHER:
                    //其它
                    brandChName = ConstantData.otherHotImageName[brandIndex];
                    brandEnName = ConstantData.otherHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_POS:
                    //POS机
                    brandChName = ConstantData.posHotImageName[brandIndex];
                    brandEnName = ConstantData.posHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_E_CIGARETTE:
                    //电子烟
                    brandChName = ConstantData.ecigaretteHotImageName[brandIndex];
                    brandEnName = ConstantData.ecigaretteHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_PSP:
                    //PSP设备
                    brandChName = ConstantData.pspHotImageName[brandIndex];
                    brandEnName = ConstantData.pspHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_COMPUTER:
                    //电脑
                    brandChName = ConstantData.computerHotImageName[brandIndex];
                    brandEnName = ConstantData.computerHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_SOUND:
                    //音箱
                    brandChName = ConstantData.soundHotImageName[brandIndex];
                    brandEnName = ConstantData.soundHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
                case ParmUtil.TYPE_EARPHONE:
                    //耳机
                    brandChName = ConstantData.earphoneHotImageName[brandIndex];
                    brandEnName = ConstantData.earphoneHotShowName[brandIndex];
                    searchModelData(brandChName, brandEnName, getKeyGroupStr);
                    break;
            }
        }
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null while the window has no decor view, and then nothing is
        // hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Returns the app's versionName, or null if the package lookup throws.
     */
    public static synchronized String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the back layout and returns true so the system does not
        // also finish the activity in its default way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", 0);
            Intent intent;
            intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(BrandImageActivity.this, ClassifyActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the grid to the last brand picked: clicks store the grid position minus 3, and
        // a search or hot-brand pick stores 0.
        sortListView.setSelection(ParmUtil.brandPosition);
    }

    /**
     * Listens for ACL connect and disconnect broadcasts and turns those for the stored device into
     * handler messages, so they pass the isInpage check like every other update.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Filters only the two ACL actions the receiver handles; onDestroy unregisters it.
     */
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    /**
     * 设置页面不随手机横竖屏变化而变化
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //禁止横屏
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Created on the main thread in initParm, so its messages are handled on the main looper;
     * worker threads and OkHttp callbacks post here to change views.
     */
    private class MyHandler extends Handler {
        private WeakReference<BrandImageActivity> mWeakReference;
        /**
         * Holds the string payload of the latest message that carries one.
         */
        private String backData = null;

        public MyHandler(BrandImageActivity activity) {
            this.mWeakReference = new WeakReference<BrandImageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the message if the activity behind the weak reference has been collected.
            if (mWeakReference.get() == null) {
                return;
            }
            if (!isInpage) {
                return;
            }
            switch (msg.what) {
                case ParmUtil.BLE_CLOSE:
                /*关闭蓝牙连接*/
                    ParmUtil.isConnectBle = false;
                    getComm.showText(getString(R.string.tip_ble_close));
                    break;
                case ParmUtil.BLE_CONNECTED:
                /*蓝牙连接成功*/
                    ParmUtil.isConnectBle = true;
                    getComm.showText(getString(R.string.tip_ble_connected));
                    break;
                // Any payload other than "OK;" and "BREAK;" is ignored.
                case ParmUtil.REC_MACHINE_DATA:
                    // 起刀读写信息数组
                    backData = (String) msg.obj;
                 /*
                 写字符串是回传返回的字符串命令
                 "OK;"： 表示刀已经返回初始位置
                 "BREAK;":表示wifi断开连接
                  */
                    if (backData.equals("OK;")) {
                        getComm.showText(getString(R.string.cut_complete));
                    }
                    if (backData.equals("BREAK;")) {
                        ParmUtil.isConnectWifi = false;
                        getComm.showText(getString(R.string.tip_wifi_close));
                    }
                    break;
                case ParmUtil.SHOW_BRAND_VIEW:
                    // Builds the grid only when there is one logo URL per Chinese brand name, as
                    // getBrandUrl returns them.
                    if (ParmUtil.brandUrlList != null & ParmUtil.brandUrlList.size() > 0 && ParmUtil.brandUrlList.size() == ParmUtil
                            .brandChNameList
                            .size()) {
                        if (getParam.getEnglishState()) {
                            addDataToView(ParmUtil.brandChNameList, ParmUtil.brandEnNameList, ParmUtil.brandUrlList);
                        } else {
                            addDataToView(ParmUtil.brandChNameList, ParmUtil.brandChNameList, ParmUtil.brandUrlList);
                        }
                    }
                    break;
                // A non-empty result list opens ModelListViewActivity with isSearchForBrand true
                // so it shows the search results; an empty list leaves this screen with a toast.
                case ParmUtil.SHOW_DATA_TO_VIEW:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    //判断搜索结果是否为空
                    if (getParam.getModelDataOriginList() != null && getParam.getModelDataOriginList().size() > 0) {
                        ParmUtil.isSearchForBrand = true;
                        Bundle mBundle = new Bundle();
                        Intent intent = new Intent(this.mWeakReference.get(), ModelListViewActivity.class);
                        mBundle.putBoolean("IS_BACK_MAIN_POSITION", false);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        finish();
                    } else {
                        getComm.showText(getString(R.string.search_empty));
                    }
                    break;
                // The reply is decrypted and parsed off the main thread in
                // handleGetCalssDataBackData.
                case ParmUtil.GET_CLASS_DATA:
                    // 处理返回的分类数据
                    backData = (String) msg.obj;
                    if (backData != null) {
                        handleGetCalssDataBackData(backData);
                    }
                    break;
                case ParmUtil.SOCKET_TIME_OUT:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    getComm.showText(getString(R.string.response_timeout));
                    break;
                case ParmUtil.ERROR_NETWORK:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    getComm.showText(getString(R.string.error_networt));
                    break;
                case ParmUtil.ERROR_CONNECT_SERVER:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    getComm.showText(getString(R.string.error_connt_server));
                    break;
                // 1027 is the request code that startImagePagerActivity passes with its text-file
                // request. The reply's "pass" field becomes the expected password, with a fixed
                // fallback when the field is absent; a body that does not parse is dropped after
                // the progress dialog is closed.
                case 1027:
                    try {
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        backData = (String) msg.obj;
                        if (backData != null) {
                            JSONObject jsonObject = JSONObject.parseObject(backData);
                            String pass = jsonObject.getString("pass");
                            if (pass != null) {
                                showPassDialog(pass);
                            } else {
                                showPassDialog("305040");
                            }
                        }
                    } catch (Exception ex) {

                    }
                    break;
            }
        }
    }

    /**
     * Decrypts the reply with EasyAES and parses it on a new thread. Code 100 means success: the
     * brand data is stored, phone-category data is also kept in phoneBrandDataInfo for initState's
     * shortcut, the name and URL lists are rebuilt, and SHOW_BRAND_VIEW is posted. Any other code,
     * and every failure, closes the progress dialog on the UI thread with a message.
     */
    private void handleGetCalssDataBackData(final String backData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //对拿回来的数据进行解密。
                    String decStr = EasyAES.dencryptStringNew(backData);
                    JSONObject jsonObject = JSON.parseObject(decStr);
                    // getInteger returns an Integer, so a reply without "code" throws on unboxing
                    // and ends in the generic catch below.
                    int code = jsonObject.getInteger("code");
                    if (code == 100) {
                        //以数组的形式返回品牌与品牌对应的型号
                        if (ParmUtil.catName.equals("手机")) {
                            ParmUtil.phoneBrandDataInfo = JSON.parseObject(decStr, BrandDataInfo.class);
                        }
                        ParmUtil.brandDataInfo = JSON.parseObject(decStr, BrandDataInfo.class);
                        // The static lists are cleared and refilled on this worker thread, in the
                        // same index order as brandList.
                        ParmUtil.brandChNameList.clear();
                        ParmUtil.brandEnNameList.clear();
                        ParmUtil.brandUrlList.clear();
                        List<List<String>> brandList = ParmUtil.brandDataInfo.getBrandList();
                        for (List<String> strList : brandList) {
                            ParmUtil.brandChNameList.add(strList.get(0));
                            ParmUtil.brandEnNameList.add(strList.get(1));
                        }
                        if (ParmUtil.brandChNameList != null && ParmUtil.brandChNameList.size() > 0 && ParmUtil.brandEnNameList != null && ParmUtil
                                .brandEnNameList.size() > 0) {
                            ParmUtil.brandUrlList = getBrandUrl(ParmUtil.brandChNameList);
                            Message msg = new Message();
                            msg.what = ParmUtil.SHOW_BRAND_VIEW;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // The server's error code is read here and the UI work is posted with
                        // runOnUiThread, because views can't be touched from this thread.
                        int errorCode = jsonObject.getInteger("errorCode");
                        runOnUiThread(() -> { proDialog.cancel(); showError.showError(errorCode); });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> { proDialog.cancel(); getComm.showText(getString(R.string.error_call_fails)); });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> { proDialog.cancel(); getComm.showText(getString(R.string.error_call_fails)); });
                }
            }
        }).start();
    }

    //用于拿回来的长string做拆分用的，AndroidStudio输出太长的string显示不完全。
    public static void logE(String tag, String msg) { //信息太长,分段打印
        // Logs a long message in 3072-character parts; a null or empty tag or message logs
        // nothing.
        if (tag == null || tag.length() == 0 || msg == null || msg.length() == 0) {
            return;
        }
        //因为String的length是字符数量不是字节数量，所以按3*1024字符分段打印
        int max_str_length = 3 * 1024;
        //大于3*1024时
        while (msg.length() > max_str_length) {
            String logContent = msg.substring(0, max_str_length);
            // replace removes every copy of the logged part, so a 7000-character message with no
            // repeated part logs as 3072, 3072 and 856 characters.
            msg = msg.replace(logContent, "");
            Log.e(tag, logContent);
        }
        Log.e(tag, msg);//剩余部分
    }

    //根据品牌名获取品牌图片url
    private ArrayList<String> getBrandUrl(ArrayList<String> brandNameList) {
        ArrayList<String> brandUrlList = new ArrayList<String>();
        brandUrlList.clear();
        for (int i = 0; i < brandNameList.size(); i++) {
            boolean isHaveName = false;
            String brandName = brandNameList.get(i);
            for (int k = 0; k < ConstantData.ALL_IMAGE_NAME.length; k++) {
                if (brandName.equals(ConstantData.ALL_IMAGE_NAME[k])) {
                    isHaveName = true;
                    brandUrlList.add(ConstantData.ALL_IMAGE_URL[k]);
                    break;
                }
            }
            if (!isHaveName) {
                brandUrlList.add("https://console.vendor.example/appapi/v1.image/getBrandLogoV2?brand=" + brandName);
            }
        }
        return brandUrlList;
    }

    /**
     * Closes the progress dialog, wires the side bar, fills the hot-brand lists for the current
     * category and adds their header, then sorts the shown names by pinyin and binds a new
     * SortAdapter to the grid. With an empty show list mainAdapter keeps its earlier value, which
     * may be null.
     */
    private void addDataToView(ArrayList<String> brandNameList, ArrayList<String> brandShowNameList, ArrayList<String> brandUrlList) {
        /*初始化数据*/
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.cancel();
        }
        initDatas();
        initEvents();
        // Emptied first so repeated calls don't pile up hot brands in the header lists.
        hotList.clear();
        hotBrandNameList.clear();
        hotBrandEnNameList.clear();
        //按产品分类填充热门品牌
        switch (getParam.getTypeProduct()) {
            case ParmUtil.TYPE_PHONE:
                //分类手机热门品牌
                for (int i = 0; i < ConstantData.phoneHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.phoneHotImageUrl[i]);
                    // Only the label follows the language; the stored brand key and English name
                    // are the same in both modes.
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.phoneHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.phoneHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.phoneHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.phoneHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_WATCH:
                //分类手表热门品牌
                for (int i = 0; i < ConstantData.watchHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.watchHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.watchHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.watchHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.watchHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.watchHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_IPAD:
                //分类ipad热门品牌
                for (int i = 0; i < ConstantData.ipadHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.ipadHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.ipadHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.ipadHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.ipadHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.ipadHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_CAMERA:
                //分类相机热门品牌
                for (int i = 0; i < ConstantData.cameraHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.cameraHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.cameraHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.cameraHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.cameraHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.cameraHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_CAR:
                //车热门品牌
                for (int i = 0; i < ConstantData.carHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.carHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.carHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.carHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.carHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.carHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_OTHER:
                //其它热门品牌
                for (int i = 0; i < ConstantData.otherHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.otherHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.otherHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.otherHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.otherHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.otherHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_POS:
                //POS热门品牌
                for (int i = 0; i < ConstantData.posHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.posHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.posHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.posHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.posHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.posHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_E_CIGARETTE:
                //电子烟热门品牌
                for (int i = 0; i < ConstantData.ecigaretteHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.ecigaretteHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.ecigaretteHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.ecigaretteHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.ecigaretteHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.ecigaretteHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_PSP:
                //PSP热门品牌
                for (int i = 0; i < ConstantData.pspHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.pspHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.pspHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.pspHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.pspHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.pspHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_COMPUTER:
                //电脑热门品牌
                for (int i = 0; i < ConstantData.computerHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.computerHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.computerHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.computerHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.computerHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.computerHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_SOUND:
                // 音箱热门品牌
                for (int i = 0; i < ConstantData.soundHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.soundHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.soundHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.soumdHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.soundHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.soundHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
            case ParmUtil.TYPE_EARPHONE:
                // 耳机热门品牌
                for (int i = 0; i < ConstantData.earphoneHotImageUrl.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage", ConstantData.earphoneHotImageUrl[i]);
                    if (getParam.getEnglishState()) {
                        map.put("ItemText", ConstantData.earphoneHotShowName[i]);
                    } else {
                        map.put("ItemText", ConstantData.earphoneHotShowNameC[i]);
                    }
                    hotBrandNameList.add(ConstantData.earphoneHotImageName[i]);
                    hotBrandEnNameList.add(ConstantData.earphoneHotShowName[i]);
                    hotList.add(map);
                }
                if (!isRefresh) {
                    sortListView.addHeaderView(initHeadView(hotList));
                }
                break;
        }
        if (brandShowNameList != null && brandShowNameList.size() > 0) {
            //填充数据源
            SourceDateList = filledData(brandShowNameList);
            //进行排序
            Collections.sort(SourceDateList, new PinyinComparator());
            // The adapter gets the sorted models plus the show names and URLs in their original
            // order.
            mainAdapter = new SortAdapter(this, SourceDateList, brandShowNameList, brandUrlList);
        }
        //设置数据源
        setMainData(mainAdapter);
    }

    /**
     * Inflates the header view with a grid of hot brands. SimpleAdapter binds "ItemText" to the
     * label, and the view binder loads each "ItemImage" URL with Glide, showing a placeholder
     * until the image arrives.
     */
    private View initHeadView(ArrayList<HashMap<String, String>> hotList) {
        View headView = getLayoutInflater().inflate(R.layout.hot_head_view, null);
        GridView hotBrandGridView = headView.findViewById(R.id.gv_hot_brand);
        SimpleAdapter adapter = new SimpleAdapter(
                this, hotList,
                R.layout.item_select_brand,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText});
        //绑定视图图片
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning true tells SimpleAdapter this view is bound; false lets it bind the
                // text view in its default way.
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    GlideApp.with(BrandImageActivity.this)
                            .load(data.toString())
                            .apply(new RequestOptions()
                                    .placeholder(R.mipmap.no_preview)
                                    .dontAnimate())
                            .into(iv);
                    return true;
                } else
                    return false;
            }
        });
        hotBrandGridView.setAdapter(adapter);
        hotBrandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes hotList and both name lists together, since addDataToView
                // filled all three in the same loop.
                ParmUtil.brandPosition = 0;
                ParmUtil.isSearchForBrand = false;
                ParmUtil.brandShowName = hotList.get(position).get("ItemText");
                ParmUtil.brandName = hotBrandNameList.get(position);
                ParmUtil.brandEnName = hotBrandEnNameList.get(position);
                startImagePagerActivity(ParmUtil.brandName);
            }
        });
        return headView;
    }

    /**
     * Grid positions include the header: the first sorted brand sits at position 3, so position -
     * 3 is used as the index into the adapter and saved for onResume.
     */
    private void setMainData(final SortAdapter mainAdapter) {
        sortListView.setAdapter(mainAdapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ParmUtil.isSearchForBrand = false;
                ParmUtil.brandPosition = position - 3;
                ParmUtil.brandShowName = ((BrandSortModel) mainAdapter.getItem(position - 3)).getName();
                if (ParmUtil.brandEnNameList != null && ParmUtil.brandChNameList != null && ParmUtil.brandEnNameList.size() == ParmUtil
                        .brandChNameList.size()) {
                    for (int i = 0; i < ParmUtil.brandEnNameList.size(); i++) {
                        // The tapped name is matched against both the English and the Chinese
                        // lists to recover both names; a name found in neither list does nothing.
                        if (ParmUtil.brandShowName.equals(ParmUtil.brandEnNameList.get(i)) || ParmUtil.brandShowName.equals(ParmUtil
                                .brandChNameList.get(i))) {
                            ParmUtil.brandName = ParmUtil.brandChNameList.get(i);
                            ParmUtil.brandEnName = ParmUtil.brandEnNameList.get(i);
                            startImagePagerActivity(ParmUtil.brandName);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends an asynchronous GET with 15-second connect, read and write timeouts. Failures post
     * SOCKET_TIME_OUT, ERROR_CONNECT_SERVER or ERROR_NETWORK, and any HTTP response, whatever its
     * status, posts its body as msg.obj with what set to requestCode.
     */
    private void requestDataForUrl(String url, final int requestCode) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(url).get().build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("error==",""+e.toString());
                    if (e instanceof SocketTimeoutException) {
                        Message msg = new Message();
                        msg.what = ParmUtil.SOCKET_TIME_OUT;
                        mHandler.sendMessage(msg);
                        //判断超时异常
                    } else if (e instanceof ConnectException) {
                        Message msg = new Message();
                        msg.what = ParmUtil.ERROR_CONNECT_SERVER;
                        mHandler.sendMessage(msg);
                        //判断连接异常
                    } else {
                        Message msg = new Message();
                        msg.what = ParmUtil.ERROR_NETWORK;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The callback runs on an OkHttp thread, so the body is read once here and
                    // only the string is passed to the main-thread handler.
                    String resultStr = response.body().string();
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
     * 跳转到另外一个listView中并且传送brand的名字返回型号数据
     * 跳转到另外一个页面
     */
    private void startImagePagerActivity(String brandName) {
        if (brandName.equals("tri-Super") || brandName.equals("tri Super")) {
            // A new progress dialog replaces the field, so the one cancelled earlier is not
            // reused.
            proDialog = new ProDialogView();
            proDialog.init(BrandImageActivity.this, getString(R.string.show_state35), true);
            proDialog.start();
            requestDataForUrl("http://www.cutter.example/suchi/tri-Super/tri-Super.txt", 1027);
        } else if (brandName.equals("DIY-1") || brandName.equals("DIY 1")) {
            showPassDialog("000001");
        } else if (brandName.equals("DIY-2") || brandName.equals("DIY 2")) {
            showPassDialog("000002");
        } else {
            Bundle mBundle = new Bundle();
            Intent intent = new Intent(this, ModelListViewActivity.class);
            mBundle.putBoolean("IS_BACK_MAIN_POSITION", false);
            intent.putExtras(mBundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows a password prompt; the dialog closes on either button. A trimmed entry equal to pass
     * opens ModelListViewActivity and finishes this screen; any other entry shows an error toast
     * and stays here.
     */
    private void showPassDialog(final String pass) {
        customDialog = new CustomEditTextPassDialog(this);
        final EditText editText = (EditText) customDialog.getEditText();
        customDialog.setOnSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                String enterPass = editText.getText().toString().trim();
                if (enterPass.equals(pass)) {
                    Bundle mBundle = new Bundle();
                    Intent intent = new Intent(BrandImageActivity.this, ModelListViewActivity.class);
                    mBundle.putBoolean("IS_BACK_MAIN_POSITION", false);
                    intent.putExtras(mBundle);
                    BrandImageActivity.this.startActivity(intent);
                    BrandImageActivity.this.finish();
                } else {
                    getComm.showText(getString(R.string.error_incorrect_pass));
                }
            }
        });

        customDialog.setOnCanlceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            }
        });

        customDialog.setTitle(getString(R.string.enter_password));
        customDialog.show();
    }

    /*
     * 为GridView填充数据
     */
    private List<BrandSortModel> filledData(List<String> list) {
        List<BrandSortModel> mSortList = new ArrayList<BrandSortModel>();
        ArrayList<String> indexString = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            BrandSortModel sortModel = new BrandSortModel();
            sortModel.setName(list.get(i));
            //汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(list.get(i));
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            } else {
                sortModel.setSortLetters("#");
                sortString = "#";
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            }
            mSortList.add(sortModel);
        }
        Collections.sort(indexString);
        sideBar.setIndexText(indexString);
        return mSortList;
    }

    /**
     * The side bar shows the touched letter in the dialog text view.
     */
    private void initDatas() {
        //设置侧边栏字母提示框
        sideBar.setTextView(dialog);
    }

    private void initEvents() {
        //侧边栏字母触摸定位
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (SourceDateList != null && SourceDateList.size() > 0) {
                    // Jumps to the first brand of the touched letter, shifted by one position for
                    // the header; letters with no section (-1) are ignored.
                    int position = mainAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position + 1);
                    }
                }
            }
        });
    }

    /**
     * Splits the keyword into alternating letter and non-letter runs, stopping once nine
     * boundaries are found, and returns spacing variants. "ab12" gives runs "ab" and "12" and
     * returns "ab12" and "ab 12". "ab12cd" returns "ab12cd", "ab 12cd", "ab12 cd" and "ab 12 cd".
     * A keyword that starts with a digit begins with an empty run, so "12ab" also yields " 12ab".
     */
    private String[] getAllKeyGroup(String keyword) {
        String[] maxKeyStr = new String[10];
        int num = 0;
        boolean isLetter = true;
        StringBuffer sbLetter = new StringBuffer();
        StringBuffer sbDigit = new StringBuffer();
        for (int i = 0; i < keyword.length(); i++) {
            // num counts finished runs; at 9 the rest of the keyword is dropped.
            if (num == 9) {
                break;
            }
            char c = keyword.charAt(i);
            if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A')) {
                if (!isLetter) {
                    isLetter = true;
                    maxKeyStr[num] = sbDigit.toString();
                    num++;
                    sbDigit = new StringBuffer();
                }
                sbLetter.append(c);
                // The last character closes the open run, which is stored at index num without
                // raising num.
                if (i == keyword.length() - 1) {
                    maxKeyStr[num] = sbLetter.toString();
                }
            } else {
                if (isLetter) {
                    isLetter = false;
                    maxKeyStr[num] = sbLetter.toString();
                    num++;
                    sbLetter = new StringBuffer();
                }
                sbDigit.append(c);
                if (i == keyword.length() - 1) {
                    maxKeyStr[num] = sbDigit.toString();
                }
            }
        }

        String[] getKeyResultStr;
        //拷贝到一个新数组用以输出
        if (num > 1) {
            // With three or more runs one more slot is needed for the variant that has spaces
            // before both the second and the third run.
            getKeyResultStr = new String[num + 2];
            // Also replaces the static key groups with an empty array of the same size;
            // searchKeyword then stores the returned array there.
            getKeyGroupStr = new String[num + 2];
        } else {
            getKeyResultStr = new String[num + 1];
            getKeyGroupStr = new String[num + 1];
        }
        // Holds the num + 1 runs that were found, copied in order until the first unused slot.
        String[] getTempStr = new String[num + 1];
        if (maxKeyStr.length > 0) {
            for (int k = 0; k < maxKeyStr.length; k++) {
                if (maxKeyStr[k] != null) {
                    getTempStr[k] = maxKeyStr[k];
                } else {
                    break;
                }
            }
        }
        //用以重新组合
        if (getTempStr.length > 0) {
            for (int i = 0; i < getTempStr.length; i++) {
                String getKeyStr = "";
                // Variant 0 joins every run with no spaces.
                if (i == 0) {
                    for (int k = 0; k < getTempStr.length; k++) {
                        getKeyStr = getKeyStr + getTempStr[k];
                    }
                    getKeyResultStr[i] = getKeyStr;
                } else if (i == 1) {
                    for (int k = 0; k < getTempStr.length; k++) {
                        if (k == 1) {
                            getKeyStr = getKeyStr + " " + getTempStr[k];
                        } else {
                            getKeyStr = getKeyStr + getTempStr[k];
                        }
                    }
                    getKeyResultStr[i] = getKeyStr;
                } else if (i == 2) {
                    for (int k = 0; k < getTempStr.length; k++) {
                        if (k == 2) {
                            getKeyStr = getKeyStr + " " + getTempStr[k];
                        } else {
                            getKeyStr = getKeyStr + getTempStr[k];
                        }
                    }
                    getKeyResultStr[i] = getKeyStr;
                    getKeyStr = "";
                    for (int k = 0; k < getTempStr.length; k++) {
                        if (k == 2 || k == 1) {
                            getKeyStr = getKeyStr + " " + getTempStr[k];
                        } else {
                            getKeyStr = getKeyStr + getTempStr[k];
                        }
                    }
                    getKeyResultStr[i + 1] = getKeyStr;
                }
            }
        }
        return getKeyResultStr;
    }

    /**
     * 判断一个字符串中是否有数字与字母直接相连
     */
    public boolean isCoherent(String str) {
        if (str == null || str.indexOf(" ") != -1 || str.length() < 3) {
            return false;
        }
        char[] getChar = str.toCharArray();
        for (int i = 0; i < getChar.length; i++) {
            if (Character.isDigit(getChar[i]) && i + 1 < getChar.length) {
                int num = getChar[i + 1];
                if ((num >= 65 && num <= 90) || (num >= 97 && num <= 122)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取一个字符串是否是数字与字符结合，如果是则在数字和字符中间添加一个空格
     * 并且返回一个新的字符串
     */
    public String getAddSpaceStr(String str) {
        if (str == null || str.indexOf(" ") != -1 || str.length() < 3) {
            return str;
        }
        char[] getChar = str.toCharArray();
        for (int i = 0; i < getChar.length; i++) {
            if (Character.isDigit(getChar[i]) && i + 1 < getChar.length) {
                int num = getChar[i + 1];
                if ((num >= 65 && num <= 90) || (num >= 97 && num <= 122)) {
                    String tail = str.substring(i + 1, str.length());
                    String head = str.substring(0, i + 1);
                    return head + " " + tail;
                }
            }
        }
        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.cancel();
            proDialog = null;
        }
        isInpage = false;
        mHandler.removeCallbacksAndMessages(null);
        //注销注册在系统的蓝牙广播
        unregisterReceiver(stateChangeReceiver);
    }

    /*========做CustomAdapt接口适配的抽象方法==============以下*/
    @Override
    public boolean isBaseOnWidth() {
        // False makes the adapter scale by screen height, so getSizeInDp gives the design height.
        return false;
    }

    //这里设置设计图中的高度数值（dp值）
    // 也可以调用 AutoSizeConfig.getInstance().setDesignHeightInDp();统一设置
    @Override
    public float getSizeInDp() {
        return 750;
    }

    //==================================================================end
}
