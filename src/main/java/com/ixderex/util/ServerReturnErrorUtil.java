/*
 * Turns numeric error codes returned by the server into localized short toast messages on the
 * Activity given at construction. showError picks a string resource for the code and hands the
 * text to showText, which displays it. Because a Toast needs a thread with a Looper, calls
 * normally come from the Activity's UI thread.
 */
package com.ixderex.util;

import android.app.Activity;
import android.widget.Toast;

import com.ixderex.vivancut3pro.R;

public class ServerReturnErrorUtil {
    /**
     * The Activity supplies both the resources for the message lookup and the context for the
     * toast. It is never checked for null, so a null Activity fails on the first message shown.
     */
    private Activity mActivity;
    public ServerReturnErrorUtil(Activity mActivity){
        this.mActivity = mActivity;
    }

    /**
     * Codes 1 to 20 each map to a message, and some share one: 1 and 3 both show the
     * incorrect-parameter text, while 5 and 19 both show the call-failure text. Any other code,
     * including 0 or a negative value, matches no case and shows nothing.
     */
    public void showError(int errorCode){
        switch (errorCode){
            case 1://参数不正确
                showText(mActivity.getResources().getString(R.string.error_parm_incorrect));
                break;
            case 2://api不存在
                showText(mActivity.getResources().getString(R.string.error_api_name));
                break;
            case 3:
                showText(mActivity.getResources().getString(R.string.error_parm_incorrect));
                break;
            case 4://数据不存在
                showText(mActivity.getResources().getString(R.string.error_data_unexit));
                break;
            case 5://调用失败
                showText(mActivity.getResources().getString(R.string.error_call_fails));
                break;
            case 6://账号禁用
                showText(mActivity.getResources().getString(R.string.error_account_disabled));
                break;
            case 7://账号不存在
                showText(mActivity.getResources().getString(R.string.error_account_unexit));
                break;
            case 8://密码错误
                showText(mActivity.getResources().getString(R.string.error_incorrect_pass));
                break;
            case 9://账号无效
                showText(mActivity.getResources().getString(R.string.error_account_invalid));
                break;
            case 10://号码长度不足
                showText(mActivity.getResources().getString(R.string.error_number_insufficient_length));
                break;
            case 11://账号已经存在
                showText(mActivity.getResources().getString(R.string.error_account_exit));
                break;
            case 12://注册码不存在
                showText(mActivity.getResources().getString(R.string.error_register_code_unexit));
                break;
            case 13://注册码已使用
                showText(mActivity.getResources().getString(R.string.error_register_code_usabled));
                break;
            case 14://注册失败
                showText(mActivity.getResources().getString(R.string.error_register_fails));
                break;
            case 15://授权码已经使用
                showText(mActivity.getResources().getString(R.string.error_material_code_usable));
                break;
            case 16://注册码不属于代理商
                showText(mActivity.getResources().getString(R.string.error_register_code_no_belong_agent));
                break;
            case 17://超过每天限制下载次数
                showText(mActivity.getResources().getString(R.string.error_daily_maximum_downloads_exceeded));
                break;
            case 18://下载次数不足
                showText(mActivity.getResources().getString(R.string.error_insufficient_downloads));
                break;
            case 19://调用失败
                showText(mActivity.getResources().getString(R.string.error_call_fails));
                break;
            case 20://异地登录
                showText(mActivity.getResources().getString(R.string.error_long_distance_login));
                break;
        }
    }

    public void showText(String text){
        // Each call creates and shows a new Toast with LENGTH_SHORT, so the message disappears
        // after a short time.
        Toast.makeText(mActivity,text,Toast.LENGTH_SHORT).show();
    }
}
