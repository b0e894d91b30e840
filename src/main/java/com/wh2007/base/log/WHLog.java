/*
 * Static front for the logging component that gates writes and info collection on a started flag
 * and forwards them to one lazily created LogWorker. start and stop switch the flag and the
 * worker, writeLog queues records of level 3 and above, and getDateSuffix supplies the date
 * patterns that pick log folder and file names.
 */
package com.wh2007.base.log;

import com.wh2007.open.utils.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志组件
 */
public class WHLog extends LoggerUtil {
    /**
     * Created once on first use through double-checked locking; volatile makes the finished object
     * visible to other threads.
     */
    private static volatile LogWorker worker = null;

    /**
     * 日志状态
     */
    private static boolean started = false;

    /**
     * 获取日志工作者
     *
     * @return 日志工作者
     */
    private static LogWorker getWorker() {
        // The lock is taken only while the worker is still null, and the second check stops two
        // racing threads from creating two workers.
        if (worker == null) {
            synchronized (LogWorker.class) {
                if (worker == null) {
                    worker = new LogWorker();
                }
            }
        }

        return worker;
    }

    /**
     * 是否已启动的组件
     *
     * @return 已启动为true, 未启动为false
     */
    private synchronized static boolean isStarted() {
        // The flag is read and written only through these synchronized static methods, which share
        // the class monitor.
        return started;
    }

    /**
     * 采集信息
     *
     * @param account 账号信息
     * @param address 账号对应的登陆地址
     */
    public static void collectInfo(String account, String address) {
        // Calls before start are dropped; the worker also ignores an empty account.
        if (!isStarted()) {
            return;
        }

        getWorker().saveAccountAndCollect(account, address);
    }

    /**
     * 写业务日志
     */
    public static void logic(String tag, String txt) {
        // Level 3 passes the writeLog filter; code 103 falls to the default daily pattern, so
        // business logs go to one file per tag per day.
        writeLog(3, 103, tag, txt);
    }

    /**
     * 启动日志
     */
    public static void start() {
        // An empty URL sets no upload endpoints, so only record writing is scheduled.
        start("");
    }

    /**
     * 停止日志动作
     */
    public static void stop() {
        // Runs once per start; a second call finds the flag false.
        if (isStarted()) {
            getWorker().stop();
            setStarted(false);
        }
    }

    /**
     * 设置日志上传url
     *
     * @param url 日志上传url
     */
    public static void uploadLog(String url) {
        // Not gated on started, and it queues an upload at once.
        LogWorker w = getWorker();

        w.setUploadUrls(url);
    }

    /**
     * 写日志
     */
    public static void writeLog(int level, int code, String tag, String txt) {
        try {
            if (!isStarted()) {
                return;
            }

            // Levels 2 and below are discarded; any exception is printed instead of reaching the
            // caller.
            if (level > 2) {
                getWorker().addRecord(level, code, tag, txt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动日志
     *
     * @param url 日志上传url
     */
    public static void start(String url) {
        // A second start is ignored until stop clears the flag.
        if (!isStarted()) {
            getWorker().start(url);
            setStarted(true);
        }
    }

    /**
     * 上传日志
     */
    public static void uploadLog() {
        // Not gated on started; the worker skips it while no URLs are stored.
        getWorker().uploadNow();
    }

    /**
     * 采集信息
     */
    public static void collectInfo() {
        // Needs both start and an earlier collectInfo(account, address) to have any effect.
        if (!isStarted()) {
            return;
        }

        getWorker().collectInfoNow();
    }

    /**
     * 设置日志状态
     *
     * @param s 日志状态
     */
    private synchronized static void setStarted(boolean s) {
        started = s;
    }

    /**
     * 获取日期后缀
     *
     * @param type 类型
     * @return 日期后缀
     */
    static String getDateSuffix(int type) {
        SimpleDateFormat format;
        // 102 gives yyyy_MM, 101 yyyy, 104 yyyy_MMdd_HH and any other value yyyy_MM_dd; a new
        // formatter is made on each call, so no SimpleDateFormat is shared between threads.
        switch (type) {
            case 102:
                format = new SimpleDateFormat("yyyy_MM", Locale.CHINA);
                break;
            case 101:
                format = new SimpleDateFormat("yyyy", Locale.CHINA);
                break;
            case 104:
                format = new SimpleDateFormat("yyyy_MMdd_HH", Locale.CHINA);
                break;
            default:
                format = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA);
        }
        Date date = new Date();
        return format.format(date);
    }
}
