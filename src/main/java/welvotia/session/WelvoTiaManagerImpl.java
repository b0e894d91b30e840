package welvotia.session;

import app.device.MsgBuffer;
import app.device.TimeUtil;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.wh2007.include.data.Info;
import com.wh2007.welvotia.inter.IWelvoTiaManager;
import com.wh2007.welvotia.inter.ShareConfig;
import com.wh2007.welvotia.inter.ShareEvents;
import com.wh2007.welvotia.mark.CoordinateScale;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;
import com.wh2007.welvotia.sscore.WelvoTiaCore;

import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class WelvoTiaManagerImpl implements IWelvoTiaManager,ShareEvents {
    private volatile boolean notInitialized=true;
    private WelvoTiaCore recorder=null;
    private ClientSession session=null;
    private ShareConfig callback=null;
    private ReentrantLock sessionLock=new ReentrantLock();
    private ReentrantLock callbackLock=new ReentrantLock();
    private ReentrantLock recorderLock=new ReentrantLock();
    public WelvoTiaManagerImpl(){

    }
    /**
     * unInitial WelvoTia sdk
     */
    @Override
    public void unInitial() {
        notInitialized=true;
        setCallback(null);
        clearSession();
    }

    /**
     * Dispatch info
     *
     * @param type  Info type
     * @param param Info param
     * @param size  Param size
     * @return remark
     */
    @Override
    public int onNotification(int type, byte[] param, int size) {
        int status=0;
        switch (type){
            case 5001:{
                MsgBuffer mbuf = new MsgBuffer(param, size,true);
                mbuf.readInt();
                long testSession=mbuf.readLong();
                ClientSession local=this.getSession();
                if(local!=null&&local.getKey()!=testSession){
                    notifyPeerStatus(local.getSessionId(),local.getKey());
                }
                if(local==null && 0 != testSession) {
                    announceSession(testSession);
                }
            }
            break;
            case 5002:{
                this.dispatchData(param,size);
            }
            break;
            case 45000:
            case 45003:{
                MsgBuffer mbuf = new MsgBuffer(param, size,true);
                long request=mbuf.readLong();
                short value=mbuf.readShort();
                status= 45000==type ? this.handleStatus(request,value) : this.handleAck(request,value);
            }
            break;
            case 45240:
            case 45241:{
                MsgBuffer mbuf = new MsgBuffer(param, size,true);
                long test1=mbuf.readLong();
                long test2=mbuf.readLong();
                status= 45240==type ? this.announceSession(test2) : this.notifyPeerStatus(test1,test2);
            }
            break;
        }
        return status;
    }

    /**
     * continue Send,if Send success
     *
     * @param testSend test send
     * @return SDK remark
     */
    @Override
    public int onSend(short testSend) {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status= WHError.errNotFind;
        else {
            status=0;
            recorder.setDecoderNeeded(true);
        }
        return status;
    }


    /**
     * Start WelvoTia record
     *
     * @param resultCode Activity Result
     * @param intent     Activity intent
     * @return WelvoTia remark
     */
    @Override
    public int onStartScreenRecord(int resultCode, Intent intent) {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else {
            status=0;
            recorder.handleActivityResult(resultCode,intent);
        }
        return status;
    }

    /**
     * Pause WelvoTia capture
     *
     * @return WelvoTia remark
     */
    @Override
    public int pauseWelvoTia() {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else {
            status=0;
            recorder.pauseCapture();

        }
        return status;

    }

    /**
     * Continue WelvoTia capture
     *
     * @return WelvoTia remark
     */
    @Override
    public int continueWelvoTia() {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else {
            status=0;
            recorder.start();
        }
        return status;
    }

    /**
     * Stop WelvoTia capture
     *
     * @return WelvoTia remark
     */
    @Override
    public int stopWelvoTia() {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else{
            status=0;
            recorder.releaseCapture();
        }
        return status;
    }

    /**
     * Set WelvoTia PicQuality
     *
     * @param picQuality WelvoTia PicQuality
     * @return WelvoTia remark
     */
    @Override
    public int pauseWelvoTia(int picQuality) {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else{
            status=0;
            recorder.setQuality(picQuality);
        }
        return status;
    }

    /**
     * Set WelvoTia fps
     *
     * @param fps WelvoTia fps
     * @return WelvoTia remark
     */
    @Override
    public int setWelvoTiaFps(int fps) {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else{
            status=0;
            recorder.setZoom(fps);
        }
        return status;
    }

    /**
     * Set WelvoTia video size
     *
     * @param videoSize WelvoTia video size
     * @return WelvoTia remark
     */
    @Override
    public int setWelvoTiaVideoSize(int videoSize) {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else{
            status=0;
            recorder.setRotation(videoSize);
        }
        return status;
    }

    /**
     * Get WelvoTia SessionId
     *
     * @return WelvoTia Session
     */
    @Override
    public long getWelvoTiaID() {
        ClientSession se=getSession();
        if(null==se) return 0;
        return se.getSessionId();
    }

    /**
     * Get WelvoTia record scale
     *
     * @return WelvoTia record scale
     */
    @Override
    public float getWelvoTiaRecordScale() {
        WelvoTiaCore recorder=this.getRecorder();
        float scale;
        if(null==recorder) scale=1.0f;
        else{
            scale=recorder.getScale();
        }
        return scale;
    }

    /**
     * Get WelvoTia remote scale
     *
     * @return WelvoTia remote scale
     */
    @Override
    public CoordinateScale getWelvoTiaRemoteScale() {
        WelvoTiaCore recorder=this.getRecorder();
        if(null==recorder) return new CoordinateScale();
        else{
            return recorder.getMark();
        }
    }

    /**
     * Get WelvoTia adapter
     *
     * @return WelvoTia WelvoTiaAdapter
     */
    @Override
    public WelvoTiaAdapter getWelvoTiaAdapter() {
        WelvoTiaCore recorder=this.getRecorder();
        WelvoTiaAdapter adapter=null;
        if(null==recorder) adapter=null;
        else{
            adapter=recorder.getAdapter();
        }
        return adapter;
    }

    /**
     * Check WelvoTia status
     *
     * @return WelvoTia remark
     */
    @Override
    public boolean isWelvoTiaPausing() {
        WelvoTiaCore recorder=this.getRecorder();
        boolean rec;
        if(null==recorder) rec=false;
        else{
            rec=recorder.isCapturing();
        }
        return rec;
    }

    /**
     * Check init callback
     *
     * @return WelvoTia remark
     */
    @Override
    public boolean isNotInit() {
        return notInitialized;
    }

    /**
     * Init WelvoTia sdk
     *
     * @param config callback
     * @return WelvoTia remark
     */
    @Override
    public int initial(ShareConfig config) {
        if (config == null)
            throw new NullPointerException("IWelvoTiaCallback can't be null !");
        this.notInitialized=false;
        this.setCallback(config);
        return 0;
    }

    /**
     * save WelvoTia mark
     *
     * @param path PicPath
     * @param name PicName
     * @return WelvoTia remark
     */
    @Override
    public int saveWelvoTiaMark(String path, String name) {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else{
            status=0;
            recorder.saveScreenshot(path,name);
        }
        return status;
    }

    /**
     * Start WelvoTia capture
     *
     * @param activity      Activity
     * @param width         width
     * @param height        height
     * @param maxWidth      max width
     * @param maxHeight     max height
     * @param picQuality    pic quality
     * @return WelvoTia remark
     */
    @Override
    public int startWelvoTia(Activity activity, int width, int height, int maxWidth, int maxHeight, int picQuality) {
        WelvoTiaCore recorder=this.getRecorder();
        int status;
        if(null==recorder) status=WHError.errNotFind;
        else{
            status=0;
            recorder.start(activity,width,height,maxWidth,maxHeight,picQuality);
        }
        return status;
    }

    private int announceSession(long session){
        int status=0;
        // mode 3 keys start the local recorder
        if(TimeUtil.getMode(session)==3)this.createRecorder();
        status=ensureSession(session);
        ShareConfig callback=this.getCallback();
        if(null==callback) status=WHError.errNotFind;
        else {
            byte[] buffer = new byte[256];
            MsgBuffer mbuf = new MsgBuffer(buffer, buffer.length, false);
            mbuf.writeShort((short) 0);
            mbuf.writeLong(callback.getLocalUserId());
            mbuf.writeLong(session);
            callback.sendMessage(45240, mbuf.getPosition(), buffer);
        }
        return status;
    }
    private int handleRequest(long request){
        ClientSession session=this.getSession();
        int status;
        if(TimeUtil.getMode(request)!=3) {
            status=WHError.errIllegalArgument;
        }
        else{
            long key=TimeUtil.makeKey(TimeUtil.getId(request),(byte)3,(byte)0);
            if(session==null||session.getKey()!=request) status=WHError.errNotFind;
            else status=stopSession(key);
        }
        return status;
    }

    private int notifyPeerStatus(long request,long session){
        ShareConfig callback=this.getCallback();
        if(0==this.handleRequest(session)){
            stopRecorder();
            if(null!=callback){
                byte[] buffer=new byte[256];
                MsgBuffer mbuf=new MsgBuffer(buffer,buffer.length,false);
                mbuf.writeShort((short)0);
                mbuf.writeLong(request);
                mbuf.writeLong(session);
                callback.sendMessage(45241,mbuf.getPosition(),buffer);
            }
        }
        return 0;
    }
    private int handleAck(long request,short param) {
        ShareConfig callback = this.getCallback();
        int status;
        if (null == callback) status=WHError.errNotFind;
        else {
            status = 0;
            ClientSession session = this.getSession();
            if(0==param){
                boolean isAlrConnected=callback.getLocalUserId() ==request;
                if(null!=session){
                    long key=session.getKey();
                    if(isAlrConnected||TimeUtil.getId(key)==request)
                        notifyPeerStatus(request,key);
                }
            }
        }
        return status;
    }

    private int handleStatus(long request, short param) {
        ClientSession session=this.getSession();
        int status=0;
        if(null!=session){
            WelvoTiaCore recorder=this.getRecorder();
            switch (param){
                case 3:
                    if(request!=session.getSessionId())
                        session.sendControl((short)0);
                    else{
                        if(recorder!=null)recorder.setActive(true);
                    }
                    break;
            };
        }
        return status;
    }


    private void clearSession(){
        this.sessionLock.lock();
        try{
            session=null;
        }
        finally {
            this.sessionLock.unlock();
        }
    }
    private ClientSession getSession() {
       sessionLock.lock();
        try{
            return session;
        }
        finally {
            sessionLock.unlock();
        }
    }



    private void createRecorder() {
        WelvoTiaCore recorder;
        recorderLock.lock();
        try{
            recorder=this.recorder=new WelvoTiaCore();
        }
        finally {
            recorderLock.unlock();
        }
        recorder.setSink(this);
    }
    private void stopRecorder(){
        WelvoTiaCore recorder;
        recorderLock.lock();
        try{
            recorder=this.recorder;
        }
        finally {
            recorderLock.unlock();
        }
        if(recorder!=null)recorder.reset();
    }
    private int stopSession(long request){
        boolean clear=false;
        int status=0;
        this.sessionLock.lock();
        try{
            if(session!=null&&session.getKey()==request){
                clear=true;
                session=null;
            }
        }
        finally {
            this.sessionLock.unlock();
        }
        if(clear){
            WelvoTiaCore recorder=this.getRecorder();
            if(recorder!=null)recorder.stopSession(request);
        }
        else status=WHError.errNotFind;
        return status;
    }
    private int ensureSession(long session){
        ClientSession sessionTemp=this.getSession();
        int status;
        ShareConfig callback=this.getCallback();
        if (null == callback) status=WHError.errNotFind;
        else if (null !=sessionTemp && sessionTemp.getKey() != session)status= WHError.errAlreadyexists;
        else {
            status=0;
            if(null==sessionTemp) {
                this.sessionLock.lock();
                try{
                    sessionTemp = new ClientSession(callback, TimeUtil.getId(session),TimeUtil.getMode(session),(byte)0x00,this);
                    this.session=sessionTemp;
                }
                finally {
                    this.sessionLock.unlock();
                }
            }
            if (callback.getLocalUserId() != sessionTemp.getSessionId()){
                WelvoTiaCore recorder=this.getRecorder();
                if(recorder!=null)recorder.startSession( session);
            }
        }
        return status;
    }
    private ShareConfig getCallback(){
        this.callbackLock.lock();
        try{
            return this.callback;
        }
        finally {
            this.callbackLock.unlock();
        }
    }
    private void setCallback(ShareConfig config){
        this.callbackLock.lock();
        try{
            this.callback=config;
        }
        finally {
            this.callbackLock.unlock();
        }
    }
    private void dispatchData(byte[] param,int size){
        ClientSession session=this.getSession();
        MsgBuffer mbuf = new MsgBuffer(param, size,true);
        mbuf.readInt();
        long key=mbuf.readLong();
        if (null != session && session.getKey()==key) {
            session.handleIncoming(param,size);
        }
    }
    WelvoTiaCore getRecorder(){
        this.recorderLock.lock();
        try{
            return this.recorder;
        }
        finally {
            this.recorderLock.unlock();
        }
    }

    @Override
    public void onResult(byte[] buffer, byte type, byte[] content, int contentLen, Info info) {
        ShareConfig callback=this.getCallback();
        if(null!=callback){
            byte[] temp=new byte[contentLen+info.length+100];
            MsgBuffer mbuf=new MsgBuffer(temp,temp.length,false);

            long cur=TimeUtil.makeKey(callback.getLocalUserId(),(byte)3,(byte)0);
            mbuf.writeInt(callback.getRoomId());
            mbuf.writeLong(cur);
            mbuf.writeByte(info.category);
            mbuf.writeBool(info.enabled);
            mbuf.writeShort(info.sequence);
            mbuf.writeInt(info.offset);
            if(info.enabled){
                mbuf.writeShort(info.cols);
                mbuf.writeShort(info.rows);
            }
            mbuf.writeByte(type);
            mbuf.writeInt(contentLen);
            if (contentLen > 0) mbuf.writeRaw(content,contentLen);
            mbuf.writeRaw(buffer,info.length);
            callback.onSendData('\u0003', (short)0,(short)5002, temp,mbuf.getPosition(),false);
        }

    }

    @Override
    public void onError(int status) {
        ShareConfig callback=this.getCallback();
        if(null!=callback){
            byte[] temp=new byte[4];
            MsgBuffer mbuf=new MsgBuffer(temp,temp.length,false);
            mbuf.writeInt(status);
            callback.sendMessage(47009,mbuf.getPosition(),temp);
        }

    }

    @Override
    public void onMessage(int status, String contents) {
        ShareConfig callback=this.getCallback();
        if(null!=callback){
            if(TextUtils.isEmpty(contents))contents="/";
            byte[] temp=new byte[4+12+contents.getBytes().length];
            MsgBuffer mbuf=new MsgBuffer(temp,temp.length,false);
            mbuf.writeInt(status);
            mbuf.writeString(contents,false);
            callback.sendMessage(47010,mbuf.getPosition(),temp);
        }
    }
}
