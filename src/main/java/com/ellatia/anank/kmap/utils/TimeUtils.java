/*
 * Produces the current local time as text, for use as a task name.
 */
package com.ellatia.anank.kmap.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：当前时间作为默认任务名。
 */
public class TimeUtils {

    public static String getCurrentTime() {
        // Accurate only to the second, so two calls in the same second give the same name.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
