/*
 * Formats dates and countdown durations as text for display.
 */
package com.prilevio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateTimeUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * 倒计时剩余时间 "HH:mm"，不足一分钟按一分钟算，如 5400000 -> "01:30"
     */
    public static String generateToMin(long millis) {
        // Adding one minute less a millisecond before dividing rounds any partial minute up: 60001
        // ms gives 2 minutes, and 0 ms gives 0.
        long minutes = (millis + 60 * 1000 - 1) / (60 * 1000);
        // Input below -59999 ms would give a negative count, so it is shown as "00:00".
        if (minutes < 0) {
            minutes = 0;
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
    }
}
