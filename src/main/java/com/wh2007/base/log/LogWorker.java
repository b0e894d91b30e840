/*
 * Buffers log records in memory and writes them to per-tag text files, and separately packs the
 * log directory into a zip and uploads it with a fetched token. Callers push records through
 * addRecord and queue pack or collect jobs as LogTask objects. runNextTask, fired through
 * DaemonThreadManager by scheduleRun, reads the head task and runs a pack, a collect or, when no
 * task is queued, a drain of the record queue. Four locks guard separate shared state: the record
 * queue, the task queue with its spare task, the upload URLs, and the saved account and address.
 * The collect step writes info.txt into the log directory and packing reads it back, so a collect
 * must land before a pack can upload.
 */
package com.wh2007.base.log;

import app.runtime.AppContextHolder;
import app.storage.CacheDirs;

import android.content.Context;
import android.text.TextUtils;

import com.wh2007.base.thread.daemon.DaemonThreadManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.open.utils.AppUtil;
import com.wh2007.open.utils.DateUtil;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.FileUtil;
import com.wh2007.open.utils.HttpUtil;
import com.wh2007.open.utils.ListUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.NetUtil;
import com.wh2007.open.utils.ZipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步日志工作者
 */
@SuppressWarnings(value = "ALL")
class LogWorker {
    /**
     * Task action that writes the device and account description file; it is also the action of a
     * fresh or reset LogTask.
     */
    private static final int ACTION_COLLECT = 1;

    /**
     * Task action that zips the log directory and uploads it.
     */
    private static final int ACTION_PACK = 0;

    /**
     * 写记录动作
     */
    private static final int ACTION_RECORD = 2;

    /**
     * 当前账号
     */
    private String account = "";

    /**
     * 登陆地址
     */
    private String address = "";

    /**
     * 日志记录
     */
    private LinkedList<LogRecord> recordQueue = new LinkedList<>();

    /**
     * 文件写入器
     */
    private HashMap<String, FileWriter> fileWriters = new HashMap<>();

    /**
     * 缓存写入器
     */
    private HashMap<String, BufferedWriter> bufferedWriters = new HashMap<>();

    /**
     * 记录队列锁
     */
    private ReentrantLock recordLock = new ReentrantLock();

    /**
     * 任务锁
     */
    private ReentrantLock taskLock = new ReentrantLock();

    /**
     * URL锁
     */
    private ReentrantLock urlLock = new ReentrantLock();

    /**
     * 信息锁
     */
    private ReentrantLock infoLock = new ReentrantLock();

    /**
     * 执行任务
     *
     * @param tokenUrl  token地址
     * @param uploadUrl 上传地址
     */
    private void sendLogWithDesc(String tokenUrl, String uploadUrl) {
        // The description JSON comes from info.txt written by collectSystemInfo; without it there
        // is no account, server or version to attach, so the pack is skipped and the log files
        // stay in place.
        String desc = readInfoFile();
        if (TextUtils.isEmpty(desc)) {
            LoggerUtil.e("whlog", new String[]{"no desc file!"});
            return;
        }

        packAndUpload(tokenUrl, uploadUrl, desc);
    }

    /**
     * 打包日志
     *
     * @param info 描述信息
     * @return 打包文件路径, 失败则为null
     */
    private String packLogs(String info) {
        // The info string also supplies the account used in the zip file name; an empty string
        // stops the pack before any file work.
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        // 获取用户信息
        String account = "unknown";
        // A missing or unparsable account key leaves the fallback unknown in place, so packing
        // still goes ahead.
        try {
            JSONObject obj = new JSONObject(info);
            account = obj.getString("登陆账号");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(account)) {
            account = "unknown";
        }

        // 获取日志地址
        String logPath = CacheDirs.getLogDir();
        // CacheDirs.getLogDir is used with a trailing separator elsewhere, so the last character
        // is cut off to get the directory itself, e.g. a path ending log/ becomes one ending log;
        // a length of one or less would leave nothing.
        if (TextUtils.isEmpty(logPath) || logPath.length() <= 1) {
            return null;
        }

        String logPathShort = logPath.substring(0, logPath.length() - 1);

        File dir = new File(logPathShort);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }

        // 获取日志文件列表
        File[] files = dir.listFiles();
        // An empty directory yields no zip, so packAndUpload stops without fetching a token.
        if (files == null || files.length == 0) {
            return null;
        }

