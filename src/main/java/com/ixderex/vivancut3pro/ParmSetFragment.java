/*
 * Settings screen for a device reached over Bluetooth or Wi-Fi. onCreateView binds the views,
 * creates the CommonTool, then fills the views from stored parameters. After that, user input is
 * turned into text commands sent through CommonTool.sendCmd. State is shared through the static
 * ParmUtil fields (connection flags, nowSpeed, nowPsc, sockets and streams) and through the
 * getParam instance, which holds the back distance and the reaction, LED and Bluetooth states.
 * Every command except those sent when a direction button is pressed first checks isConnectBle or
 * isConnectWifi. The navigation buttons start another activity and finish the host activity.
 */
package com.ixderex.vivancut3pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixderex.util.CommonTool;
import com.ixderex.util.ParmUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles touch events for the four direction image buttons and click events for every other
 * control, switching on the view id.
 */
public class ParmSetFragment extends Fragment implements View.OnTouchListener,
        View.OnClickListener {
    /**
     * Root of the inflated layout. Every findViewById in initView goes through it, so it must be
     * set before initView runs.
     */
    private View mView;

    private CheckBox cb_reaction_close, cb_reaction_open, cb_led_open,
            cb_led_close;
    private ImageButton xadd, xless, yless, yadd;
    private Button bt_send, bt_send2, bt_send3, bt_test, bt_reset, bt_wifi, bt_ble;
    private Button bt_next;
    private EditText ed_go_home, ed_reaction;
    private Button bt_speed_add, bt_speed_less;
    private SeekBar sb_speed;
    /**
     * Toggles on each seek bar release while the speed is non-zero. True means the next release
     * sends its command after a delay.
     */
    private boolean isChangeNum = false;
    private TextView tv_show_speed;
    /**
     * Current speed, kept in step with ParmUtil.nowSpeed. The seek bar and the plus and minus
     * buttons change it in steps of 10.
     */
    private int speedNum;

    /**
     * Null until initHandler runs. Every send and toast in this class goes through it.
     */
    private CommonTool getComm;
    private Context mContext;
    /**
     * Instance holding stored settings. Connection flags, speed and nowPsc are read from static
     * ParmUtil fields instead.
     */
    private ParmUtil getParam = new ParmUtil();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout root gets no layout params from the container; the fragment
        // manager attaches the returned view.
        mView = inflater.inflate(R.layout.tab_set, null);
        mContext = getActivity();
        // Order matters: views must be bound before initStateToView writes into them, and getComm
        // must exist before any listener can send.
        initView();
        initHandler();
        initStateToView();
        return mView;
    }

    private void initHandler() {
        getComm = new CommonTool(getActivity());
    }

    private void initView() {
        bt_speed_add = mView.findViewById(R.id.bt_speed_add);
        bt_speed_less = mView.findViewById(R.id.bt_speed_less);
        bt_send3 = mView.findViewById(R.id.bt_send3);

        bt_send2 = mView.findViewById(R.id.bt_send2);
        bt_reset = mView.findViewById(R.id.bt_reset);
        bt_send = mView.findViewById(R.id.bt_send);
        bt_wifi = mView.findViewById(R.id.bt_wifi);
        bt_ble = mView.findViewById(R.id.bt_ble);
        bt_test = mView.findViewById(R.id.bt_test);
        bt_next = mView.findViewById(R.id.bt_next);

        xadd = mView.findViewById(R.id.ib_xadd);
        xless = mView.findViewById(R.id.ib_xless);
        yless = mView.findViewById(R.id.ib_yless);
        yadd = mView.findViewById(R.id.ib_yadd);

        ed_go_home = mView.findViewById(R.id.ed_go_home);
        ed_reaction = mView.findViewById(R.id.ed_reaction);

        sb_speed = mView.findViewById(R.id.sb_speed);
        tv_show_speed = mView.findViewById(R.id.tv_show_speed);

        cb_reaction_close = mView.findViewById(R.id.cb_reaction_close);
        cb_reaction_open = mView.findViewById(R.id.cb_reaction_open);
        cb_led_open = mView.findViewById(R.id.cb_led_open);
        cb_led_close = mView.findViewById(R.id.cb_led_close);

        cb_led_close.setOnClickListener(this);
        cb_led_open.setOnClickListener(this);

        cb_reaction_close.setOnClickListener(this);
        cb_reaction_open.setOnClickListener(this);
        bt_speed_add.setOnClickListener(this);
        bt_speed_less.setOnClickListener(this);
        bt_send3.setOnClickListener(this);
        bt_send2.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        bt_send.setOnClickListener(this);
        bt_test.setOnClickListener(this);
        bt_wifi.setOnClickListener(this);
        bt_ble.setOnClickListener(this);
        bt_next.setOnClickListener(this);

        yless.setOnTouchListener(this);
        yadd.setOnTouchListener(this);
        xadd.setOnTouchListener(this);
        xless.setOnTouchListener(this);
    }

    // 将控件根据控制状态 设置
    private void initStateToView() {
        /**
         * 读取 返航参数
         */
        ed_go_home.setText(getParam.getBackDistance());
        // Focusing, setting the selection to the text length and then clearing focus leaves the
        // cursor after the loaded value without keeping the field focused.
        ed_go_home.requestFocus();//获取焦点
        ed_go_home.setSelection(ed_go_home.getText().length());//光标所在
        ed_go_home.clearFocus();

        /**
         * 读取防误触参数
         */
        if (getParam.getReactionState()) { // 如果开启了 防误触
            // The reaction value shown is the static nowPsc, which the send handlers also update,
            // not a value read from getParam.
            ed_reaction.setText(ParmUtil.nowPsc);
            ed_reaction.requestFocus();//获取焦点
            ed_reaction.setSelection(ed_reaction.getText().length());//光标所在
            ed_reaction.clearFocus();
            cb_reaction_open.setChecked(true);
            cb_reaction_close.setChecked(false);
        } else {
            ed_reaction.setText("");
            cb_reaction_close.setChecked(true);
            cb_reaction_open.setChecked(false);
        }

        /**
         * 读取灯状态
         */
        if (getParam.getLedState()) {
            cb_led_open.setChecked(true);
            cb_led_close.setChecked(false);
        } else {
            cb_led_open.setChecked(false);
            cb_led_close.setChecked(true);
        }
        /**
         * 设置速度
         */
        setSpeed();

    }

    /**
     * Shows the stored speed, positions the seek bar and then installs the listener that sends
     * speed changes. The bar works in tenths of the speed: a speed of 350 is progress 35.
     */
    private void setSpeed() {

        try {
            // Integer.parseInt throws on a null or non-numeric nowSpeed. Control then falls to the
            // catch block, which resets the shared value.
            speedNum = Integer.parseInt(ParmUtil.nowSpeed);
            tv_show_speed.setText(getString(R.string.speed) + ParmUtil.nowSpeed);
            sb_speed.setProgress(Integer.parseInt(ParmUtil.nowSpeed) / 10);
        } catch (Exception e) {
            // Overwrites the shared ParmUtil.nowSpeed with "0", so other readers also see the
            // reset value.
            ParmUtil.nowSpeed = "0";
            speedNum = Integer.parseInt(ParmUtil.nowSpeed);
            tv_show_speed.setText(getString(R.string.speed) + ParmUtil.nowSpeed);
            sb_speed.setProgress(Integer.parseInt(ParmUtil.nowSpeed) / 10);
        }

        // The listener is attached after the initial setProgress, so loading the stored value does
        // not run onProgressChanged.
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Runs once per drag. The speed value was already updated by onProgressChanged
                // during the drag; this only decides whether and when to send it.
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    if (speedNum != 0) {
                        // Releases alternate. With isChangeNum false the command goes out at once
                        // and the flag becomes true; on the next release it is posted one second
                        // later and the flag returns to false.
                        if (isChangeNum) {
                            // 每隔一次延迟1秒再发送速度指令
                            new Handler().postDelayed(new Runnable() {

                                public void run() {
                                    // speedNum is read when the Runnable runs, not when it is
                                    // posted. A speed changed within that second is the one sent,
                                    // for example "THCV420;".
                                    getComm.sendCmd("THCV"
                                            + String.valueOf(speedNum) + ";");
                                }
                            }, 1000);
                            isChangeNum = false;
                        } else {
                            getComm.sendCmd("THCV" + String.valueOf(speedNum)
                                    + ";");
                            isChangeNum = true;
                        }
                    } else {
                        // A speed of 0 is never sent. The user only gets a tip.
                        getComm.showText(getString(R.string.tip_speed_no_set_to_0));
                    }
                } else {
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Progress maps to speed times 10, so progress 25 sets speedNum to 250 and
                // nowSpeed to "250". While disconnected, the label and both values stay as they
                // were.
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    speedNum = progress * 10;
                    ParmUtil.nowSpeed = String.valueOf(speedNum);
                    tv_show_speed.setText(getString(R.string.speed)
                            + ParmUtil.nowSpeed);
                }

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each direction button sends its own command on press and sends "@" on release or cancel.
        switch (v.getId()) {
            case R.id.ib_xadd:
                // The press command is sent without checking the connection flags; release and
                // cancel only send "@" while connected.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getComm.sendCmd("THCH1;");
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                        getComm.sendCmd("@");
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                        getComm.sendCmd("@");
                    }
                }
                break;
            case R.id.ib_xless:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getComm.sendCmd("THCH2;");
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                        getComm.sendCmd("@");
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                        getComm.sendCmd("@");
                    }
                }
                break;
            case R.id.ib_yless:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getComm.sendCmd("THCH3;");
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                        getComm.sendCmd("@");
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                        getComm.sendCmd("@");
                    }
                }
                break;
            case R.id.ib_yadd:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getComm.sendCmd("THCH4;");
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                        getComm.sendCmd("@");
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                        getComm.sendCmd("@");
                    }
                }
                break;
            default:
                break;
        }
        // Returning true consumes the gesture. That keeps the later ACTION_UP and ACTION_CANCEL
        // events coming to this listener and stops the buttons from firing click listeners.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The checkbox click handlers run after Android has already toggled the box, so each
        // disconnected branch resets both boxes from the stored state.
        switch (v.getId()) {
            case R.id.cb_reaction_close:
                // Connection check: the reaction boxes are reset from getReactionState and a
                // disconnected tip is shown.
                if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
                    cb_reaction_close.setChecked(!getParam.getReactionState());
                    cb_reaction_open.setChecked(getParam.getReactionState());
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                } else {
                    getParam.setReactionState(false);
                    cb_reaction_close.setChecked(true);
                    cb_reaction_open.setChecked(false);
                    // Turning the reaction off still sends 30 as the second value, the same
                    // default the open branch uses.
                    getComm.sendCmd("SETPSC:0,30;");
                }
                break;
            case R.id.cb_reaction_open:
                if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
                    cb_reaction_close.setChecked(!getParam.getReactionState());
                    cb_reaction_open.setChecked(getParam.getReactionState());
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                } else {
                    getParam.setReactionState(true);
                    cb_reaction_close.setChecked(false);
                    cb_reaction_open.setChecked(true);
                    // Turning the reaction on resets the field, the sent command and nowPsc to 30,
                    // replacing any previous value.
                    ed_reaction.setText("30");
                    getComm.sendCmd("SETPSC:1,30;");
                    ParmUtil.nowPsc = "30";
                }
                break;
            case R.id.cb_led_open:
                if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
                    cb_led_open.setChecked(getParam.getLedState());
                    cb_led_close.setChecked(!getParam.getLedState());
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                } else {
                    // The stored "openled" string is "0" when the LED is switched on here and "1"
                    // when it is switched off, matching the digit in the LEDDT command.
                    getParam.setSharedPreferences(mContext, "openled", "0");//保存状态
                    getParam.setLedState(true);
                    cb_led_open.setChecked(true);
                    cb_led_close.setChecked(false);
                    getComm.sendCmd("LEDDT0;");
                }
                break;
            case R.id.cb_led_close:
                if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
                    cb_led_open.setChecked(getParam.getLedState());
                    cb_led_close.setChecked(!getParam.getLedState());
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                } else {
                    getParam.setSharedPreferences(mContext, "openled", "1");
                    getParam.setLedState(false);
                    cb_led_open.setChecked(false);
                    cb_led_close.setChecked(true);
                    getComm.sendCmd("LEDDT1;");
                }
                break;
            // Unlike reset, the test button does nothing at all while disconnected: no command and
            // no tip.
            case R.id.bt_test:
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                    getComm.sendCmd("THCT;");
                }
                break;
            case R.id.bt_reset:
                if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                } else {
                    getComm.sendCmd("RESET;");
                }
                break;
            case R.id.bt_send:
                // Empty input does nothing. Non-empty input must pass the connection check, then
                // isDouble, then clamping to the range -4 to 12.
                String content = ed_go_home.getText().toString().trim();
                if (content.length() > 0) {
                    if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
                        getComm.showText(getString(R.string.tip_wifi_disconnect));
                    } else {
                        if (isDouble(content) == false) {
                            getComm.showText(getString(R.string.tip_format_wrong));
                        } else {
                            // Out-of-range values are replaced and written back to the field. For
                            // example, "15" becomes "12.0" and "-5" becomes "-4.0", and that text
                            // is what gets sent.
                            if (Double.parseDouble(content) > 12) {
                                content = "12.0";
                                ed_go_home.setText(content);
                                ed_go_home.requestFocus();//获取焦点
                                ed_go_home
                                        .setSelection(ed_go_home.getText().length());//光标所在
                            }
                            if (Double.parseDouble(content) < -4) {
                                content = "-4.0";
                                ed_go_home.setText(content);
                                ed_go_home.requestFocus();//获取焦点
                                ed_go_home
                                        .setSelection(ed_go_home.getText().length());//光标所在
                            }

                            // The possibly clamped text is stored in getParam, sent as "HOMEDIST:"
                            // plus the value plus ";", and persisted under "homeDistance".
                            getParam.setBackDistance(content);
                            getComm.sendCmd("HOMEDIST:" + content + ";");
                            getParam.setSharedPreferences(mContext, "homeDistance",
                                    getParam.getBackDistance());//保存
                        }
                    }
                }
                break;
            case R.id.bt_send2:
                // Nothing happens, with no tip, unless the reaction is on. Empty input gets its
                // own tip, shown whether or not the device is connected.
                if (getParam.getReactionState()) {
                    String psc = ed_reaction.getText().toString().trim();
                    if (psc.length() > 0) {
                        if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
                            getComm.showText(getString(R.string.tip_wifi_disconnect));
                        } else {
                            // enterTypeRight only checks that parseInt succeeds, so "-7" passes
                            // here and is raised to 0 below.
                            if (enterTypeRight(psc) == -1) {
                                getComm.showText(getString(R.string.tip_format_wrong));
                            } else {
                                // Clamps to 0..200 and writes the result back. For example, "250"
                                // is sent as "SETPSC:1,200;" and stored in nowPsc as "200".
                                if (Integer.parseInt(psc) < 0) {
                                    psc = "0";
                                    ed_reaction.setText(psc);
                                    ed_reaction.requestFocus();//获取焦点
                                    ed_reaction
                                            .setSelection(ed_reaction.getText().length());//光标所在
                                }
                                if (Integer.parseInt(psc) > 200) {
                                    psc = "200";
                                    ed_reaction.setText(psc);
                                    ed_reaction.requestFocus();//获取焦点
                                    ed_reaction
                                            .setSelection(ed_reaction.getText().length());//光标所在
                                }
                                getComm.sendCmd("SETPSC:1," + psc + ";");
                                ParmUtil.nowPsc = psc;
                            }
                        }
                    } else {
                        getComm.showText(getString(R.string.tip_input_empty));
                    }
                }
                break;
            case R.id.bt_send3:
                // Each navigation button starts its activity and finishes the host activity, so
                // returning does not land back on this screen.
                Intent goLed = new Intent(getActivity(), LedControlActivity.class);
                startActivity(goLed);
                getActivity().finish();
                break;
            case R.id.bt_wifi:
                Intent go_wifi = new Intent(getActivity(), WiFiConnectActivity.class);
                startActivity(go_wifi);
                getActivity().finish();
                break;
            case R.id.bt_ble:
                // Switches to Bluetooth. The flag is set and saved ("bleflag" = "0"), the Wi-Fi
                // flag is cleared and a reconnect is requested, then any open Wi-Fi socket and
                // streams are closed before the Bluetooth search screen starts.
                getParam.setBleState(true);
                getParam.setSharedPreferences(mContext, "bleflag", "0");//保存状态
                ParmUtil.isConnectWifi = false;
                ParmUtil.isNeedReconnect = true;
                // getBleState() was just set to true, so this takes the branch that closes only
                // the Wi-Fi socket and streams.
                closeConnect(getParam.getBleState());
                Intent go_buletooth = new Intent(getActivity(), SearchBleActivity.class);
                startActivity(go_buletooth);
                getActivity().finish();
                break;
            case R.id.bt_next:
                Intent goParm2 = new Intent(getActivity(), ParmSet2Activity.class);
                startActivity(goParm2);
                getActivity().finish();
                break;
            case R.id.bt_speed_add:
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                    // Steps up by 10 below 990. From 990 upward the speed is set to exactly 1000
                    // (progress 100). For example, 980 goes to 990, and 990 goes to 1000.
                    if (speedNum < 990) {
                        speedNum += 10;
                        // setProgress triggers onProgressChanged. Because the progress is speedNum
                        // / 10, that callback sets the same speedNum again.
                        sb_speed.setProgress(speedNum / 10);
                        ParmUtil.nowSpeed = String.valueOf(speedNum);
                        getComm.sendCmd("THCV" + String.valueOf(speedNum) + ";");
                    } else {
                        speedNum = 1000;
                        sb_speed.setProgress(1000 / 10);
                        ParmUtil.nowSpeed = String.valueOf(speedNum);
                        getComm.sendCmd("THCV" + String.valueOf(speedNum) + ";");
                    }
                    tv_show_speed.setText(getString(R.string.speed)
                            + ParmUtil.nowSpeed);
                }
                break;
            case R.id.bt_speed_less:
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                    // Steps down by 10 while at least 20. Below that the speed is forced to 10 and
                    // the zero-speed tip is shown, so this button never goes under 10. For
                    // example, 20 goes to 10, and 10 stays at 10 and is sent again.
                    if (speedNum >= 20) {
                        speedNum -= 10;
                        sb_speed.setProgress(speedNum / 10);
                        ParmUtil.nowSpeed = String.valueOf(speedNum);
                        getComm.sendCmd("THCV" + String.valueOf(speedNum) + ";");
                    } else {
                        getComm.showText(getString(R.string.tip_speed_no_set_to_0));
                        speedNum = 10;
                        sb_speed.setProgress(speedNum / 10);
                        ParmUtil.nowSpeed = String.valueOf(speedNum);
                        getComm.sendCmd("THCV" + String.valueOf(speedNum) + ";");
                    }
                    tv_show_speed.setText(getString(R.string.speed)
                            + ParmUtil.nowSpeed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断用户输入是否是小数
     */
    public boolean isDouble(String enterStr) {
        String effectiveStr;
        // A single leading minus is stripped before matching, so "-3.25" is checked as "3.25".
        // Negative input is otherwise judged like positive input.
        if (enterStr.startsWith("-")) {
            effectiveStr = enterStr.substring(1, enterStr.length());
        } else {
            effectiveStr = enterStr;
        }
        // Accepts 0 or a number without a leading zero, optionally followed by a point and at most
        // two digits. "12.5" and "5." match, while "012" and "1.234" do not.
        Pattern pattern = Pattern
                .compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"); //数值类型
        Matcher match = pattern.matcher(effectiveStr);
        return match.matches();
    }

    /**
     * Returns 0 when the text parses as an int and -1 otherwise. Overflowing values such as
     * "99999999999" also give -1.
     */
    private int enterTypeRight(String s) {
        try {
            Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    // 关闭连接
    private void closeConnect(boolean isBle) {
        // With isBle false, both the Wi-Fi and the Bluetooth socket and streams are closed. With
        // isBle true, only the Wi-Fi ones are closed.
        if (isBle == false) { // 如果当前是wifi的连接方式
            // Each field is set to null only after its close succeeds. On an IOException the stack
            // trace is printed, the field keeps its reference, and the remaining closes still run.
            if (ParmUtil.socket != null) {
                try {
                    ParmUtil.socket.close();
                    ParmUtil.socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ParmUtil.wifiOs != null) {
                try {
                    ParmUtil.wifiOs.close();
                    ParmUtil.wifiOs = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ParmUtil.wifiIs != null) {
                try {
                    ParmUtil.wifiIs.close();
                    ParmUtil.wifiIs = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ParmUtil.bTSocket != null) {
                try {
                    ParmUtil.bTSocket.close();
                    ParmUtil.bTSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ParmUtil.bleOs != null) {
                try {
                    ParmUtil.bleOs.close();
                    ParmUtil.bleOs = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ParmUtil.bleIs != null) {
                try {
                    ParmUtil.bleIs.close();
                    ParmUtil.bleIs = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("conn", "breakBle");
            Log.e("conn", "breakWifi");
        } else { // 如果当前是蓝牙的连接方式
            // Same Wi-Fi closing steps as above; bTSocket, bleOs and bleIs are left untouched.
            if (ParmUtil.socket != null) {
                try {
                    ParmUtil.socket.close();
                    ParmUtil.socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ParmUtil.wifiOs != null) {
                try {
                    ParmUtil.wifiOs.close();
                    ParmUtil.wifiOs = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ParmUtil.wifiIs != null) {
                try {
                    ParmUtil.wifiIs.close();
                    ParmUtil.wifiIs = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("conn", "breakWifi");
        }
    }

}
