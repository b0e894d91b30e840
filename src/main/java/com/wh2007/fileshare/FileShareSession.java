package com.wh2007.fileshare;

import app.device.MsgBuffer;

import com.wh2007.fileshare.inter.FileShareCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import com.wh2007.include.WHError;

/**
 * 大文件快传会话
 */
class FileShareSession {

    //////////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    //////////////////////////////////////////////////////////////////////////////
    File       sourceFile = null;  // 源文件
    File       targetFile = null;  // 目标文件
    boolean    sending;            // 是否发送
    String     fileName;           //文件名称

    long       fileSize;           //文件大小(总)
    long       position;           //文件位置(快传)
    long       resumeOffset;       //文件位置(恢复)
    long       sentSize;           //文件位置(总)
    long       fileId;             //文件ID

    int        state;              //内部状态
    int        phase;              //阶段运转

    boolean    started;            //开始标识
    boolean    opened;

    FileInputStream    inputStream = null;
    FileOutputStream   outputStream = null;

    FileShareCallback  callback;
    FileShareManager   manager;


    //////////////////////////////////////////////////////////////////////////////
    //
    // Functions
    //
    //////////////////////////////////////////////////////////////////////////////
    FileShareSession(FileShareCallback callback, long uid, long tid, String user,String file, long code,
                     boolean sending, boolean resume, boolean complete,
                     long resumeOffset, long position, long filesize, File src, File dest, String url, FileShareManager manager){
        if (callback == null) {
            throw new NullPointerException("IFileShareCallback can't be null !");
        }

        if (manager == null) {
            throw new NullPointerException("FileShareManager can't be null in session !");
        }

        this.callback = callback;

        this.sourceFile = src;
        this.targetFile = dest;
        this.fileName   = url;

        this.fileId   = code;
        this.sending = sending;       //是否发送(发送与接收)
        this.resumeOffset = resumeOffset;     //文件位置(恢复)
        this.sentSize = position;     //文件位置(总)
        this.fileSize = filesize;     //文件大小(总)

        this.started = resume;        //开始标识
        this.manager = manager;

        this.opened = false;

        //设置状态
        if (sending){
            this.state = 1;
        }
        else{
            this.state = 3;
        }

        //设置文件瞬时阶段
        if (resume){
            this.phase = 6;
            sendInfo();       //通知服务端
        }
        else{
            this.phase = 4;
        }
    }

    /**
     * 恢复请求。
     */
    void resume(long resumeOffset, String url, File dest){
        this.phase = 6;
        //恢复设置
        this.sentSize = resumeOffset;
        this.targetFile = dest;
        this.fileName = url;
        this.started = true;
        //通知服务端
        sendInfo();
    }

    void sendNextChunk(){
        if (!this.sending || !opened)
            return;

        int code = readChunk();
        if (0 != code){
            this.state = 0;
            this.resumeOffset = this.position = 0;
            if (manager != null){
                manager.sendStatus(fileId,code);
            }
        }
    }

    /**
     * 文件发送结束
     */
    void complete(){
        this.resumeOffset = this.position = this.fileSize;
        this.sending = false;
        this.state = 3;
        if (manager != null){
            manager.sendFinish(fileId);
        }
    }

    /**
     * 释放会话
     */
    void release(){
        boolean canDelete = false;
        try {
            if (null != this.inputStream){
                this.inputStream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            if (null != this.outputStream){
                this.outputStream.close();
                canDelete = true;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            if (canDelete) {
                if (targetFile != null) {
                    targetFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.callback = null;
        this.manager  = null;
    }


    // 每次读取最大空间
    private static final int MAX_TRANSFER_SIZE = 4000;
    /**
     * 读取一包数据(内部调用)
     */
    int readChunk(){
        if (!this.opened)
            return 0;
        if (this.state != 1)   //非发送状态
            return 0;

        if (null==this.sourceFile || !this.sourceFile.exists()){
            return WHError.errFilenotexists;    //源文件不存在
        }
        if (this.sourceFile.isDirectory() || !this.sourceFile.canRead()){
            return WHError.errFileopenfail;    //源文件不可读
        }

        try {
            if (null == this.inputStream){
                this.inputStream = new FileInputStream(this.sourceFile);
                if (this.resumeOffset <= 0){
                    this.resumeOffset = this.position;
                }
            }
            if (this.resumeOffset > 0)
            {
                //指定位置
                this.inputStream.skip(this.resumeOffset);
                this.position = this.resumeOffset;
                this.resumeOffset = 0;
            }

            if (this.fileSize <= 0 ||this.position == this.fileSize){
                //读取结束
                if (null != this.inputStream){
                    this.inputStream.close();
                    this.inputStream = null;
                }
                complete();

                return 0;
            }
            long diff = this.fileSize - this.position;
            diff = diff > MAX_TRANSFER_SIZE?MAX_TRANSFER_SIZE:diff;
            int read = (int) diff;
            if (read <= 0){
                //读取结束
                if (null != this.inputStream){
                    this.inputStream.close();
                    this.inputStream = null;
                }
                complete();

                return 0;
            }

            int headerLength = 128;
            byte[] extra = new byte[read + headerLength];
            MsgBuffer msgOut = new MsgBuffer(extra, headerLength, false);
            msgOut.writeLong(fileId);
            msgOut.writeLong(position);
            msgOut.writeInt(read);
            int rsize = this.inputStream.read(extra, msgOut.getPosition(), read);
            if (rsize != read){
                if (null != this.inputStream){
                    this.inputStream.close();
                    this.inputStream = null;
                }

                return WHError.errFilereadfail;    //读取失败
            }

            FileShareCallback callback = this.callback;
            if (callback != null){
                callback.onSendData('\u0004', (short) 0, (short)9051, extra, msgOut.getPosition() + rsize, true);
            }
            this.position += rsize;

        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                if (null != this.inputStream){
                    this.inputStream.close();
                    this.inputStream = null;
                }
            } catch (IOException eex) {
                eex.printStackTrace();

                return WHError.errFilereadfail;    //读取失败
            }
        }
        return 0;
    }

    /**
     * 发送会话信息
     */
    int sendInfo(){
        byte[] extra = new byte[256];
        MsgBuffer msgOut = new MsgBuffer(extra, extra.length, false);
        msgOut.writeLong(fileId);
        msgOut.writeBool(started);
        msgOut.writeLong(sentSize);

        FileShareCallback callback = this.callback;
        if (null == callback) {
            return WHError.errNotFind;    //未初始化
        }
        return callback.onSendData('\u0004', (short) 0, (short)9053, extra, msgOut.getPosition(), true);
    }

    int setPhase(int type){
        FileShareCallback callback;
        switch (type){
            case 1: {
                if (1 != state) {
                    state = type;
                    if (this.sending) {
                        callback = this.callback;
                        if (callback == null) {
                            return WHError.errNotFind;    //未初始化
                        }
                        return callback.onSendData('\u0004', (short) 0, (short) 2, null, 0, false);
                    }
                }
            }
            break;
            case 2:
                state = type;
                break;    //暂停
            case 4:    //删除
                sentSize = 0;
                started = false;
                if (phase != 4) {
                    if (null != this.targetFile)
                        this.targetFile.delete();
                }
                phase = type;
                break;
            case 6: {
                phase = type;
                sendInfo();
            }
            break;
            case 7:
                phase = type;
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * 获取内部状态
     * @param type 状态类型 0:内部,其它阶段
     * @return 内部状态
     */
    int getStatus(int type){
        int current = type == 0? this.state : this.phase;
        return current;
    }
}