        // 获取压缩文件路径
        String zipFilePath = CacheDirs.getSdkDir() + account + "_log_" + System.currentTimeMillis() + ".zip";

        // The zip goes to the SDK directory, outside the directory being zipped, named from the
        // account, _log_ and the current millisecond time; a false return or a RuntimeException
        // from ZipUtil both give null.
        try {
            // 压缩
            if (!ZipUtil.zip(logPathShort, zipFilePath)) {
                return null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            LoggerUtil.e("whlog", new String[]{"zip log failed!"});
            return null;
        }

        return zipFilePath;
    }

    /**
     * 获取登陆地址
     *
     * @return 登陆地址
     */
    private String getAddress() {
        // Reads under infoLock so a concurrent saveAccountAndCollect is seen as one whole update.
        try {
            infoLock.lock();
            return address;
        } finally {
            infoLock.unlock();
        }
    }

    /**
     * 获取日志目录
     *
     * @return 日志目录
     */
    private String getLogDir() {
        // Type 102 selects the yyyy_MM pattern, so records go into one subfolder per month under
        // the log directory, ending in a separator so a file name can be appended.
        String suffix = WHLog.getDateSuffix(102);
        return CacheDirs.getLogDir() + suffix + "/";
    }

    /**
     * 获取第一个日志任务
     *
     * @return 第一个日志任务, 不存在为null
     */
    private LogTask getFirstTask() {
        // The head task is read under taskLock, the same lock enqueueTask and the spare-task
        // handling take.
        try {
            taskLock.lock();
            return (LogTask) ListUtil.getFirst(taskQueue);
        } finally {
            taskLock.unlock();
        }
    }

    /**
     * 获取Token的地址
     *
     * @return Token的地址
     */
    private String getTokenUrl() {
        // tokenUrl and uploadUrl share urlLock, which setUploadUrls holds while replacing both.
        try {
            urlLock.lock();
            return tokenUrl;
        } finally {
            urlLock.unlock();
        }
    }

    /**
     * 上传的地址
     *
     * @return 上传的地址
     */
    private String getUploadUrl() {
        try {
            urlLock.lock();
            return uploadUrl;
        } finally {
            urlLock.unlock();
        }
    }

    /**
     * 备用任务, 回收后复用
     */
    private LogTask spareTask = new LogTask();

    /**
     * Token的地址
     */
    private String tokenUrl = "";

    /**
     * 上传的地址
     */
    private String uploadUrl = "";

    /**
     * 任务队列
     */
    private LinkedList<LogTask> taskQueue = new LinkedList<>();

    /**
     * 后台任务Future
     */
    private ScheduledFuture uploadFuture;

    /**
     * 获取当前账号
     *
     * @return 当前账号编号
     */
    private String getAccount() {
        try {
            infoLock.lock();
            return account;
        } finally {
            infoLock.unlock();
        }
    }

    /**
     * 获取一个任务
     *
     * @return 日志任务
     */
    private LogTask obtainTask() {
        // Only one spare task is kept; taking it under taskLock clears the slot so two callers
        // cannot get the same object, and the second one allocates a new task.
        LogTask task;

        try {
            taskLock.lock();
            task = spareTask;
            spareTask = null;
        } finally {
            taskLock.unlock();
        }

        if (task == null) {
            task = new LogTask();
        }

        return task;
    }

    /**
     * 执行下一个任务
     */
    private void runNextTask() {
        LogTask task = getFirstTask();

        // With no task queued the call falls through to draining pending log records, so record
        // writing happens on runs that have no task.
        int action = task != null ? task.action : ACTION_RECORD;

        switch (action) {
            case ACTION_PACK:
                sendLogWithDesc(task.tokenUrl, task.uploadUrl);
                break;
            case ACTION_RECORD:
                drainRecords();
                break;
            case ACTION_COLLECT:
                collectSystemInfo(task.account, task.address);
                break;
        }

        // The handled task goes back into the spare slot, reset to its defaults; the null task of
        // the drain path is ignored there.
        recycleTask(task);
    }

    /**
     * 任务安排
     */
    private void scheduleRun() {
        // Only one scheduled run is kept; stop clears the future, which lets a later start
        // schedule again.
        if (uploadFuture != null) {
            return;
        }

        // The runnable is handed to the daemon thread manager with a 2000 ms argument; the
        // returned future is what stop cancels.
        uploadFuture = DaemonThreadManager.queueEvent(new Runnable() {
            @Override
            public void run() {
                runNextTask();
            }
        }, 2000L);
    }

