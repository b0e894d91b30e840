package com.wh2007.open.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description : 日期工具
 */
public class DateUtil {
    private DateUtil() {
    }

    /**
     * 当前时间, 格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
