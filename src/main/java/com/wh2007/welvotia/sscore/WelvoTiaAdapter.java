/*
 * Buffers the newest Records of one session between a producer and a drawing consumer. addFrame
 * stores frames through enqueueLatest, which drops older entries and records the timestamp gap
 * between arrivals. pollFrame hands frames out through pollData, which holds a frame back until
 * enough wall time has passed for that gap. getData polls only when no key is locked or the
 * caller's id is the first locked key. The StateListener is notified after each add and whenever
 * polling leaves the queue below queueLimit.
 */
package com.wh2007.welvotia.sscore;

import app.device.TimeUtil;

import android.text.TextUtils;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.Record;
import com.wh2007.welvotia.inter.StateListener;
import com.wh2007.welvotia.mark.CoordinateScale;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

//缓存，同步，线程反复写入队列和读取
public final class WelvoTiaAdapter extends  ShareEventQueue {

    //参数
    private CoordinateScale scaleParam;


    //私有属性
    private long sessionID;

    //框架属性

    private StateListener listener;

    /**
     * The scale starts as the identity mapping, and lockedKeys starts empty, so any non-empty id
     * may poll until lock is called.
     */
    WelvoTiaAdapter(long id, StateListener stateListener){
        super();

        //基础成员
        sessionID = id;
        listener = stateListener;
        scaleParam  = new CoordinateScale();

        //数组
        lockedKeys = new ArrayList<>();
    }
    //变量私有属性区////////////////////////////////////////////////////////////////////////////////
    //锁定控制相关////////////////////////////////////////////////////////////////////////
    //只使用第一个
    private ArrayList<String> lockedKeys ;
    private long lastArrivalMs = 0;//上次数据到达的时间
    private long lastFrameTs = 0;//上次数据的时间戳
    /**
     * Written by enqueueLatest. pollData withholds a frame while this gap exceeds the scaled time
     * since the last draw.
     */
    private long frameIntervalMs = 0;//上次数据与上上次数据的时间戳差
    //绘制相关参数
    private long lastDrawMs = 0;
    private long drawFrameTs = 0;
    /**
     * Set true by the first enqueued frame; pollData returns null until then.
     */
    private boolean started = false;

    //控制相关
    private ReentrantLock scaleLock = new ReentrantLock();
    private ReentrantLock listenerLock = new ReentrantLock();
    private ReentrantLock keyLock = new ReentrantLock();

    /**
     * With the value 1, isQueueBelowLimit is true only when the queue is empty.
     */
    private int queueLimit = 1;
    //函数私有属性区////////////////////////////////////////////////////////////////////////////////
    private StateListener getListener(){
        StateListener ret = null;
        listenerLock.lock();
        try{
            ret = listener;
        }finally {
            listenerLock.unlock();
        }
        return ret;
    }

    /**
     * Only index 0 counts, and lock always moves the newest id there.
     */
    private String getLockedKey(){
        String ret = null;
        keyLock.lock();
        try{
          if(lockedKeys.isEmpty() == false){
              ret = lockedKeys.get(0);
          }
        }finally {
            keyLock.unlock();
        }
        return ret;
    }

    private boolean isQueueBelowLimit(){
        boolean ret = false;
        frameLock.lock();
        try {
            ret = frames.size() < queueLimit;
        }finally {
            frameLock.unlock();
        }
        return ret;
    }

