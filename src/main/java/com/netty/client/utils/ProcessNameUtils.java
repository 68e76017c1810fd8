package com.netty.client.utils;

import android.text.TextUtils;

public class ProcessNameUtils {
    /**
     * Null or empty input gives "". Otherwise it keeps the text before the first colon minus its
     * first character, e.g. "/com.app:push" gives "com.app".
     */
    public static String extractProcessName(String name) {
        String processName = "";
        if (!TextUtils.isEmpty(name)) {
            String aa[] = name.split(":");
            processName = aa[0].substring(1, aa[0].length());
        }
        return processName;
    }
}
