/*
 * Keeps a map of transfer sessions keyed by a combined code, plus a list of codes ordered by when
 * they were last added; a separate lock guards each. initial must supply the callback first,
 * because addSession creates nothing without one. fileShareDownload creates or resumes a session
 * and sends a request. onSend asks every listed session for its next chunk. setStatus,
 * fileShareDeleteLocal and the session callbacks sendStatus and sendFinish report state through
 * buildPacket, which may remove and release the session. orderLock is never held while sessionLock
 * is being taken; only the reverse nesting occurs.
 */
package com.wh2007.fileshare;

import app.device.MsgBuffer;
import app.device.TimeUtil;

import com.wh2007.fileshare.inter.FileShareCallback;
import com.wh2007.fileshare.inter.IFileShareManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

/**
 * 大文件快传管理者 (该类可作为SDK接口传递的入口)
 * @see IFileShareManager
 */
public class FileShareManager implements IFileShareManager {

    //////////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    //////////////////////////////////////////////////////////////////////////////
    private FileShareCallback callback;       //大文件快传回调
    /**
     * Set by initial and cleared by unInitial; volatile so isNotInit sees the latest value from
     * any thread.
     */
    private volatile boolean notInit = true;  //是否没初始化

    //FileShareSession缓存
    private HashMap<Long, FileShareSession> sessions = new HashMap<Long, FileShareSession>();

    //FileShareSession列表
    private LinkedList<Long> sessionOrder = new LinkedList<Long>();

    //保护sessions线程
    private ReentrantLock sessionLock = new ReentrantLock();

    //保护sessionOrder线程
    private ReentrantLock orderLock = new ReentrantLock();


    //////////////////////////////////////////////////////////////////////////////
    //
    // Functions
    //
    //////////////////////////////////////////////////////////////////////////////
    /**
     * 增加会话<br/>
     *  增加一个大文件快传会话
     * @param uid         用户ID
     * @param tid         文件分享ID
     * @param user
     * @param file
     * @param url
     * @param code
     * @param complete    是否完成
     * @param sending     是否发送
     * @param resume      是否恢复
     * @param src         文件路径(发送)
     * @param dest        要保存的文件路径(接收)
     * @param filesize    文件大小(总)
     * @param position    文件位置(总)
     * @param c_position  文件位置(当前)
     * @param phase       内部状态
     * @param c_position2 文件位置(当前2)
     */
    private void addSession(long uid, long tid, String user,String file, String url, long code,boolean complete, boolean sending, boolean resume, File src, File dest, long filesize, long position, long c_position, int phase, long c_position2){
        // Reading the field once into a local means a concurrent unInitial cannot null it between
        // the check and its use. The session constructor throws on a null callback.
        FileShareCallback callback = this.callback;
        if (callback != null) {
            //会话的设置
            this.sessionLock.lock();
            try {
                // A duplicate code keeps the existing session untouched, but the code is still
                // moved to the end of the order list below.
                if(!sessions.containsKey(code)){
                    // Argument order differs from the constructor: position becomes the session's
                    // resumeOffset, c_position its sentSize, and url its fileName. With resume
                    // true the constructor sends session info at once.
                    FileShareSession cur = new FileShareSession(callback,uid,tid,user,file,code,sending,resume,complete,position,c_position,filesize,src,dest,url, this);
                    // Only phases 1 and 3 are applied, and they go into state rather than phase;
                    // c_position2 then sets the transfer position.
                    if (phase == 1 || phase == 3){
                        cur.state = phase;
                        cur.position = c_position2;
                    }
                    sessions.put(code, cur);
                }
            } finally {
                this.sessionLock.unlock();
            }

            //会话列表的设置
            this.orderLock.lock();
            try {
                // A long cannot narrow to int, so this boxes to Long and calls remove(Object).
                // Removing and re-adding moves the code to the tail without duplicating it.
                this.sessionOrder.remove(code);
                this.sessionOrder.add(code);
            } finally {
                this.orderLock.unlock();
            }
        }
    }

    /**
     * 大文件会话(内部)
     * @param code - 大文件快传识别码
     * @return FileShareSession 会话
     */
    private FileShareSession getSession(long code) {
        // Code 0 is never looked up and yields null.
        if (0 == code)
            return null;

        // ReentrantLock, so callers already holding sessionLock, such as fileShareDownload, can
        // call this without blocking.
        this.sessionLock.lock();
        try {
            return this.sessions.get(code);
        } finally {
            this.sessionLock.unlock();
        }
    }

    /**
     * 大文件快传删除会话(外部)
     * @param code - 大文件快传识别码
     * @return 错误码
     */
    @Override
    public int fileShareDeleteLocal(long code){
        byte[] extra = null;
        this.sessionLock.lock();
        try {
            FileShareSession cur = sessions.get(code);
            if (null != cur) {
                // Phase 4 resets sentSize and deletes the target file unless the phase was already
                // 4. buildPacket type 1 then removes the session unless its state is 1 or 2.
                cur.setPhase(4);
                extra = buildPacket(code,1,0);
            }
        } finally {
            this.sessionLock.unlock();
        }
        //发送数据
        FileShareCallback callback = this.callback;
        // By this point the phase change and any removal have already happened, even though
        // errNotFind is returned.
        if (null == callback)
            return WHError.errNotFind;    //未初始化
        // extra stays null for an unknown code, so nothing is sent and 0 is returned.
        if (extra != null){
            callback.sendMessage(45907, extra.length, extra);
        }

        return 0;
    }

