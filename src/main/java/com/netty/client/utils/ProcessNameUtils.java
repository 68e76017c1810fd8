/*
 * Takes the text before the first colon and drops its first character, so "ab:c" gives "b"; null
 * or empty input gives an empty string.
 */
package com.netty.client.utils;

import android.text.TextUtils;

public class ProcessNameUtils {
    public static String extractProcessName(String name) {
        String processName = "";
        if (!TextUtils.isEmpty(name)) {
            String[] parts = name.split(":");
            processName = parts[0].substring(1, parts[0].length());
        }
        return processName;
    }
}
