/*
 * Shows a list of template category names for a cutter app, taken from the cached lists in
 * PictureServerDataUtil or, when the cached English-name list is empty, requested from the server
 * with a progress dialog. The reply arrives as a GET_PIC_TK message on MyHandler, and
 * handlerGetPicTk parses it into parallel id, name, English-name and URL lists, stores them and
 * shows them. Tapping a row opens SeriesImagesActivity with that row's id and name. Bluetooth link
 * broadcasts for ParmUtil.device become handler messages that set the shared ParmUtil connection
 * flags. Once onDestroy clears isInpage, every message is ignored.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.adapter.ModelListAdapter;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.PictureServerDataUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProDialogView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    //语言
    private ParmUtil getParam = new ParmUtil();
    //服务器
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();

    //参数
    private CommonTool getComm;
    /**
     * Read from the launching intent and passed on unchanged to SeriesImagesActivity under the
     * same key.
     */
    private int pagerPosition;//从哪个页面跳转到这个的
    /**
     * Set false only in onDestroy; MyHandler drops every message while it is false, so a late
     * server reply or Bluetooth event does nothing after teardown.
     */
    private boolean isInpage = true;//是否在当前界面，在才处理接收的数据
    private PictureServerDataUtil getPic = new PictureServerDataUtil();//下载图片

    //控件
    private ProDialogView proDialog = new ProDialogView();//滚动条
    //标题
    private LinearLayout layout_back;

    //动态栏目
    private ListView mListView;
    /**
     * A new adapter is built on each successful showList call, replacing the previous one.
     */
    private ModelListAdapter adapter;

    //消息处理
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏软键盘，弹出时平移而不改变整个屏幕的高度
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_gallery);
        //初始化参数
        initParm();
        initView();
        registerBoradcastReceiver();
        // Runs last because it may post a request whose reply goes to mHandler (created in
        // initParm) and may call showList, which needs mListView from initView.
        getParm();
    }

    //参数
    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(), PhotoGalleryActivity.this);
        //根部局向上移动
        StatusBarUtil.setRootViewFitsSystemWindows(PhotoGalleryActivity.this, true);
        //透明状态栏
        StatusBarUtil.setTranslucentStatus(PhotoGalleryActivity.this);
        getComm = new CommonTool(PhotoGalleryActivity.this);
        // The handler is built with a weak reference to this activity so that handleMessage can
        // return early once the activity has been collected.
        mHandler = new MyHandler(PhotoGalleryActivity.this);
    }

    //注册蓝牙的广播
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//断开
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//连接
        // Unregistered in onDestroy; the receiver only relays events to mHandler, which does the
        // UI work.
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    private void initView() {
        layout_back = findViewById(R.id.layout_back);
        mListView = findViewById(R.id.model_list);
        layout_back.setOnClickListener(this);
    }

    //获得参数
    private void getParm() {
        Bundle extra = getIntent().getExtras();
        // Falls back to 0 when the extras lack this key.
        pagerPosition = extra.getInt("IS_BACK_MAIN_POSITION", 0);
        //获得list
        if (getPic.getTkImageEnNameList().size() == 0) {
            //第一次连接，没有数据，需要连接服务器获得数据
            proDialog.init(PhotoGalleryActivity.this, getString(R.string.show_state35) + "...", true);
            // The dialog stays up until handlerGetPicTk cancels it.
            proDialog.start();
            // Reached only while the cached English name list is empty; the reply is expected back
            // on mHandler, where the GET_PIC_TK case parses it.
            getNewOrder.getImageResources(mHandler, "http://images.example:9012/pic/sctype?type=tk");
        } else {
            //已有数据，直接显示
            if(getParam.getEnglishState()){
                // getEnglishState picks which cached name list the rows show; ids are always read
                // from the id list by the same position.
                showList(getPic.getTkImageEnNameList());
            }
            else{
                showList(getPic.getTkImageNameList());
            }
        }
    }

    //显示模版数据
    private void handlerGetPicTk(String backData) {
        // Expects a reply shaped like {"code":1,"data":{"tk":[...]}}; data and tk are read as
        // strings and parsed again, so they may be nested objects or JSON text. Every tk entry
        // must have id, name, ename and children.
        try {
            //隐藏滚动条
            if (proDialog != null) {
                if (proDialog.isShowing()) {
                    if (proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                }
            }
            //返回数据
            JSONObject jsonObject = new JSONObject(backData);
            int code = jsonObject.getInt("code");
            // Any code other than 1 leaves the cached lists and the shown list as they were.
            if (code == 1) {
                List<String> tkImageNameList = new ArrayList<>();//汉字
                List<String> tkImageEnNameList = new ArrayList<>();//英文
                List<String> selectIdUrlList = new ArrayList<>();//URL
                List<Integer> tkImageIdList = new ArrayList<>();//ID

                tkImageNameList.clear();
                tkImageEnNameList.clear();
                selectIdUrlList.clear();
                tkImageIdList.clear();

                // The shared cached lists are cleared before parsing starts, so their old contents
                // are not mixed with the new reply.
                getPic.getTkImageIdList().clear();
                getPic.getSelectIdUrlList().clear();
                getPic.getTkImageNameList().clear();
                getPic.getTkImageEnNameList().clear();

                String data = jsonObject.getString("data");
                jsonObject = new JSONObject(data);
                String tkStr = jsonObject.getString("tk");
                JSONArray jsonArray = new JSONArray(tkStr);
                //最后一个非空的children
                String children = null;
                // Each entry adds one id, name and English name at the same index, so list row N
                // matches id N when a row is tapped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    tkImageIdList.add(jsonObject.getInt("id"));
                    tkImageNameList.add(jsonObject.getString("name"));
                    tkImageEnNameList.add(jsonObject.getString("ename"));
                    // JSONObject.getString turns a JSON null into the text "null", so this test
                    // catches entries whose children is null.
                    if (jsonObject.getString("children").equals("null")) {
                    } else {
                        // Only the last entry with non-null children is kept; if entries 1 and 3
                        // both have children, only entry 3's URLs are collected.
                        children = jsonObject.getString("children");
                    }
                }

                //解析出URL
                if (children != null) {
                    JSONArray childrenArray = new JSONArray(children);
                    for (int j = 0; j < childrenArray.length(); j++) {
                        jsonObject = (JSONObject) childrenArray.get(j);
                        selectIdUrlList.add(jsonObject.getString("url"));
                    }
                }

                //保存
                if (tkImageNameList.size() > 0) {
                    getPic.setTkImageEnNameList(tkImageEnNameList);
                    getPic.setTkImageNameList(tkImageNameList);
                    getPic.setTkImageIdList(tkImageIdList);
                    getPic.setSelectIdUrlList(selectIdUrlList);
                    //显示
                    if(getParam.getEnglishState()){
                        showList(getPic.getTkImageEnNameList());
                    }
                    else{
                        showList(getPic.getTkImageNameList());
                    }
                }
            }
        } catch (JSONException e) {
            // A missing key or wrong type aborts the whole parse here.
            e.printStackTrace();
            // Shows an error message to the user after the parse fails; the progress dialog was
            // already cancelled at the start of the try block.
            getComm.showText(getString(R.string.error_call_fails));
        }
    }

    //显示标签
    private void showList(List<String> tkImageNameList) {
        // A null or empty list returns without touching the view, so the previous adapter and
        // click handler stay in place.
        if (tkImageNameList != null) {
            if (tkImageNameList.size() > 0) {
                adapter = new ModelListAdapter(getApplicationContext(), tkImageNameList);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //获得ID
                        String tempId = String.valueOf(getPic.getTkImageIdList().get(position));
                        //获得URL
                        String pathStr = "cate_id=" + tempId + "&pages=0";
                        //跳转到模版子页面
                        Intent intent = new Intent(PhotoGalleryActivity.this, SeriesImagesActivity.class);
                        //传递参数
                        intent.putExtra("IS_BACK_MAIN_POSITION", pagerPosition);
                        // The name is taken from the list passed in, so it is the English or the
                        // Chinese name depending on which list was shown.
                        intent.putExtra("ID_NAME", tkImageNameList.get(position));
                        intent.putExtra("URL_PATH", pathStr);
                        startActivity(intent);
                        // This screen is finished, so it is not kept on the back stack behind the
                        // series page.
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back layout is registered with this listener.
        switch (v.getId()) {
            case R.id.layout_back:
                Intent intent_back = new Intent(PhotoGalleryActivity.this, CustomPicPrintServerActivity.class);
                startActivity(intent_back);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not return to the previous screen; like the title-bar back, it opens
        // CustomPicPrintServerActivity, finishes this screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent_back = new Intent(PhotoGalleryActivity.this, CustomPicPrintServerActivity.class);
            startActivity(intent_back);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //设置为竖屏
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //因为这个是竖屏的界面
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //宽度自适应
    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes AutoSize scale this screen by its height rather than its width.
        return false;
    }

    //以这个为基础进行适配
    @Override
    public float getSizeInDp() {
        // The design size, in dp, along the height that AutoSize maps to the real screen.
        return 750;
    }
    //--------------------------------连接蓝牙的广播---------------------------------------------
    //设备状态检测
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // Each action is turned into a message so that the flag change and the message to the
            // user happen in MyHandler, where the isInpage check applies.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message message = new Message();
                message.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(message);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Message message = new Message();
                message.what = ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(message);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // proDialog is set to null only if it was still showing.
        if (proDialog != null) {
            if (proDialog.isShowing()) {
                proDialog.cancel();
                proDialog = null;
            }
        }
        // Cleared here so that any message posted after removeCallbacksAndMessages, such as a late
        // server reply, is dropped by handleMessage.
        isInpage = false;
        //-----------------停止---------------------------------
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration made in onCreate.
        unregisterReceiver(stateChangeReceiver);//注销蓝牙
    }

    //---------------------------处理各种消息的地方----------------------
    private class MyHandler extends Handler {
        private WeakReference<PhotoGalleryActivity> mWeakReference;
        //回传数据
        private String backData;

        public MyHandler(PhotoGalleryActivity activity) {
            super();
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Returns without acting once the weakly held activity has been collected.
            if (mWeakReference.get() == null) {
                return;
            }
            //如果在这个界面
            if (isInpage) {
                switch (msg.what) {
                    //----------------蓝牙广播-----------------------------------------
                    case ParmUtil.BLE_CLOSE:
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;
                    case ParmUtil.BLE_CONNECTED:
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        break;
                    //------------------蓝牙回传检测是否已经连接了wifi--------------
                    case ParmUtil.REC_MACHINE_DATA:
                        backData = (String) msg.obj;
                        // Only the exact text "BREAK;" clears the Wi-Fi flag; any other machine
                        // data is ignored here.
                        if (backData.equals("BREAK;")) {
                            //蓝牙断开wifi了
                            ParmUtil.isConnectWifi = false;
                            getComm.showText(getString(R.string.tip_wifi_close));
                        }
                        break;

                    //----------------获得服务器资源数据-----------------------------------------------------------
                    case ParmUtil.GET_PIC_TK:
                        backData = (String) msg.obj;
                        // A null reply is skipped, so handlerGetPicTk, and with it the dialog
                        // cancel, does not run.
                        if (backData != null) {
                            //显示数据
                            handlerGetPicTk(backData);
                        }
                        break;
                }
            }
        }
    }
}