    /**
     * 大文件快传下载请求(外部)
     * @param share 大文件分享消息
     * @param url   要保存到的目标文件路径
     * @param name  要保存到的目标文件名
     * @return 错误 0 为成功
     */
    @Override
    public int fileShareDownload(FileShare share, String url, String name) {
        long userID = share.getUserID();
        long sharedID = share.getFileID();
        // Holds the file ID so that getStatus can recover it with TimeUtil.getFileId.
        long sid = TimeUtil.combineId(userID, (byte) 7, sharedID);

        boolean launch = false;
        // No separator is inserted, so url must end with one for the file to land inside that
        // directory.
        String file = url + name;
        File dest = new File(file);
        //会话
        this.sessionLock.lock();
        try {
            FileShareSession cur = getSession(sid);
            if (cur != null){
                // Resumes from the share's download size with the new target, sets phase 6 and
                // re-sends session info.
                cur.resume(share.getDownloadSize(), file, dest);
            }else {
                launch = true;
            }
        } finally {
            this.sessionLock.unlock();
        }
        if (launch){
            // A new receiving session: sending false and resume true. The share's upload state is
            // passed as the phase and its upload size as c_position2.
            addSession(userID,sharedID,share.getNickName(),share.getFileName(),file,sid,true,false,true,null,dest,share.getFileSize(),share.getFileSize(),share.getDownloadSize(),share.getUploadState(),share.getUploadSize());
        }

        //发送数据
        byte[] extra = new byte[1024];
        MsgBuffer msgOut = new MsgBuffer(extra, extra.length, false);
        msgOut.writeLong(sharedID);
        msgOut.writeString(url, false);
        msgOut.writeString(name, false);

        FileShareCallback callback = this.callback;
        if (callback == null)
            return WHError.errNotFind;    //未初始化
        // Only the bytes written are sent, not the whole 1024-byte buffer.
        callback.sendMessage(45902, msgOut.getPosition(), extra);

        return 0;
    }

    /**
     * 大文件快传获取状态(外部)
     * @param fileID 文件分享ID
     * @param type   状态类型
     * @return 状态
     */
    @Override
    public int getStatus(long fileID, int type) {
        // Returned when no session matches: 0 for type 0, 5 for any other type.
        int status = type == 0 ? 0 : 5;
        long code = 0;
        this.orderLock.lock();
        try {
            // Takes the first match in list order, so with several sessions for one file the
            // earliest-added one wins.
            Iterator iter = this.sessionOrder.iterator();
            while (iter.hasNext()) {
                long id = (Long) iter.next();
                long fid = TimeUtil.getFileId(id);
                if(fid == fileID){
                    code = id;
                    break;
                }
            }
        } finally {
            this.orderLock.unlock();
        }

        this.sessionLock.lock();
        try {
            // With no match, code is still 0 and this lookup normally returns null.
            FileShareSession session = this.sessions.get(code);
            if (session != null) {
                status = session.getStatus(type);
            }
        } finally {
            this.sessionLock.unlock();
        }

        return status;
    }

    /**
     * 初始化设置好(外部)
     * @param callback 大文件快传回调
     * @return 错误码
     */
    @Override
    public int initial(FileShareCallback callback) {
        if (callback == null) {
            throw new NullPointerException("IFileShareCallback can't be null !");
        }
        this.callback = callback;
        this.notInit = false;

        return 0;
    }

    @Override
    public boolean isNotInit() {
        return this.notInit;
    }

    /**
     * 发送数据
     * @param id
     * @return 错误码
     */
    @Override
    public int onSend(short id) {
        // A copy of the list is iterated, so orderLock is released before any session is locked.
        // The local name shadows the field; this.sessions below is the map.
        LinkedList<Long> sessions = null;
        this.orderLock.lock();
        try {
            sessions = new LinkedList<Long>(this.sessionOrder);
        } finally {
            this.orderLock.unlock();
        }

        Iterator iter = sessions.iterator();
        while (iter.hasNext()) {
            long sessionId = (Long) iter.next();
            this.sessionLock.lock();
            try {
                FileShareSession session = this.sessions.get(sessionId);
                if (session != null) {
                    // May call back into sendStatus or sendFinish, which re-enter sessionLock and
                    // can remove this session. Iterating the copy keeps that from disturbing the
                    // loop.
                    session.sendNextChunk();
                }
            } finally {
                this.sessionLock.unlock();
            }
        }

        return 0;
    }