    //私有函数区
    private Record pollData(){
        // Called with frameLock held by pollFrame. An empty queue yields null; a null head also
        // yields null but is removed, so the next call sees the following frame.
        Record ret = null;
        try{
            if(started == false){
                return ret;
            }
            int qSize = frames.size();
            if(qSize <= 0){

            }else {
                Record  Temp = frames.getFirst();
                if(Temp == null){
                    frames.removeFirst();
                }else{
                    // The first frame after start is handed out at once and seeds the draw clock.
                    if(0 == drawFrameTs && 0 == lastDrawMs){
                        ret = Temp;
                        drawFrameTs = Temp.header.offset;
                        lastDrawMs  = System.currentTimeMillis();
                        frames.removeFirst();
                    }else{
                        //队列越长，等待时间按比例缩短
                        float slow = 1.f;
                        // A longer queue gives a larger factor on the elapsed time, so frames are
                        // released sooner when they pile up.
                        if(qSize <  3){
                        }else if(qSize < 5) {
                            slow += 0.15f;
                        }else if(qSize < 8) {
                            slow += 0.2f;
                        }else if(qSize < 10){
                            slow += 0.35f;
                        }else if(qSize < 12){
                            slow += 0.5f;
                        }else if(qSize < 15){
                            slow += 0.75f;
                        }else{
                            slow += 1f;
                        }
                        // Example: qSize 4 gives slow 1.15, and 100 ms since the last draw gives
                        // temp 115. A frameIntervalMs of 120 then keeps the frame queued, while
                        // 110 releases it.
                        int temp = (int)(slow * (System.currentTimeMillis() - lastDrawMs));
                        if(frameIntervalMs > temp){
                            return ret;
                        }
                        ret = Temp;
                        frames.removeFirst();
                        drawFrameTs = TimeUtil.convertTimestamp(Temp.header.offset);
                        lastDrawMs  = System.currentTimeMillis();
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    //虚函数实现区
    void addFrame(long times, Record record, boolean isLocked){
        boolean isEmpty = enqueueLatest(times, record);
        StateListener mListener = getListener();
        if(mListener != null){
            mListener.onStateChanged(isEmpty);
        }
    }

    @Override
    Record pollFrame(){
        Record ret = null;
        frameLock.lock();
        try{
           ret = pollData();
        }finally {
            frameLock.unlock();
        }
        StateListener mListener = getListener();
        // frameLock is taken again here, so the check sees the queue as polling left it.
        if(this.isQueueBelowLimit() && mListener != null){
            mListener.onStateChanged(true);//交给监听器处理
        }
        return ret;
    }


    //实现核心接口区
    CoordinateScale getScaleCopy(){
        CoordinateScale ret = null;
        scaleLock.lock();
        try{
           ret = scaleParam.getCopy();
        }finally {
            scaleLock.unlock();
        }
        return ret;
    }

    public Record getData(String id){//外面获取数据
        Record rdata = null;
        String lkey = null;
        if(TextUtils.isEmpty(id)){
            return rdata;
        }
        lkey = this.getLockedKey();
        // A caller whose id differs from the first locked key gets null without touching the
        // queue.
        if(TextUtils.isEmpty(lkey) || id.equals(lkey)) {
            rdata = pollFrame();
        }
        return rdata;
    }

    public long getSessionID() {
        return sessionID;
    }

    public void lock(String id){
        if(TextUtils.isEmpty(id)){
            return;
        }
        keyLock.lock();
        try{
            // Removing first keeps each id once and moves a repeated lock to the front, so the
            // latest lock wins.
            lockedKeys.remove(id);
            lockedKeys.add(0, id);
        }finally {
            keyLock.unlock();
        }
    }

    public void setScaleParam(int sX, int sY, float mScale, float mScaleBase){
        scaleLock.lock();
        try{
            scaleParam.setScaleParam(sX, sY, mScale, mScaleBase);
        }finally {
            scaleLock.unlock();
        }
    }

    public void unlock(String id){
        if(TextUtils.isEmpty(id)){
            return;
        }
        keyLock.lock();
        try{
            // Removing the front key makes the next earlier lock active; an empty list reopens
            // polling to every id.
            lockedKeys.remove(id);
        }finally {
            keyLock.unlock();
        }
    }

    //缓存区实现
    private boolean enqueueLatest(long sessionID, Record buf) {//queue buff 仅保留最新帧
        boolean isEmpty = true;
        frameLock.lock();
        try {
            // All but the last queued frame are dropped only when more than one is queued, so at
            // most two remain after the add. isEmpty stays true when zero or one frame was queued.
            if (this.frames.size() > 1) {
                isEmpty = false;
                int times = this.frames.size() - 1;
                while (times > 0) {
                    --times;
                    Record temp = this.frames.removeFirst();
                    if(temp != null){
                        // Dropped bodies return to the pool. The sessionID parameter shadows the
                        // field, so the key uses the value addFrame passes as times.
                        ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionID, temp.body);
                    }
                }
            }
            this.frames.add(buf);
        }finally {
            frameLock.unlock();
        }
        // The first frame only seeds the arrival clock and starts polling. Later frames also set
        // frameIntervalMs; for example, converted timestamps 1000 then 1040 give 40.
        if(0 == lastArrivalMs && 0 == lastFrameTs){
            lastArrivalMs = System.currentTimeMillis();
            lastFrameTs = TimeUtil.convertTimestamp(buf.header.offset);
            started = true;
        }else{
            frameIntervalMs = (TimeUtil.convertTimestamp(buf.header.offset) - lastFrameTs);
            lastArrivalMs = System.currentTimeMillis();
            lastFrameTs = TimeUtil.convertTimestamp(buf.header.offset);
        }
        return isEmpty;
    }
}