    /**
     * 清空记录
     */
    private synchronized void drainRecords() {
        // The queue is copied and cleared under recordLock so addRecord callers wait only for the
        // copy, not for the file writes.
        LinkedList<LogRecord> records = new LinkedList<>();

        try {
            recordLock.lock();
            records.addAll(recordQueue);
            recordQueue.clear();
        } finally {
            recordLock.unlock();
        }

        if (records.isEmpty()) {
            return;
        }

        // Null entries are removed and skipped; every other record is appended to its file in
        // queue order.
        ListIterator<LogRecord> iter = records.listIterator();
        while (iter.hasNext()) {
            LogRecord record = iter.next();
            if (record == null) {
                iter.remove();
            } else {
                writeRecord(record);
            }
        }

        // Writers are closed after every batch, so no file handle stays open between drains and
        // the next batch reopens files in append mode.
        closeWriters();
    }

    /**
     * 立即执行日志上传
     */
    void uploadNow() {
        // Both URLs must already be stored, normally by setUploadUrls; the empty arguments below
        // make enqueueUpload read the stored ones.
        String tokenUrl = getTokenUrl();
        String uploadUrl = getUploadUrl();

        if (TextUtils.isEmpty(tokenUrl) ||
                TextUtils.isEmpty(uploadUrl)) {
            return;
        }

        enqueueUpload("", "");
    }

    /**
     * 打包并且上传文件
     *
     * @param tokenUrl  tokenUrl
     * @param uploadUrl 上传地址
     * @param info      附加描述信息
     */
    private void packAndUpload(String tokenUrl, String uploadUrl, String info) {
        String zipFilePath = null;
        // uploaded stays false on every early return, which decides the cleanup in the finally
        // block.
        boolean uploaded = false;
        try {
            zipFilePath = packLogs(info);
            if (TextUtils.isEmpty(zipFilePath)) {
                return;
            }

            // A token is fetched only after a zip exists, so an empty log directory costs no
            // network call.
            String token = fetchToken(tokenUrl);

            if (TextUtils.isEmpty(token)) {
                return;
            }

            uploaded = uploadFile(token, zipFilePath, info, uploadUrl);

            LoggerUtil.e("whlog", new String[]{"packAndUpload finish!"});
        } finally {
            // 上传完成后删除并重置日志目录
            if (uploaded) {
                // Only after a successful upload are the log directory, info.txt included, and the
                // zip deleted; on any failure only the zip is removed, keeping the logs for a
                // later attempt.
                deleteLogFiles(zipFilePath);
            } else if (!TextUtils.isEmpty(zipFilePath)) {
                new File(zipFilePath).delete();
            }
        }
    }

    /**
     * 设置日志上传地址
     *
     * @param host 主机地址
     */
    void setUploadUrls(String host) {
        // An empty host leaves the stored URLs unchanged and queues nothing; WHLog.start() with no
        // argument relies on this.
        if (TextUtils.isEmpty(host)) {
            return;
        }

        // host may be given with its scheme ("https://...") or without, which means https
        String base = host.contains("://") ? host : "https://" + host;
        // Both endpoints share the same base and differ only in their path.
        String tokenUrl = base + "/Open/Vendor/getuploadtoken";
        String uploadUrl = base + "/Open/Vendor/android_upload";

        try {
            urlLock.lock();

            this.tokenUrl = tokenUrl;
            this.uploadUrl = uploadUrl;
        } finally {
            urlLock.unlock();
        }

        // Setting the URLs at once queues a pack-and-upload with them.
        enqueueUpload(tokenUrl, uploadUrl);
    }

    /**
     * 删除所有日志文件
     *
     * @param zipFilePath 要删除的压缩文件名称
     */
    private void deleteLogFiles(String zipFilePath) {
        // Same trailing-separator trim as packLogs, so the whole log directory, month subfolders
        // and info.txt included, is removed through FileUtil.
        String logPath = CacheDirs.getLogDir();

        if (TextUtils.isEmpty(logPath) || logPath.length() <= 1) {
            return;
        }

        String logPathShort = logPath.substring(0, logPath.length() - 1);

        File dir = new File(logPathShort);
        if (dir.exists()) {
            // 删除日志目录
            FileUtil.deleteFile(dir);
        }

        // 删除压缩文件
        if (!TextUtils.isEmpty(zipFilePath)) {
            dir = new File(zipFilePath);
            if (dir.exists()) {
                dir.delete();
            }
        }
    }

