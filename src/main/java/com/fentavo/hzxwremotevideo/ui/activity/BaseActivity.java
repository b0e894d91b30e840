/*
 * Base for the app's activities: each registers itself with XwVideoApp's activity stack and as a
 * ConfManager event listener on creation and removes both on finish or destroy. onResume and
 * onPause report foreground state to XwVideoApp. It supplies a single-instance progress dialog, a
 * toast that replaces the previous one, and startActivity shortcuts taking a class. Every
 * IConfEventListener callback is an empty default so subclasses override only the events they
 * need. A static timer, started on the first resume of any subclass, checks every six seconds that
 * PushService is running and reinitializes PushManager when it is not.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.constant.IMsgWhat;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.service.PushService;
import com.fentavo.hzxwremotevideo.utils.CheckServiceStateUtils;
import com.fentavo.hzxwremotevideo.utils.DialogUtils;
import com.igexin.sdk.PushManager;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.conf.inter.IConfEventListener;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.expose.model.SubTitles;
import com.wh2007.fileshare.FileShare;
import com.wh2007.welvotia.mark.MarkStroke;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description: Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements IConfEventListener, IMsgWhat {

    private static final String TAG = "BaseActivity";
    protected ProgressDialog mProDialog;
    /**
     * Counts timer runs only for the log line.
     */
    private int testNumber = 0;
    protected Toast mToast = null;
    /**
     * Static, so one timer serves every activity; the null check in onResume keeps it from being
     * scheduled twice.
     */
    private static Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching popActivity and listener removal happen in finish(), and again in
        // onDestroy() for an activity the system destroys without finish().
        XwVideoApp.getInstance().pushActivity(this);
        ConfManager.getInstance().addConfEventListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XwVideoApp.setIsAppRunningFront(true);
        // The task scheduled here belongs to whichever activity resumed first, and its
        // getApplicationContext calls go through that instance.
        if (timer == null) {
            timer = new Timer();
            // Runs immediately, then every 6000 ms.
            timer.schedule(task, 0, 1000 * 6);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XwVideoApp.setIsAppRunningFront(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering right after super.finish stops conference events from reaching an activity
        // that is closing.
        ConfManager.getInstance().removeConfEventListener(this);
        XwVideoApp.getInstance().popActivity(this);
    }

    protected void showProgressDialog(String text) {
        // Dismisses any earlier dialog first so mProDialog never loses track of a dialog that is
        // still showing.
        hideProgressDialog();
        mProDialog = DialogUtils.getProgressDialog(this, text);
        mProDialog.show();
    }

    protected void hideProgressDialog() {
        if (mProDialog != null && mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts clean.
        mProDialog = null;
    }

    // 获取栈顶Activity名称
    public String getTopActivity() {
        // Asks for at most one running task and returns its top activity's class name; it reads
        // index 0 without checking that the list is non-empty.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        return cn.getClassName();
    }

    public boolean showToast(String msg) {
        // Empty or null text shows nothing and returns false; otherwise the previous toast is
        // cancelled so rapid messages replace rather than queue.
        if (!TextUtils.isEmpty(msg)) {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            if (null != mToast)
                mToast.show();
            return true;
        }
        return false;
    }

    //跳转到某个界面
    public void startActivity(Class clz) {
        startActivity(clz, null);
    }

    //跳转到某个界面 + 参数传递
    public void startActivity(Class clz, Bundle data) {
        Intent intent = new Intent(this, clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null bundle starts the activity with no extras.
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConfManager.getInstance().removeConfEventListener(this);
        XwVideoApp.getInstance().popActivity(this);
    }

    /**
     * Default no-op conference callbacks; subclasses override the ones they handle, and the rest
     * are ignored.
     */
    @Override
    public void onGetSrvTime(long srvTime) {

    }

    @Override
    public void onStopConf(boolean b) {

    }

    @Override
    public void onConnectStart() {

    }

    @Override
    public void onNetworkError(short errCode, short switchType, short withProxy) {

    }

    @Override
    public void onDisConnectStart() {

    }

    @Override
    public void onAuthenticated(short resultCode) {
    }

    @Override
    public void onCameraOpen(short errCode, int cameraID, int cameraType) {

    }

    @Override
    public void onWelvoTiaError(short resultCode) {

    }

    @Override
    public void onSaveWelvoTiaMark(short resultCode, String path) {

    }

    @Override
    public void onFileShareRemoveUpload(short i, long l) {

    }

    @Override
    public void onFileShareRemoveDownload(short i, long l) {

    }

    @Override
    public void onFileShareDownload(short i, long l) {

    }

    @Override
    public void onFileShareDownloadFailed(short i, long l) {

    }

    @Override
    public void onFileShareDownloadFinish(short i, long l) {

    }

    @Override
    public void onFileShareUpload(short i, long l) {

    }

    @Override
    public void onFileShareUploadFailed(short i, long l) {

    }

    @Override
    public void onFileShareUploadFinish(short i, long l) {

    }

    @Override
    public void onUpdateListFileShare(short i, ArrayList<FileShare> arrayList, ArrayList<FileShare> arrayList1) {

    }

    @Override
    public void onTryMakeAScrSharer(short resultCode, long opID, long sharerID, String opName) {

    }

    @Override
    public void onTryCancelScrSharer(short resultCode, long opID, long sharerID) {

    }

    @Override
    public void onDeleteRoom() {

    }

    @Override
    public void onUpdateRoomAdmin(int state, long id) {

    }

    @Override
    public void onModifyLoginPwd(short resultCode) {

    }

    @Override
    public void onUserHasBeenForbidden(short resultCode) {

    }

    @Override
    public void onUpdateNickName(short i, long l, String s) {

    }

    @Override
    public void onUpdateUserStatus(short resultCode, long userID, int field, int value) {

    }

    @Override
    public void onUpdateUserIdentity(short i, long l, int i1, int i2) {

    }

    @Override
    public void onUserHasBeenDeleted(short resultCode, long roomID) {

    }

    @Override
    public void onOperateDataSync(short i, long l, long l1, boolean b) {

    }

    @Override
    public void onGrantTemporaryAdmin(short i, long l, long l1, boolean b) {

    }

    @Override
    public void onTryPlayMediaFile(short resultCode, long opID, long userID, String name) {

    }

    @Override
    public void onTryStopPlayMediaFile(short resultCode, long opID, long userID) {

    }

    @Override
    public void onQueryVideo(short resultCode, long userID, byte index) {

    }

    @Override
    public void onReleaseVideo(short resultCode, long userID, byte index) {

    }

    @Override
    public void onTryMakeASpeaker(short resultCode, long opID, long speakerID) {

    }

    @Override
    public void onTryCancelSpeaker(short resultCode, long opID, long speakerID) {

    }

    @Override
    public void onSysCmdInfo(long l, String s) {

    }

    @Override
    public void onRelayProtocolKickOut(long opID, long dstID, String username) {

    }

    @Override
    public void onRelayProtocolSetVideoInfo(long l, long l1, int i) {

    }

    @Override
    public void onRelayProtocolSetAudioInfo(long l, long l1, int i, int i1) {

    }

    @Override
    public void onRelayProtocolGrantMakeASpeaker(long l) {

    }

    @Override
    public void onRelayProtocolCloseConference(long resultCode) {

    }

    @Override
    public void onRelayProtocolGetAVInfoReq(long l) {

    }

    @Override
    public void onRelayProtocolSetCameraInfo(long l, long l1, byte b, int i, int i1) {

    }

    @Override
    public void onRelayProtocolChatMsgInfo(long l, long l1, boolean b, String s, int i, boolean b1, boolean b2, boolean b3, int i1, String s1) {

    }

    @Override
    public void onRelayProtocolRollCallRequest(long l, long l1, String s, int i, int i1) {

    }

    @Override
    public void onRelayProtocolRollCallEnd(long l) {

    }

    @Override
    public void onRelayProtocolGrantScrSharer(long l, boolean b) {

    }

    @Override
    public void onRelayProtocolRejectScrSharer(long l) {

    }

    @Override
    public void onRelayProtocolRequestScrMark(boolean b) {

    }

    @Override
    public void onRelayProtocolEraseScrMark(long l, int i) {

    }

    @Override
    public void onRelayProtocolOnStopScrMark(long l) {

    }

    @Override
    public void onRelayProtocolOnRemoteMark(long l, MarkStroke mark) {

    }

    @Override
    public void onUpdateAttenderInfo(long userID, AttenderInfo attenderInfo) {

    }

    @Override
    public void onCancelWaiting() {

    }

    @Override
    public void onUserWaiting(int roomID, long userID, String nickname, boolean waiting) {

    }

    @Override
    public void onJoinConfRoom(short resultCode, int roomID, long userID, AttenderInfo attenderInfo) {

    }

    @Override
    public void onLeaveConfRoom(short resultCode, long userID, AttenderInfo attenderInfo) {

    }

    @Override
    public void onGetRoomAttrSimpleList(short resultCode, int pageSize, ArrayList<RoomAttribute> list) {

    }

    @Override
    public void onUpdateRoomAttr(short i, int i1, long l, RoomAttribute roomAttribute) {

    }

    @Override
    public void onRoomNameChange(String s, String s1) {

    }

    @Override
    public void onRoomTypeChange(int i, int i1) {

    }

    @Override
    public void onRoomLockChange(boolean b) {

    }

    @Override
    public void onRoomPwdChange() {

    }

    @Override
    public void onRoomAdminPwdChange() {

    }

    @Override
    public void onRoomMaxAttendersChange(int i, int i1) {

    }

    @Override
    public void onRoomMaxSpeakersChange(int i, int i1) {

    }

    @Override
    public void onRoomBeginTimeChange(long l, long l1) {

    }

    @Override
    public void onRoomEndTimeChange(long l, long l1) {

    }

    @Override
    public void onRoomAuthCodeChange(int i, int i1) {

    }

    @Override
    public void onVideoPrivilegeChange(int i, int i1) {

    }

    @Override
    public void onChatPrivilegeChange(int i, int i1) {

    }

    @Override
    public void onRecordPrivilegeChange(int i, int i1) {

    }

    @Override
    public void onBoardPrivilegeChange(int i, int i1) {

    }

    @Override
    public void onSSharePrivilegeChange(int i, int i1) {

    }

    @Override
    public void onMediaPrivilegeChange(int i, int i1) {

    }

    @Override
    public void onSyncPrivilegeChange(int i, int i1) {

    }

    @Override
    public void onVideoQualityChange(int i, int i1) {

    }

    @Override
    public void onSetSubTitles(short resultCode, SubTitles subTitles) {

    }

    @Override
    public void onCameraAttach(short errCode, int cameraID, int cameraType) {

    }

    @Override
    public void onCameraDetach(short errCode, int cameraID, int cameraType) {

    }

    //计时器
    TimerTask task = new TimerTask() {
        public void run() {
            testNumber++;
            Log.v(TAG, "定时器运行了  ->" + testNumber + "次");
            //推送服务未运行时重新启动
            if (!CheckServiceStateUtils.isServiceRunning("com.fentavo.hzxwremotevideo.service.PushService", getApplicationContext())) {
                Log.v(TAG, "服务开启了  ---->");
                // Stops the push SDK before initializing it again, then re-registers PushService
                // and IntentService with it.
                PushManager.getInstance().stopService(getApplicationContext());
                PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
                PushManager.getInstance().registerPushIntentService(getApplicationContext(), IntentService.class);
            }
        }
    };
}
