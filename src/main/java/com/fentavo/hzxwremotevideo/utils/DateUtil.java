package com.fentavo.hzxwremotevideo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Visit times, given in milliseconds, as the screens show them.
 */
public class DateUtil {

    /** Apply, start and end time of a visit: "yyyy-MM-dd HH:mm:ss". */
    public static String setTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** Start and end of an application: "yyyy-MM-dd HH:mm". */
    public static String getSpecialFourDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
