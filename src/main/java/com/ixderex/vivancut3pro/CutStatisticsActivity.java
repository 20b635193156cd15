/*
 * Runs the cut statistics screen, which has day and month tabs that each swap a new fragment into
 * R.id.content. The OK button, the back button and the hardware back key all open ClassifyActivity
 * with an "id" extra of 2 and then finish this activity. A Bluetooth ACL receiver, registered in
 * onCreate and unregistered in onDestroy, reacts only to events for ParmUtil.device and passes
 * them to MyHandler. MyHandler updates the shared ParmUtil connection flags and shows a message
 * while isInpage is true. A date-range dialog feeds listUpdate, which counts the stored cut
 * records that fall inside the chosen range for each product.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

public class CutStatisticsActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private Button bt_ok,bt_back;
    private Button showdailog;
    private ListView showList;
    private TextView showNum;
    private TextView tv_day,tv_mooth,tv_startTime,tv_endTime;
    private LinearLayout layout_day,layout_mooth,layout_all;
    /**
     * Holds the parallel cut-time and cut-product lists that listUpdate reads by the same index.
     */
    private ParmUtil getParam = new ParmUtil();
    private CommonTool getComm;//回显通用工具类
    private MyHandler mHandler;
    /**
     * Cleared in onDestroy so MyHandler stops touching the UI once the screen is gone.
     */
    private boolean isInpage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cut_statistics);
        // Order matters: initParm creates getComm and mHandler, and initView must find the tab
        // views before showDay recolours them; the receiver is registered last because its
        // messages need mHandler.
        initParm();
        initView();
        showDay();
        registerBoradcastReceiver();
    }

    /**
     * 功  能：初始化系统参数
     */
    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(),this);//全局异常监控
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
    }

    /**
     * Selects the day tab with black day text, white month text and swapped backgrounds, then
     * replaces the content area with a new DayFragment each time it is called.
     */
    private void showDay(){
        //刷选框颜色改变 day  mooth Layout切换
        tv_day.setTextColor(Color.parseColor("#000000"));
        tv_mooth.setTextColor(Color.parseColor("#ffffff"));
        layout_all.setBackground(getDrawable(R.drawable.view_day_bg));
        layout_day.setBackground(getDrawable(R.drawable.view_mooth_bg));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft_day = fm.beginTransaction();
        DayFragment tf_day = new DayFragment();
        // replace removes whichever fragment is in R.id.content, so repeated tab taps never stack
        // fragments; commit runs the transaction asynchronously.
        ft_day.replace(R.id.content, tf_day);
        ft_day.commit();
    }

    /**
     * Mirror of showDay: the month text turns black and the day text white, and a new
     * MoothFragment replaces the content.
     */
    private void showMooth(){
        //刷选框颜色改变 day  mooth Layout切换
        tv_day.setTextColor(Color.parseColor("#ffffff"));
        tv_mooth.setTextColor(Color.parseColor("#000000"));
        layout_all.setBackground(getDrawable(R.drawable.view_mooth_bg));
        layout_day.setBackground(getDrawable(R.drawable.view_day_bg));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft_mooth = fm.beginTransaction();
        MoothFragment tf_mooth = new MoothFragment();
        ft_mooth.replace(R.id.content, tf_mooth);
        ft_mooth.commit();
    }

    /**
     * 功  能：初始化界面
     */
    private void initView() {
        bt_ok= findViewById(R.id.bt_ok);
        bt_back= findViewById(R.id.bt_back);
        tv_day = findViewById(R.id.tv_day);
        tv_mooth = findViewById(R.id.tv_mooth);
        layout_day = findViewById(R.id.layout_day);
        layout_mooth = findViewById(R.id.layout_mooth);
        layout_all = findViewById(R.id.layout_all);
        // layout_all gets this listener too but has no case in onClick, so taps on it do nothing.
        layout_day.setOnClickListener(this);
        layout_mooth.setOnClickListener(this);
        layout_all.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        bt_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_day:
                showDay();
                break;
            case R.id.layout_mooth:
                showMooth();
                break;
            // Both buttons fall through to the same navigation as the hardware back key in
            // onKeyDown.
            case R.id.bt_ok:
            case R.id.bt_back:
                Bundle bundle = new Bundle();
                bundle.putInt("id", 2);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(v.getContext(), ClassifyActivity.class);
                v.getContext().startActivity(intent);
                // finish removes this screen from the back stack, so returning from
                // ClassifyActivity does not land here again.
                finish();
                break;
        }
    }


    private void showDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
        //创建对象，初始化控件
        final DatePicker startTime = view.findViewById(R.id.st);
        final DatePicker endTime = view.findViewById(R.id.et);
        TextView sText = view.findViewById(R.id.textView1);
        TextView eText = view.findViewById(R.id.textView2);
        // Keeps the year and month the picker already shows and moves its day to 1, so the default
        // range starts on the first day of that month.
        startTime.updateDate(startTime.getYear(),startTime.getMonth(),1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        sText.setText(getString(R.string.start_time));
        eText.setText(getString(R.string.end_time));
        builder.setTitle(getString(R.string.select_time));
        builder.setView(view);//添加布局文件
        //设置确定按钮
        builder.setPositiveButton(R.string.ok_confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //获得起始时间，并判断有无冲突
                int startMonth = startTime.getMonth()+1;
                // Months from DatePicker are zero-based, so 1 is added; the string is not
                // zero-padded, which the numeric SimpleDateFormat fields in listUpdate still
                // parse.
                final String st = startTime.getYear() + "-" + startMonth + "-" + startTime.getDayOfMonth();
                int endMonth = endTime.getMonth()+1;
                final String et = endTime.getYear() + "-" + endMonth + "-" + endTime.getDayOfMonth();
                // These three checks reject an end before the start, field by field. For example,
                // start month 5 day 10 and end month 5 day 3 in the same year fail only the third
                // check. Equal dates pass all three checks.
                if(endTime.getYear() <startTime.getYear()){
                    showTimeError();
                    return;
                }
                if( (endTime.getMonth()+1 <startTime.getMonth()+1) && (endTime.getYear()==startTime.getYear()) ){
                    showTimeError();
                    return;
                }
                if( (endTime.getDayOfMonth() <startTime.getDayOfMonth()) && (endTime.getYear()==startTime.getYear())   && (endTime.getMonth()+1 ==startTime.getMonth()+1)){
                    showTimeError();
                    return;
                }
                tv_startTime.setText(getString(R.string.start_time)+st);
                tv_endTime.setText(getString(R.string.end_time)+et);
                listUpdate(st,et);
            }
        });
        //设置取消按钮
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
        // Keeps the keyboard hidden when the dialog opens, so the date pickers are not covered.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Parses both bounds, keeps the product of every cut record whose time is inside the range,
     * then builds one row per distinct product with its count. It shows a message through
     * showNoRecordError when there are no records at all or none in range.
     */
    private void listUpdate(String st, String et){
        String format = "yyyy-MM-dd";
        List<Map<String,String>> dataList = new ArrayList<>();
        List<String> startList =new ArrayList<>();
        List<String> resultList =new ArrayList<>();
        List<String> timeList =new ArrayList<>();
        startList.clear();resultList.clear();timeList.clear();dataList.clear();
        SimpleAdapter adapter=new SimpleAdapter(this,dataList, R.layout.cut_circle_name, new String[]{"mobile", "model", "num"}, new int[]{R.id.ItemText1, R.id.ItemText2, R.id.ItemText3});
        // Clears the list before counting, so an error path leaves an empty list rather than the
        // previous results.
        showList.setAdapter(adapter);
        try {
            Date startDate = new SimpleDateFormat(format).parse(st);
            Date endDate = new SimpleDateFormat(format).parse(et);
            if(getParam.getCutTime()!= null && getParam.getCutTime().size()>0){
                for(int k=0; k< getParam.getCutTime().size();k++){
                    // getCutTime and getCutProduct are read at the same index k, so the product
                    // list must be at least as long as the time list.
                    Date cutDate = new SimpleDateFormat(format).parse(getParam.getCutTime().get(k));
                    if(isEffectiveDate(cutDate,startDate,endDate)){
                        startList.add(getParam.getCutProduct().get(k));
                    }
                }
                if(startList.size()>0) {//找到以前有的记录，存入startList；startList数组；再将不重复的元素找出来，存入resultList
                    // Deduplicates while keeping first-seen order, which sets the row order in the
                    // list.
                    for (String str : startList) {//找到不重复元素，存入resultList
                        if (!resultList.contains(str)) {
                            resultList.add(str);
                        }
                    }
                    //遍历resultList ，将其元素依次与startList中元素进行比较，startList中包含该元素个数与其对应;存入新集合timeList
                    for (int k = 0; k < resultList.size(); k++) {
                        String name = resultList.get(k).toString().trim();
                        int num = 0;
                        for (int m = 0; m < startList.size(); m++) {
                            String recordName = startList.get(m).toString().trim();
                            if (name.equals(recordName)) {
                                num = num + 1;
                            }
                        }
                        timeList.add(String.valueOf(num));
                    }
                    //数组resultList，timeList中元素整理后显示在listview中
                    if (resultList.size() > 0) {
                        for (int k = 0; k < resultList.size(); k++) {
                            Map<String, String> map = new HashMap<>();
                            String getName = resultList.get(k);
                            // Each product string must contain '<' followed later by '>',
                            // otherwise substring throws. For "A<x>", the mobile field is "x" and
                            // the model field is "A".
                            String mobileName = getName.substring(getName.indexOf("<") + 1, getName.indexOf(">"));
                            String modelName = getName.substring(0, getName.indexOf("<"));
                            map.put("mobile", mobileName);
                            map.put("model", modelName);
                            map.put("num", timeList.get(k));
                            dataList.add(map);
                        }
                        adapter = new SimpleAdapter(this, dataList, R.layout.cut_circle_name, new String[]{"mobile", "model", "num"}, new int[]{R.id.ItemText1, R.id.ItemText2, R.id.ItemText3});
                        showList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        dataList.clear();
                        adapter = new SimpleAdapter(this, dataList, R.layout.cut_circle_name, new String[]{"mobile", "model", "num"}, new int[]{R.id.ItemText1, R.id.ItemText2, R.id.ItemText3});
                        showList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    showNoRecordError();
                }
            }else {
                showNoRecordError();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断时间是否在时间段内（含两端）
     * @param date 当前时间
     * @param dateBegin 开始时间
     * @param dateEnd 结束时间
     */
    public static boolean isEffectiveDate(Date date, Date dateBegin, Date dateEnd) {
        // The equality check is needed because Calendar.after and before are strict, so the bounds
        // alone would be excluded.
        if (date.getTime() == dateBegin.getTime()
                || date.getTime() == dateEnd.getTime()) {
            return true;
        }

        // 设置当前时间
        Calendar curr = Calendar.getInstance();
        curr.setTime(date);
        // 设置开始时间
        Calendar begin = Calendar.getInstance();
        begin.setTime(dateBegin);

        // 设置结束时间
        Calendar end = Calendar.getInstance();
        end.setTime(dateEnd);

        // 处于开始时间之后，和结束时间之前的判断
        if (curr.after(begin) && curr.before(end)) {
            return true;
        }
        return false;
    }

    private void showNoRecordError(){
        getComm.showText(getString(R.string.show_state40));
    }

    private void showTimeError(){
        getComm.showText(getString(R.string.show_state41));
    }

    /**
     * Ignores the requested value, so any caller always gets portrait orientation.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 始终锁定竖屏
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Design size in dp used by AutoSize for this activity.
        return 750;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Bundle bundle = new Bundle();
                bundle.putInt("id", 2);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(CutStatisticsActivity.this, ClassifyActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    // 定义广播接收器
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            switch (action) {
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Message msg = new Message();
                    msg.what = ParmUtil.BLE_CLOSE;
                    mHandler.sendMessage(msg);
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    Message msg1 = new Message();
                    msg1.what = ParmUtil.BLE_CONNECTED;
                    mHandler.sendMessage(msg1);
                    break;
            }
        }
    };
    /**
     * Must stay paired with the unregisterReceiver call in onDestroy.
     */
    private void registerBoradcastReceiver() {
        // 注册接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        // Drops queued messages so none are handled after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // 注销接收器
        unregisterReceiver(stateChangeReceiver);
    }

    /**
     * Inner, non-static class: it reads getComm and isInpage from the enclosing activity, and the
     * weak reference check only skips work once the activity has been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<CutStatisticsActivity> mWeakReference;
        public MyHandler(CutStatisticsActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            if (isInpage) {
                switch (msg.what) {
                    case ParmUtil.BLE_CLOSE:
                        // Writes the global ParmUtil connection state that other screens read,
                        // even though the message itself is only shown here.
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;
                    case ParmUtil.BLE_CONNECTED:
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        break;
                    case ParmUtil.REC_MACHINE_DATA:
                        // msg.obj must be a String for this case, otherwise the cast throws; only
                        // the exact text "BREAK;" marks the Wi-Fi link as closed.
                        if (((String) msg.obj).equals("BREAK;")) {
                            ParmUtil.isConnectWifi = false;
                            getComm.showText(getString(R.string.tip_wifi_close));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
