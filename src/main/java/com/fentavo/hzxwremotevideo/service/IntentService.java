/*
 * Receives callbacks from the com.igexin push SDK. Transmitted message payloads are parsed into a
 * RoomInfoBean and dispatched by its status. Status 0 either shows a toast or opens
 * VideoRoomActivity, status 1 updates a VideoRoomActivity already on top, and other statuses do
 * nothing beyond waking the device. The static meetingID is shared by both handled branches so a
 * meeting id is acted on once. The SDK's client id is stored in XwVideoApp.fcid.
 */
package com.fentavo.hzxwremotevideo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.RoomInfoBean;
import com.fentavo.hzxwremotevideo.ui.activity.VideoRoomActivity;
import com.fentavo.hzxwremotevideo.ui.activity.WelcomeActivity;
import com.fentavo.hzxwremotevideo.utils.ExamineRunUtil;
import com.fentavo.hzxwremotevideo.utils.JsonUitl;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class IntentService extends GTIntentService {
    private int attemptCount = 1;
    private boolean noOverMeet;
    /**
     * Last meeting id acted on. For example, a status 0 push for meeting A opens the room and sets
     * meetingID to A. A repeated push for A, at either status 0 or 1, then fails the equals test
     * and is ignored.
     */
    public static String meetingID = null;
    private Vibrator vibrator;
    private AlertDialog dialog;
    private Handler handler;

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("GTIntentService", "onReceiveMessageData -> " + "MessageData = " + msg);

        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        try {
            // The payload bytes are decoded with the platform default charset before being parsed
            // as JSON.
            String roomInfoBeanStr = new String(payload);
            RoomInfoBean roomInfoBean = (RoomInfoBean) JsonUitl.stringToObject(roomInfoBeanStr, RoomInfoBean.class);

            // A push with an empty status neither wakes the device nor triggers any handling.
            if (!TextUtils.isEmpty(roomInfoBean.getStatus())) {
                // Runs for every non-empty status, including those whose branches below do
                // nothing.
                ExamineRunUtil.wakeUpAndUnlock(getApplication());
                if ("0".equals(roomInfoBean.getStatus())) {
                    // While this flag is false, status 0 pushes are dropped without touching
                    // meetingID.
                    if (WelcomeActivity.isLoadMainActivity) {
                // A null voiceOrvideo or meetId throws here or below and falls into the catch, so
                // that push is dropped.
                if (roomInfoBean.getVoiceOrvideo().equals("3")){
                    // Posting to the main looper puts the toast on the UI thread whatever thread
                    // delivers this callback; this branch neither opens a room nor updates
                    // meetingID.
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("家属进入会见，请及时进入");
                        }
                    });
                }else{
                        // meetingID is updated before the activity starts, so a duplicate push
                        // arriving right after is already filtered.
                        if(!(roomInfoBean.getMeetId()).equals(meetingID)){
                            meetingID = roomInfoBean.getMeetId();
                            VideoRoomActivity.newInstance(this, roomInfoBean, 3);
                        }
                }
                    }

                } else if ("1".equals(roomInfoBean.getStatus())) {
                       // Status 1 is for a VideoRoomActivity on top. Under any other screen the
                       // push is dropped and meetingID stays, so a later push for it still counts.
                       Activity cn = ActivityUtils.getTopActivity();
                       if(!(roomInfoBean.getMeetId()).equals(meetingID) && cn instanceof VideoRoomActivity){
                           meetingID = roomInfoBean.getMeetId();
                        VideoRoomActivity activity =  (VideoRoomActivity)cn;
                        // The top activity receives the whole bean; the cast is guarded by the
                        // instanceof check just above.
                        activity.showLog(roomInfoBean);
                       }
                } else if ("2".equals(roomInfoBean.getStatus())) {
                    // 监控端不处理此条消息
                } else if ("3".equals(roomInfoBean.getStatus())) {


                }
            }
        } catch (Exception e) {
            // Any parse or dispatch failure is only printed, so a malformed push is silently
            // ignored.
            e.printStackTrace();
        }

    }
    private void justShowDialog() {
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[] { 1000, 1000, 2000, 50 }, 0);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {        //8.0新特性
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (dialog.isShowing()){
            Log.e("ss","");
        } else {
            dialog.show();
        }
        handler.removeMessages(0);

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // The client id is kept in a static field on the application class so that other code can
        // read it.
        XwVideoApp.fcid = clientid;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

        if(online){
            Log.e("GTIntentService", "onReceiveOnlineState -> " + "online = " + online);
        }else{
            Log.e("GTIntentService", "onReceiveOnlineState -> " + "online = " + online);
        }
    }

    /**
     * Command results and notification messages are received but not acted on.
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