    /**
     * 读取信息文件
     *
     * @return 信息字符串
     */
    private String readInfoFile() {
        String path = CacheDirs.getLogDir();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }

        // 信息文件路径
        String fileName = path + "info.txt";

        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }

        // A missing file gives null, which sendLogWithDesc treats as having no description.
        return FileUtil.readFile(fileName);
    }

    /**
     * 在队列中加入上传任务
     *
     * @param tokenUrl  token地址
     * @param uploadUrl 上传地址
     */
    private void enqueueUpload(String tokenUrl, String uploadUrl) {
        // Empty arguments fall back to the stored URLs read under urlLock; uploadNow passes empty
        // strings for this.
        if (TextUtils.isEmpty(tokenUrl) || TextUtils.isEmpty(uploadUrl)) {
            // 获取地址
            tokenUrl = getTokenUrl();
            uploadUrl = getUploadUrl();
        }

        // The task may be the recycled spare, so every field the pack step reads is set here.
        LogTask task = obtainTask();
        task.action = ACTION_PACK;
        task.tokenUrl = tokenUrl;
        task.uploadUrl = uploadUrl;
        enqueueTask(task);
    }

    /**
     * 停止
     */
    void stop() {
        // Only a started worker has a future; cancel(false) lets a run already in progress finish
        // instead of interrupting its file or network work.
        if (uploadFuture != null) {
            uploadFuture.cancel(false);
            uploadFuture = null;

            // A final drain is queued on the work thread so records added before stop still reach
            // disk although no further scheduled run follows.
            WorkThreadManager.queueEvent(new Runnable() {
                @Override
                public void run() {
                    drainRecords();
                }
            });
        }
    }

    /**
     * 获取token
     *
     * @param tokenUrl tokenUrl
     */
    private String fetchToken(String tokenUrl) {
        // 获取Token
        Map<String, String> params = new HashMap<>();
        params.put("application", "upload");
        params.put("username", "sample_user");
        params.put("userpwd", "<PASSWORD>");

        String token = null;
        try {
            // A null response, an IOException or a body that is not JSON holding access_token all
            // end in a null token, which makes packAndUpload stop before uploading.
            HttpUtil.HttpResponse response = HttpUtil.sendPost(tokenUrl, params);
            if (response != null) {
                String result = response.getContent();
                JSONObject obj = new JSONObject(result);
                token = obj.getString("access_token");
            }

            if (TextUtils.isEmpty(token)) {
                LoggerUtil.e("whlog", new String[]{"getToken failed!"});
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return token;
    }

    /**
     * 回收任务
     *
     * @param task 任务
     */
    private void recycleTask(LogTask task) {
        // Replacing spareTask drops any earlier spare; reset puts the task back to ACTION_COLLECT
        // with empty strings.
        if (task == null) {
            return;
        }

        try {
            taskLock.lock();
            spareTask = task;
            spareTask.reset();
        } finally {
            taskLock.unlock();
        }
    }

    /**
     * 上传文件
     *
     * @param token     上传的token
     * @param filePath  文件路径
     * @param info      信息
     * @param uploadUrl 上传地址
     * @return 是否上传完成
     */
    private boolean uploadFile(String token, String filePath, String info, String uploadUrl) {
        try {
            // 上传
            Map<String, String> logParams = new HashMap<>();
            // Server, version and account come from the info JSON; getString throws on a missing
            // key, which is caught below and gives false, and empty values also give false.
            JSONObject obj = new JSONObject(info);

            String whServer = obj.getString("登陆地址");
            String version = obj.getString("软件版本");
            String accountId = obj.getString("登陆账号");
            if (TextUtils.isEmpty(whServer) ||
                    TextUtils.isEmpty(version) ||
                    TextUtils.isEmpty(accountId)) {
                return false;
            }

            logParams.put("access_token", token);
            logParams.put("whserver", whServer);
            logParams.put("version", version);
            logParams.put("username", accountId);

            File file = new File(filePath);
            // The zip must still exist as a regular file.
            if (!file.exists() || file.isDirectory()) {
                return false;
            }

            // The zip is sent as a multipart part named file with type application/octet-stream,
            // beside the token, server, version and username fields.
            HttpUtil.FormFile formFile = new HttpUtil.FormFile(file.getName(), file, "file", "application/octet-stream");

            // Success means only that HttpUtil.uploadFile returned without throwing; any exception
            // gives false, so packAndUpload keeps the log files.
            try {
                HttpUtil.uploadFile(uploadUrl, logParams, formFile);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LoggerUtil.e("whlog", new String[]{"read log info failed !"});
        }
        return false;
    }

    /**
     * 排队信息采集任务
     *
     * @param account 账号信息
     * @param address 地址
     */
    private void enqueueCollectInfo(String account, String address) {
        // If either value is empty both are replaced by the saved pair, so collectInfoNow can pass
        // empty strings.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(address)) {
            // 获取地址
            account = getAccount();
            address = getAddress();
        }

        // Fields are set on a possibly recycled task before it is queued.
        LogTask task = obtainTask();

        task.action = ACTION_COLLECT;
        task.account = account;
        task.address = address;
        enqueueTask(task);
    }

    /**
     * 采集系统信息资料
     *
     * @param account 账号
     * @param address 登陆地址
     */
    private void collectSystemInfo(String account, String address) {
        // Nothing is written without both account and address, nor before an application context
        // is available.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(address)) {
            return;
        }

        Context context = AppContextHolder.getContext();

        if (context == null) {
            LoggerUtil.e("whlog", new String[]{"SDK not init yet!"});
            return;
        }

        // 获取日志文件夹
        String filePath = CacheDirs.getLogDir();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // The info file is created in the log directory first; a failure ends the step quietly.
        if (!FileUtil.createFilePath(filePath, "info.txt")) {
            return;
        }

        try {
            // The keys written here are the ones packLogs and uploadFile read back; NetUtil and
            // DeviceUtil add their fields to the same object.
            JSONObject obj = new JSONObject();
            obj.put("登陆账号", account);
            obj.put("登陆地址", address);
            obj.put("登陆时间", DateUtil.getStringDate());
            obj.put("软件版本", AppUtil.getVersionName(context));
            NetUtil.getAllActiveNetworkInfo(context, obj);
            DeviceUtil.getDeviceInfo(obj);

            // 写入到文件.
            String fileName = filePath + "info.txt";
            // The whole JSON is written to info.txt, so each collect replaces the earlier
            // description.
            FileUtil.writeFile(fileName, obj.toString());

            LoggerUtil.e("whlog", new String[]{"collect info finish!"});
        } catch (JSONException e) {
            e.printStackTrace();
            LoggerUtil.e("whlog", new String[]{"get system info failed !"});
        }
    }

    /**
     * 保存账号信息并执行采集
     *
     * @param account 账号信息
     * @param address 账号的登陆地址
     */
    void saveAccountAndCollect(String account, String address) {
        // Without an account nothing is saved or collected; a missing address is stored as unknown
        // so later collects are not skipped.
        if (TextUtils.isEmpty(account)) {
            return;
        }

        if (TextUtils.isEmpty(address)) {
            address = "unknown";
        }

        // Both values change together under infoLock, so getAccount and getAddress never see a
        // half update.
        try {
            infoLock.lock();
            this.account = account;
            this.address = address;
        } finally {
            infoLock.unlock();
        }

        // 排队采集信息
        enqueueCollectInfo(account, address);
    }

    /**
     * 关闭所有写入器
     */
    private void closeWriters() {
        try {
            // Each entry is removed from its map after closing, so writeRecord finds no cached
            // writer next time and opens fresh ones.
            Iterator<Map.Entry<String, FileWriter>> iter1 = fileWriters.entrySet().iterator();
            while (iter1.hasNext()) {
                Map.Entry<String, FileWriter> entry = iter1.next();
                if (entry.getValue() != null) {
                    entry.getValue().close();
                }

                iter1.remove();
            }

            Iterator<Map.Entry<String, BufferedWriter>> iter2 = bufferedWriters.entrySet().iterator();
            while (iter2.hasNext()) {
                Map.Entry<String, BufferedWriter> entry = iter2.next();
                if (entry.getValue() != null) {
                    entry.getValue().close();
                }

                iter2.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即执行信息采集任务
     */
    void collectInfoNow() {
        // Needs a prior saveAccountAndCollect; the empty arguments make enqueueCollectInfo use the
        // saved pair.
        if (TextUtils.isEmpty(getAccount()) ||
                TextUtils.isEmpty(getAddress())) {
            return;
        }

        enqueueCollectInfo("", "");
    }

    /**
     * 添加日志记录
     *
     * @param level 日志水平
     * @param code  日志编号
     * @param tag   标签
     * @param txt   内容
     */
    void addRecord(int level, int code, String tag, String txt) {
        // Records are only queued here; they reach disk when a run drains the queue or stop queues
        // a final drain.
        LogRecord r = new LogRecord();
        r.code = code;
        r.tag = tag;
        r.content = txt;

        try {
            recordLock.lock();
            recordQueue.add(r);
        } finally {
            recordLock.unlock();
        }
    }

    /**
     * 写记录
     *
     * @param r 记录
     */
    private void writeRecord(LogRecord r) {
        try {
            // The file name comes from the tag and the code's date pattern; a null tag drops the
            // record.
            String logName = buildLogFileName(r.tag, r.code);
            if (logName == null) {
                return;
            }
            FileWriter writer = null;
            BufferedWriter buffer = null;
            try {
                // Writers are cached per file name for the current batch; drainRecords clears the
                // cache when the batch ends.
                if (fileWriters.containsKey(logName)) {
                    writer = fileWriters.get(logName);
                }

                if (bufferedWriters.containsKey(logName)) {
                    buffer = bufferedWriters.get(logName);
                }

                // On a cache miss the month folder and file are created, then opened in append
                // mode so earlier entries are kept.
                if (writer == null) {
                    String logPathName = getLogDir();
                    if (!FileUtil.createPath(logPathName)) {
                        return;
                    }

                    String path = logPathName + logName;

                    if (!FileUtil.createFile(path)) {
                        return;
                    }

                    writer = new FileWriter(path, true);
                    fileWriters.put(logName, writer);

                    // A buffered writer left without its file writer is closed before being
                    // replaced, so each name keeps one matching pair.
                    if (buffer != null) {
                        buffer.close();
                    }

                    buffer = new BufferedWriter(writer);
                    bufferedWriters.put(logName, buffer);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (writer != null && buffer != null) {
                // Each entry is a timestamp, a dash and the content, then CRLF and the platform
                // line separator, so entries are followed by a blank line; flushing after every
                // write puts the text on disk before the batch ends.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Date date = new Date();
                String timeStamp = format.format(date);
                buffer.write(timeStamp + " - " + r.content + "\r\n");
                buffer.newLine();
                buffer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建日志名称
     *
     * @param type 类型
     * @return 日志文件名称
     */
    private String buildLogFileName(String tag, int type) {
        if (tag == null) {
            return null;
        }

        // The code is used as the date-suffix type, e.g. tag Net with code 103 gives net_, a
        // yyyy_MM_dd date and .txt, one file per tag per day.
        String suffix = WHLog.getDateSuffix(type);

        return tag.toLowerCase() + "_" + suffix + ".txt";
    }

    /**
     * 开始
     *
     * @param url 上传地址
     */
    void start(String url) {
        // The URLs are set, and a pack queued, before the first run is scheduled; an empty url
        // only schedules.
        setUploadUrls(url);
        scheduleRun();
    }

    /**
     * 在队列中加入任务
     *
     * @param task 任务
     */
    private void enqueueTask(LogTask task) {
        if (task == null) {
            return;
        }

        // Tasks are appended under taskLock, the lock getFirstTask and obtainTask also take.
        try {
            taskLock.lock();
            taskQueue.add(task);
        } finally {
            taskLock.unlock();
        }
    }

    /**
     * 日志任务
     */
    private class LogTask {
        /**
         * 动作
         */
        int action = ACTION_COLLECT;

        /**
         * token的地址
         */
        String tokenUrl = "";

        /**
         * 上传地址
         */
        String uploadUrl = "";

        /**
         * 当前账号
         */
        String account = "";

        /**
         * 登陆地址
         */
        String address = "";

        /**
         * 重置
         */
        void reset() {
            // Values match the field defaults, so a recycled task looks like a new one.
            action = ACTION_COLLECT;
            tokenUrl = "";
            uploadUrl = "";
            account = "";
            address = "";
        }
    }

    /**
     * 日志记录
     */
    static class LogRecord {
        /**
         * 日志编号
         */
        int code;

        /**
         * 日志标签
         */
        String tag;

        /**
         * 日志内容
         */
        String content;
    }
}
