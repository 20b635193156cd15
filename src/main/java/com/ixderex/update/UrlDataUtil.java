/*
 * Holds, as public constants, the HTTP endpoints the app calls for user data, serial-code checks,
 * picture data and remote text files, plus the update download. apkName is the file name
 * DownloadTask saves the update under and later looks up again to install it.
 */
package com.ixderex.update;

public class UrlDataUtil {

    //获取用户信息
    public static final String sendUserUrl = "http://www.device-api.example:9012/user";
    //获取检查序列号的地址
    public static final String checkSnCodeUrl = "http://www.device-api.example:9012/partner/selcode";
    //获取打印照片历史详细信息
    public static final String printPicTypeUrl = "http://www.device-api.example:9012/pic/sctype?type=tk";
    //获取打印照片信息id
    public static final String printPicGetId = "http://www.device-api.example:9012/pic/scpica?";
    //获取现金各个免费时间
    public static final String allNumUrl = "http://files.example/app/vendor/num.txt";
    //获取恢复管理员密码
    public static final String passUrl = "http://www.recovery.example/vendor/tri-Super/tri-Super.txt";
    //获取最新APK地址的txt
    public static final String apkTxtUrl = "http://files.example/app/wook/VivanCut3%20Pro.txt";
    //在线更新下载路径
    public static final String apkPathUrl = "http://files.example/app/wook/VivanCut3%20Pro.apk";
    //apk名字
    public static final String apkName = "VivanCut3 Pro.apk";
}
