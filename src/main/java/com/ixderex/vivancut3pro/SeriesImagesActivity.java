/*
 * Shows the pictures of one series, fetched from a picture server, as a grid of thumbnails and
 * lets the user pick one to print. onCreate reads the intent extras and sends the server request.
 * The reply comes back through MyHandler to handlerGetPicType, which may ask for a second page
 * before passing the URL list to showPicList. Bluetooth link events for ParmUtil.device are also
 * turned into handler messages, so state changes run in one place. Tapping a tile stores its URL
 * in ParmUtil.selectPicUrl and opens CustomPicPrintServerActivity; back reopens
 * PhotoGalleryActivity with the saved pager position.
 */
package com.ixderex.vivancut3pro;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.GlideUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.PictureServerDataUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProDialogView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CustomAdapt lets the screen-size library scale this page through isBaseOnWidth and getSizeInDp
 * below; the click listener serves the back bar.
 */
public class SeriesImagesActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private LinearLayout layout_back;
    private TextView tv_top;
    private CommonTool getComm;
    private MyHandler mHandler;
    private String pathStr, nameStr;
    private GridView mGridView;
    private int pagerPosition;
    //服务器数据
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ParmUtil getParam = new ParmUtil();
    private PictureServerDataUtil getPic = new PictureServerDataUtil();
    /**
     * Stays true until onDestroy; once it is false the handler ignores every message, so late
     * replies do not touch the views.
     */
    private boolean isInpage = true;
    /**
     * True until the first "&pages=0" reply is handled; while it is true, a successful reply first
     * empties the URL lists, so the second page is appended rather than replacing the first.
     */
    private boolean isFstShow = true;
    private ProDialogView proDialog = new ProDialogView();
    /**
     * Collects the "url" values in reply order; the grid rows and the item-click lookup index the
     * same list, so positions match.
     */
    private List<String> selectIdUrlList = new ArrayList<>();
    private IntentFilter mWifiConnectIntentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_series_images);
        // The order matters: initParm creates mHandler before the receiver or the request can post
        // to it, and initView finds tv_top before getParm writes the title.
        initParm();
        initView();
        // Registered here and unregistered in onDestroy, so each page instance holds exactly one
        // registration.
        registerBoradcastReceiver();
        //获取传递过来的参数
        getParm();
    }
    //声明初始化控制参数
    private void initParm() {
        // 注册crashHandler
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);// 使用沉浸式模式,系统栏不遮盖,也不变色
        StatusBarUtil.setTranslucentStatus(this);// 使用沉浸式模式,设置系统导航栏为透明色
        getComm = new CommonTool(this);//获取公用工具对象实例化
        mHandler = new MyHandler(this);
    }

    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙断开
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//蓝牙链接
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {//自定义状态改变广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // Events are posted to the handler rather than acted on here, so the isInpage check
            // and the flag updates stay in handleMessage.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {//BLE蓝牙链接上
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(msg);
            }
        }
    };
    //获取传递过来的参数
    private void getParm() {
        Bundle bundle = this.getIntent().getExtras();// 得到传过来的bundle
        // Missing extras default to "0", which the checks below treat as absent; with no URL_PATH,
        // for example, no dialog opens, no request is sent and the grid stays empty.
        pagerPosition = bundle.getInt("IS_BACK_MAIN_POSITION", 0);//获取
        pathStr = bundle.getString("URL_PATH", "0");//返回
        nameStr = bundle.getString("ID_NAME", "0");//返回
        //显示标题
        if (nameStr != null && !nameStr.equals("0")){
            tv_top.setText(nameStr);
        }
        if (pathStr != null && !pathStr.equals("0")) {
            // The dialog is closed by handlerGetPicType on the last reply or on a parse error, or
            // by onDestroy if the page closes first.
            proDialog.init(this, this.getString(R.string.show_state35) + "...", true);
            proDialog.start();//进度条显示
            // pathStr is appended verbatim as the query string; handleMessage passes GET_PIC_TYPE
            // replies on to handlerGetPicType.
            getNewOrder.getImageResourcesType(mHandler, "http://www.picserver.example:9012/pic/scpica?" +  pathStr);
        }

    }

    private void initView() {
        tv_top = findViewById(R.id.tv_show_type);//标题
        layout_back = findViewById(R.id.layout_back);//退出
        mGridView = findViewById(R.id.series_gridview);//图片系列
        layout_back.setOnClickListener(this);
    }
    //处理获取图片类型数据
    private void handlerGetPicType(String backData) {
        JSONObject jsonObject = null; // json数据
        try {
            // The reply must be a JSON object with an int "code" and a "data" string holding an
            // array of objects, each with a "url"; code 0 takes the paged path.
            jsonObject = new JSONObject(backData);
            if (jsonObject.getInt("code") == 0){
                // the "&pages=1" reply adds to the URLs of the "&pages=0" reply
                if (isFstShow) {
                    selectIdUrlList.clear();
                    getPic.getSelectIdUrlList().clear();
                }
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) { // 遍历JSONArray
                    jsonObject = (JSONObject) jsonArray.get(i);
                    selectIdUrlList.add(jsonObject.getString("url"));
                }
                // A path carrying "&pages=0" is requested once more as "&pages=1", and the
                // progress dialog stays open until that second reply. The URLs of both replies
                // reach the grid, page zero first.
                if (pathStr.indexOf("&pages=0") != -1){
                    isFstShow = false;
                    // Rewriting pathStr is what sends the second reply to the else branch; without
                    // it each reply would trigger another request.
                    pathStr = pathStr.replace("&pages=0","&pages=1");
                    getNewOrder.getImageResourcesType(mHandler, "http://www.picserver.example:9012/pic/scpica?" +  pathStr);
                }else{
                    if (proDialog != null) {
                        if (proDialog.isShowing()) {
                            if (proDialog.isShowing()) {
                                proDialog.cancel();//进度条取消
                            }
                        }
                    }
                    // With an empty list the dialog still closes, but the grid keeps whatever
                    // adapter it had.
                    if (selectIdUrlList != null && selectIdUrlList.size() > 0) {
                        getPic.setSelectIdUrlList(selectIdUrlList);
                        showPicList(getPic.getSelectIdUrlList());
                    }
                }
            }else {
                // A nonzero code closes the dialog and still shows any "data" URLs, without first
                // clearing the list and without asking for a second page.
                if (proDialog != null) {
                    if (proDialog.isShowing()) {
                        if (proDialog.isShowing()) {
                            proDialog.cancel();//进度条取消
                        }
                    }
                }
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) { // 遍历JSONArray
                    jsonObject = (JSONObject) jsonArray.get(i);
                    selectIdUrlList.add(jsonObject.getString("url"));
                }
                if (selectIdUrlList != null && selectIdUrlList.size() > 0) {
                    showPicList(selectIdUrlList);
                }
            }
        } catch (JSONException e) {// 捕获到异常
            e.printStackTrace();
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.cancel();//进度条取消
            }
            getComm.showText(getString(R.string.error_call_fails));
        }
    }
    //显示图片列表
    private void showPicList(List<String> selectIdUrlList){
        // Builds one row per URL, with the address under "ItemImage" and empty text under
        // "ItemText".
        ArrayList<HashMap<String, String>> item = new ArrayList<>();
        item.clear();
        for(int i=0; i<selectIdUrlList.size(); i++){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemImage", selectIdUrlList.get(i));// 图片地址
            map.put("ItemText","");//选择状态
            item.add(map);
        }
        SimpleAdapter sa = new SimpleAdapter(SeriesImagesActivity.this, item, R.layout.model_classify_circle_gird,
                new String[] {"ItemImage","ItemText"}, new int[] {R.id.ItemImage, R.id.ItemText});
        // 适配器的ViewBinder
        sa.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Image views are loaded from the URL through Glide with a placeholder; returning
                // false for the text view lets SimpleAdapter set the empty text itself.
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView)view;
                    GlideUtil.GlideWithPlaceHolder(SeriesImagesActivity.this, data.toString(), false).into(iv);
                    return true;
                }
                return false;
            }
        });
        //添加并且显示
        mGridView.setAdapter(sa);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The chosen URL travels through the static ParmUtil.selectPicUrl, not through an
                // intent extra; finish() removes this page from the back stack.
                ParmUtil.selectPicUrl = selectIdUrlList.get(position);
                // 启动Activity
                Intent guideIntent = new Intent(SeriesImagesActivity.this, CustomPicPrintServerActivity.class);
                startActivity(guideIntent);
                finish();
            }
        });
    }
    /*
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back://返回键
                // The back bar and the hardware back key both reopen the gallery with
                // pagerPosition, so it can return to the page the user came from.
                Intent intent = new Intent(this, PhotoGalleryActivity.class);
                intent.putExtra("IS_BACK_MAIN_POSITION", pagerPosition);
                startActivity(intent);
                this.finish();
                break;

        }
    }
    //锁定固定的显示方向
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The argument is ignored, so any orientation request from any caller ends up as portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    //屏幕适配
    @Override
    public boolean isBaseOnWidth() {
        // False makes the library scale this page against the screen height, using the 750 dp
        // design size that getSizeInDp returns.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    /**
     * Created in onCreate without an explicit looper, so its messages run on the main thread, the
     * same thread as the views.
     */
    private class MyHandler extends Handler { // 继承Handler
        /**
         * 弱引用 在垃圾回收时，防止内存泄漏
         */
        private WeakReference<SeriesImagesActivity> mWeakReference;
        private String backData;

        public MyHandler(SeriesImagesActivity activity) {
            mWeakReference = new WeakReference<SeriesImagesActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) { // 重写handleMessage()方法
            super.handleMessage(msg);
            // If the activity has already been garbage-collected, the message is dropped.
            final SeriesImagesActivity mActivity = mWeakReference.get();
            if (mActivity == null) {
                return;
            }
            if (!isInpage) {
                return;
            }
            switch (msg.what) { // 消息
                case ParmUtil.BLE_CLOSE://BLE手机蓝牙断开
                    // These connection flags are static in ParmUtil and are read outside this
                    // page.
                    ParmUtil.isConnectBle = false;//断开
                    getComm.showText(getString(R.string.tip_ble_close));
                    break;
                case ParmUtil.BLE_CONNECTED://BLE手机蓝牙连接
                    ParmUtil.isConnectBle = true;//连接
                    getComm.showText(getString(R.string.tip_ble_connected));
                    break;
                case ParmUtil.REC_MACHINE_DATA://验证
                    backData = (String)msg.obj;
                    // Only the "BREAK;" payload, which marks a Wi-Fi board disconnect, is acted
                    // on; other machine data is ignored on this page.
                    if(backData.equals("BREAK;")){//WiFi板断开了
                        ParmUtil.isConnectWifi = false;//断开
                        getComm.showText(getString(R.string.tip_wifi_close));
                    }
                    break;
                case ParmUtil.GET_PIC_TYPE: // 图片类型
                    String backData = (String) msg.obj;
                    // A null reply is skipped, and the progress dialog stays open until the page
                    // closes.
                    if (backData != null) {
                        handlerGetPicType(backData);
                    }
                    break;
            }
        }
    }
    /**
     * 按钮点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over; every other key falls through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, PhotoGalleryActivity.class);
                intent.putExtra("IS_BACK_MAIN_POSITION", pagerPosition);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proDialog != null) {//关闭进度条
            if (proDialog.isShowing()) {
                proDialog.cancel();//进度条取消
                proDialog = null;
            }
        }
        // Clearing isInpage and removing queued messages keeps pending server replies or Bluetooth
        // events from running against a destroyed page.
        isInpage = false;
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate; a second unregister would throw, so this runs
        // once per instance.
        unregisterReceiver(stateChangeReceiver);
    }
}
