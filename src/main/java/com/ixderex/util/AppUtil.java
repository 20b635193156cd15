package com.ixderex.util;

import android.content.res.Resources;

public class AppUtil {

    /**
     * The language code of the system locale, e.g. "zh" or "en"; the app's own locale switch does
     * not change it.
     */
    public static String getSystemLanguage() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }
}
