/*
 * Shows the cutting-size list: six fixed factory sizes first, then the user's custom sizes from
 * ParmUtil.customSizeMapList, and lets the user add, delete or reset the custom ones. Each add,
 * delete or reset first changes the shared ParmUtil.customSizeMapList and sizeDataShowList, then
 * writes the custom list to the "custom_size" file through saveValueState, then rebuilds the
 * ListView adapter. List positions 0 to 5 are always the factory entries, so every click listener
 * treats only positions above 5 as deletable. Bluetooth link changes for ParmUtil.device reach the
 * UI through MyHandler as toasts.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.adapter.ModelListAdapter;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.CustomEditTextSizeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 *  说明：自定义尺寸设置页面
 */

public class SizeSetActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * Back, add and reset controls; onClick tells them apart by view id.
     */
    private Button bt_add_size, bt_default;
    private CommonTool getComm;
    private String appPathstr;
    private ParmUtil getParam=new ParmUtil();
    private LinearLayout LinearLayout_back;
    /**
     * Cleared in onDestroy so MyHandler drops any message still in flight once the page is closed.
     */
    private boolean isInpage=true;

    private List<String> sizeDataShowList=new ArrayList<String>();// 已经添加的尺寸描述集合
    private ListView mListView;
    private MyHandler mHandler;
    private ModelListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and pans instead of resizing the layout when the size
        // dialog takes input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_size_set);

        // The order matters: initParm creates getComm, appPathstr and mHandler, which initData,
        // the dialogs and the receiver all use, so it must run first.
        initParm();//初始化参数
        initView();//初始化控件
        initData();//初始化操作
        // Registered last because the receiver posts to mHandler, which initParm has already
        // created by this point.
        registerBoradcastReceiver();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        mListView=findViewById(R.id.lv_size);
        bt_add_size=findViewById(R.id.bt_add_size);
        bt_default=findViewById(R.id.bt_default);
        LinearLayout_back = findViewById(R.id.LinearLayout_back);
        LinearLayout_back.setOnClickListener(this);
        bt_add_size.setOnClickListener(this);
        bt_default.setOnClickListener(this);
    }

    /**
     * 初始化操作
     */
    private void initData() {
        //添加出厂默认尺寸描述

        sizeDataShowList.add("W:180 L:120 mm");
        // These six strings must stay in the same order and count as in the reset branch of
        // onClick, because every list listener uses position 5 as the last factory entry.
        sizeDataShowList.add("W:190 L:130 mm");
        sizeDataShowList.add("W:195 L:250 mm");
        sizeDataShowList.add("W:200 L:300 mm");
        sizeDataShowList.add("W:245 L:335 mm");
        sizeDataShowList.add("W:290 L:420 mm");
        // Each custom map is shown as "W:<wSize> L:<lSize> mm"; for example wSize "210" and lSize
        // "297" give "W:210 L:297 mm". The strings are shown exactly as stored, with no number
        // check.
        if(ParmUtil.customSizeMapList !=null&& ParmUtil.customSizeMapList.size()>0) {
            for (int i = 0; i < ParmUtil.customSizeMapList.size(); i++) {
                String wSizeStr=ParmUtil.customSizeMapList.get(i).get("wSize");
                String lSizeStr=ParmUtil.customSizeMapList.get(i).get("lSize");

                sizeDataShowList.add("W:"+wSizeStr+" L:"+lSizeStr+" mm");
            }
        }

        // The adapter gets the same list object that the add, delete and reset paths change, but
        // each of those paths still builds a new adapter instead of notifying this one.
        adapter=new ModelListAdapter(getApplicationContext(), sizeDataShowList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {

                // Positions 0 to 5 are the factory sizes, so only position 6 and above opens the
                // delete dialog; a tap on the others shows a tip.
                if(position>5) {
                    Log.e("position==",position+"");
                    Log.e("sizeDataShowList==",sizeDataShowList.size()+"");

                    showDeleteSizeDialog(sizeDataShowList.get(position),position);//展示是否删除尺寸的弹窗
                }else{
                    getComm.showText(getString(R.string.size_delete_tip1));//默认尺寸描述不能被操作
                }
            }
        });

    }

    /**
     * 展示是否删除尺寸的弹窗
     */
    private void showDeleteSizeDialog(String sizeStr,int selectId) {
        // The confirm callback removes from both the display list and ParmUtil.customSizeMapList,
        // saves, and then resets the adapter and the click listener.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.size_delete_tip2)+"\r\n"+sizeStr+"?").setTitle(getString(R.string.tip))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        //确认删除
                        dialog.dismiss();

                        // Runs before the custom map is removed; selectId is the position in the
                        // display list, which is 6 more than the index of the custom entry.
                        sizeDataShowList.remove(selectId);//剔除所选尺寸描述
                        // Position 6 is mapped to custom index 0, and any other position to custom
                        // index 1.
                        if(selectId==6)//判断移除的是哪个自定义尺寸参数
                            ParmUtil.customSizeMapList.remove(0);//移除第一个位置
                        else
                            ParmUtil.customSizeMapList.remove(1);//移除第二个位置

                        // Writes the remaining entries; if none are left, saveValueState deletes
                        // the file instead.
                        saveValueState(ParmUtil.customSizeMapList);//保存自定义尺寸文件

                        // Builds a new adapter so the list shows the shortened sizeDataShowList.
                        adapter=new ModelListAdapter(getApplicationContext(), sizeDataShowList);
                        mListView.setAdapter(adapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {

                                if(position>5) {
                                    Log.e("position==",position+"");
                                    Log.e("sizeDataShowList==",sizeDataShowList.size()+"");

                                    showDeleteSizeDialog(sizeDataShowList.get(position),position);
                                }else{
                                    getComm.showText(getString(R.string.size_delete_tip1));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegtiveClick() {
                        //取消删除
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * 初始化参数
     */
    private void initParm() {
        // App-private files directory; saveValueState writes and deletes "custom_size" in it.
        appPathstr=this.getFilesDir().toString();

        // Passes both the application context and this activity to the crash handler singleton.
        CrashHandler.getInstance().init(getApplicationContext(),this);

        //设置根布局适配系统窗口
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);

        getComm=new CommonTool(this);

        // The handler is built here, before registerBoradcastReceiver runs, because the receiver
        // posts messages to it.
        mHandler = new MyHandler(this);
    }

    /**
     *  注册蓝牙状态广播
     */
    private void registerBoradcastReceiver(){
        // Only ACL connect and disconnect are watched; onDestroy unregisters the receiver to match
        // this call.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    // 广播接收器
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared only after the device check below, so broadcasts for other
            // devices are ignored.
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // Turns the broadcast into a handler message, so the flag change and the toast run in
            // handleMessage.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){//蓝牙断开
                Message msg=new Message();
                msg.what=ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
            }else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){//蓝牙连接
                Message msg=new Message();
                msg.what=ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 控件监听回调
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.LinearLayout_back:
            {
                // The back row and the hardware back key both open ClassifyActivity with "id" set
                // to 2 and then finish this page.
                Bundle bundle = new Bundle();
                bundle.putInt("id",2);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(SizeSetActivity.this, ClassifyActivity.class);
                startActivity(intent);
                finish();
            }
            break;
            case R.id.bt_add_size://加号按钮
            {
                // The custom list is capped at two entries; once it holds two, the add dialog is
                // not opened and a tip is shown.
                if(ParmUtil.customSizeMapList.size()<2)//只能添加两个尺寸
                    showAddSizeDialog();//跳出添加尺寸的对话框
                else
                    getComm.showText(getString(R.string.size_delete_tip3));
            }
            break;
            case R.id.bt_default://默认按钮
            {
                //恢复出厂设置
                ParmUtil.customSizeMapList.clear();//清空原有的自定义尺寸
                // The reset clears both lists and then refills only the six factory strings, so
                // the display list and the custom list still match in length after the first six.
                sizeDataShowList.clear();//清空已经添加的尺寸描述集合
                sizeDataShowList.add("W:180 L:120 mm");
                sizeDataShowList.add("W:190 L:130 mm");
                sizeDataShowList.add("W:195 L:250 mm");
                sizeDataShowList.add("W:200 L:300 mm");
                sizeDataShowList.add("W:245 L:335 mm");
                sizeDataShowList.add("W:290 L:420 mm");

                // The custom list is empty here, so saveValueState deletes the "custom_size" file.
                saveValueState(ParmUtil.customSizeMapList);

                // Keeps the current click listener, which still reads sizeDataShowList, so after a
                // reset any tap lands on a factory position and only shows the tip.
                adapter=new ModelListAdapter(getApplicationContext(), sizeDataShowList);
                mListView.setAdapter(adapter);
            }
            break;
        }

    }


    /**
     * 跳出添加尺寸的对话框
     */
    private void showAddSizeDialog() {

        // Both EditTexts are taken from the dialog up front so the sure listener can read them
        // after dismiss.
        final CustomEditTextSizeDialog customDialog=new CustomEditTextSizeDialog(SizeSetActivity.this);
        final EditText ed_w_size=(EditText)customDialog.getEditTextW();
        final EditText ed_l_size=(EditText)customDialog.getEditTextL();
        customDialog.setOnSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // The dialog is dismissed and the keyboard hidden before validation, so an empty
                // field closes the dialog and shows only a tip.
                getComm.hideInput();

                // Trimmed values are stored, so "  150 " is saved as "150"; an entry of only
                // spaces becomes empty and is rejected.
                String wSizeStr=ed_w_size.getText().toString().trim();
                String lSizeStr=ed_l_size.getText().toString().trim();

                // Both width and length must be non-empty; there is no numeric or range check, so
                // any text is accepted.
                if(wSizeStr!=null&&wSizeStr.length()>0) {
                    if(lSizeStr!=null&&lSizeStr.length()>0) {

                        HashMap<String, String> customSizeMap = new HashMap<String, String>();
                        customSizeMap.put("wSize", wSizeStr);
                        customSizeMap.put("lSize", lSizeStr);
                        // Added to the shared list first and saved next, so the file holds the new
                        // entry before the list view is updated.
                        ParmUtil.customSizeMapList.add(customSizeMap);

                        saveValueState(ParmUtil.customSizeMapList);

                        // Appended after the custom entries already shown, which keeps display
                        // position equal to 6 plus the custom index.
                        sizeDataShowList.add("W:"+wSizeStr+" L:"+lSizeStr+" mm");

                        adapter=new ModelListAdapter(getApplicationContext(), sizeDataShowList);
                        mListView.setAdapter(adapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {

                                if(position>5) {
                                    Log.e("position==",position+"");
                                    Log.e("sizeDataShowList==",sizeDataShowList.size()+"");

                                    showDeleteSizeDialog(sizeDataShowList.get(position),position);
                                }else{
                                    getComm.showText(getString(R.string.size_delete_tip1));
                                }
                            }
                        });
                    }else
                        getComm.showText(getString(R.string.tip_input_empty));
                }else
                    getComm.showText(getString(R.string.tip_input_empty));
            }
        });
        customDialog.setOnCanlceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                getComm.hideInput();
            }
        });
        customDialog.setTitle(getString(R.string.add_size));
        customDialog.show();


    }

    /**
     * 锁定屏幕
     * @param requestedOrientation
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always locks this page to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 屏幕适配
     * @return
     */
    @Override
    public boolean isBaseOnWidth() {
        // AndroidAutoSize adapts this page by screen height, not width.
        return false;
    }

    /**
     * 屏幕适配
     * @return
     */
    @Override
    public float getSizeInDp() {
        // Design size in dp along the height, used by AndroidAutoSize with isBaseOnWidth false.
        return 750;
    }

    /**
     * 返回键回到分类页面
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys fall through to the default handling; back is consumed after opening
        // ClassifyActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putInt("id",2);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(SizeSetActivity.this, ClassifyActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * 关闭Activity时的回调
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the receiver is unregistered so that any message still queued is ignored.
        isInpage=false;
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }

    /*
     * Handler的内部类
     * 配合弱引用机制使用
     * */
    private class MyHandler extends Handler {
        private String backData;
        //持有弱引用,不阻止GC回收该对象
        private WeakReference<SizeSetActivity> mWeakReference;


        /**
         * Keeps only a weak reference to the activity that is passed in.
         */
        public MyHandler(SizeSetActivity activity) {
            mWeakReference = new WeakReference<SizeSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //GC已经回收了对象，那么mWeakReference.get()方法返回null
            if (mWeakReference.get() == null) {
                return;
            }
            // Messages that arrive after onDestroy are dropped here, even while the weak reference
            // still resolves.
            if (isInpage!=true){
                return;
            }

            switch (msg.what) {
                case ParmUtil.REC_MACHINE_DATA:
                {
                    // A machine reply of exactly "BREAK;" marks the Wi-Fi link as down; any other
                    // text is ignored here.
                    String recieve = (String) msg.obj;
                    if (recieve.equals("BREAK;")) {
                        ParmUtil.isConnectWifi =false;
                        getComm.showText(getString(R.string.tip_wifi_close));
                    }
                }
                break;
                case ParmUtil.BLE_CLOSE:
                {
                    // Updates the shared connection flag that other pages read, and then shows the
                    // toast.
                    ParmUtil.isConnectBle=false;
                    getComm.showText(getString(R.string.tip_ble_close));
                }
                break;
                case ParmUtil.BLE_CONNECTED:
                {
                    ParmUtil.isConnectBle=true;
                    getComm.showText(getString(R.string.tip_ble_connected));

                }
                break;
            }
        }
    }


    /*
     *
     * @function 保存自定义尺寸信息
     */
    private void saveValueState(ArrayList<HashMap<String, String>> customSizeMapList)
    {
        // A non-empty list is written one entry per line as "wSize;lSize" followed by CRLF, so
        // {wSize:"210", lSize:"297"} becomes "210;297\r\n"; an empty or null list deletes the
        // file.
        if (customSizeMapList!=null&&customSizeMapList.size()>0) {
            // FileOutputStream truncates the file, so each save replaces the whole list instead of
            // appending to it.
            File fs = new File(appPathstr, "custom_size");
            // try-with-resources closes both the writer and the stream, even when a write throws.
            try (FileOutputStream os = new FileOutputStream(fs);
                 OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8")) {//考虑到编码格式
                for (int i = 0; i < customSizeMapList.size(); i++) {
                    writer.write(customSizeMapList.get(i).get("wSize") + ";" + customSizeMapList.get(i).get("lSize"));
                    writer.write("\r\n");
                }

                // Errors are only printed, so a failed write leaves the in-memory list changed but
                // the file unchanged.
                writer.flush();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else
            getParam.deleteFile(appPathstr,"custom_size");
    }

}