    /**
     * 大文件快传设置状态(外部)
     * @param fileID 文件分享ID
     * @param type   状态类型
     * @return 错误码
     */
    @Override
    public int setStatus(long fileID, int type) {
        byte[] extra = null;
        boolean sendMsg = false;
        FileShareCallback callback = this.callback;
        if (callback != null) {
            LinkedList<Long> sessions = null;
            this.orderLock.lock();
            try {
                sessions = new LinkedList<Long>(this.sessionOrder);
            } finally {
                this.orderLock.unlock();
            }

            // 只处理该文件分享ID对应的第一个会话
            Iterator iter = sessions.iterator();
            MsgBuffer msgOut = null;
            while (iter.hasNext()) {
                long sessionId = (Long) iter.next();
                this.sessionLock.lock();
                try {
                    long fid = TimeUtil.getFileId(sessionId);
                    if (fid != fileID){
                        // The finally block still runs on continue, so the lock is released for
                        // skipped codes.
                        continue;
                    }
                    FileShareSession session = this.sessions.get(sessionId);
                    if (null != session) {
                        session.setPhase(type);    //设置状态
                        // 36 bytes exactly fits the fields written: 4 + 8 + 8 + 8 + 4 + 4.
                        extra = new byte[36];
                        msgOut = new MsgBuffer(extra, extra.length, false);
                        msgOut.writeInt(callback.getRoomId());
                        msgOut.writeLong(sessionId);
                        msgOut.writeLong(session.position);
                        msgOut.writeLong(session.sentSize);
                        msgOut.writeInt(session.state);
                        msgOut.writeInt(session.phase);
                        sendMsg = true;
                        break;
                    }
                } finally {
                    this.sessionLock.unlock();
                }
            }
            //发送数据
            if(sendMsg){
                // Sent only when a session was found, after both locks have been released.
                callback.sendMessage(45905, msgOut.getPosition(), extra);
            }

            return 0;
        }

        return WHError.errNotFind;    //未初始化
    }

    @Override
    public int onNotification(int serviceId, byte[] extra, int size) {
        // Incoming notifications are ignored here.
        return 0;
    }

    @Override
    public void unInitial() {
        // Existing sessions are kept and hold their own callback references, so they can still
        // send until they are released.
        this.callback = null;
        this.notInit  = true;
    }

    /**
     * 发送状态信息<br/>
     *  由文件快传调用
     * @param code
     * @param phase
     */
    void sendStatus(long code, int phase){
        // Uses a type 0 packet, which also removes the session unless its phase is 6 or 7.
        byte[] msg = buildPacket(code,0,phase);
        FileShareCallback callback = this.callback;
        if (null != callback)
            callback.sendMessage(45910, msg.length, msg);
    }

    /**
     * Called when a session finishes reading its source, through FileShareSession.complete.
     */
    void sendFinish(long code){
        byte[] msg = buildPacket(code,0,0);
        FileShareCallback callback = this.callback;
        if (null != callback)
            callback.sendMessage(45911, msg.length, msg);
    }

    /**
     * 构建数据包
     * @param code  文件code
     * @param type  0:发送结果,其它:删除
     * @param state 内部状态
     * @return 字节流
     */
    private byte[] buildPacket(long code, int type, int state){
        ////////////////////////////////////////////////////////////////////////////////////////////
        //构建数据包
        boolean complete = false;
        // The full 1024-byte buffer is returned even when nothing was written, and callers send
        // its whole length.
        byte[] extra = new byte[1024];
        MsgBuffer msgOut = new MsgBuffer(extra, extra.length, false);
        this.sessionLock.lock();
        try {
            FileShareSession cur = this.sessions.get(code);
            if (null != cur){
                msgOut.writeInt(state);
                msgOut.writeLong(code);
                msgOut.writeLong(cur.fileSize);
                msgOut.writeLong(cur.position);
                msgOut.writeLong(cur.sentSize);
                msgOut.writeInt(cur.state);
                msgOut.writeInt(cur.phase);
                if (null != cur.fileName){
                    msgOut.writeString(cur.fileName, false);
                }

                //完成标志
                if (type == 0){
                    //只发送结果(全部完成执行删除)
                    int phase = cur.getStatus(1);
                    // Phases 6 and 7 keep the session alive. Any other phase counts as finished
                    // and drops it.
                    if (phase == 6 || phase == 7){
                        complete = false;
                    }else{
                        complete = true;
                        // release closes both streams and deletes the target file if an output
                        // stream was open, then clears the session's callback and manager.
                        FileShareSession  session = this.sessions.remove(code);
                        if (session != null){
                            session.release();
                        }
                    }
                }else{
                    //只删除
                    int state_ = cur.getStatus(0);
                    // A session whose state is 1 or 2 survives a delete request.
                    if (state_ == 1 || state_ == 2){    //状态为1或2时不删除
                        complete = false;
                    } else {
                        FileShareSession  session = this.sessions.remove(code);
                        if (session != null){
                            session.release();
                        }
                        complete = true;
                    }
                }
            }
        } finally {
            this.sessionLock.unlock();
        }
        // The code leaves the order list only when its session was removed. This runs after
        // sessionLock is released here, though a caller may still hold it.
        if (complete){
            this.orderLock.lock();
            try {
                // Boxes to Long, so the element is removed by value, not by index.
                this.sessionOrder.remove(code);
            } finally {
                this.orderLock.unlock();
            }
        }

        return extra;
    }
}
