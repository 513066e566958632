/*
 * Current time, and whole seconds since the epoch with milliseconds truncated, so 1500 ms gives 1.
 */
package com.alroria.utils;

import java.util.Date;

public class TDate {
    /**
     * 当前时间
     */
    public static Date getDate() {
        return new Date();
    }

    /**
     * 距1970年的秒数
     */
    public static long getDate(Date date) {
        return date.getTime() / 1000;
    }
}
