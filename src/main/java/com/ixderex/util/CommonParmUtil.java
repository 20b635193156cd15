/*
 * Holds one app-wide cached pool, which makes threads on demand and reuses idle ones.
 */
package com.ixderex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonParmUtil {

    //服务器请求线程池
    public static ExecutorService mExecutorService = Executors.newCachedThreadPool();
}
