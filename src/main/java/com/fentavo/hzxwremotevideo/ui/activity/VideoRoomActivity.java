/*
 * Drives the ringing screen that comes before a video meeting. It starts either from newInstance,
 * which leaves the room data in static fields, or from a push intent that carries a meetId, which
 * helper.familyIsEnter must confirm before any layout is shown. Types 3 and 4 then poll
 * helper.getFamilyIsEnter every three seconds on a Timer until a flag ends the wait. After a join
 * callback, login authenticates with ConfManager, whose callbacks pass through EXHandler to join
 * the conference room. A join for this user's own ID opens RoomActivity; hang-ups, failures and
 * quits clear IntentService.meetingID and finish.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.GetFamilyIsEnter;
import com.fentavo.hzxwremotevideo.bean.JoinRoomBean;
import com.fentavo.hzxwremotevideo.bean.RoomInfoBean;
import com.fentavo.hzxwremotevideo.constant.ErrorMsg;
import com.fentavo.hzxwremotevideo.navigator.IGuestRoomView;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.network.Param.QuitMeetParam;
import com.fentavo.hzxwremotevideo.present.JoinRoomHelper;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.service.MusicServer;
import com.fentavo.hzxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.hzxwremotevideo.utils.BaseHandler;
import com.fentavo.hzxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.wh2007.base.log.WHLog;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.expose.model.AttenderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.wh2007.include.WHError;

/**
 * 描述：视讯会议房间 mType==1:发起视讯会议 mType==2:加入视讯会议
 *                 mType==3:单击家属发起视讯会议 mType==4:家属加入视讯会议
 */
public class VideoRoomActivity extends BaseActivity implements IGuestRoomView, IPopupInterface {


    private static final String TAG = "VideoRoomActivity";
    /**
     * Latest poll result, stored by onGetFamilyIsSuccess; onCriJoinRoomSuccess reads its tempNo,
     * zfIp and roomId, so a poll reply must have arrived before that callback.
     */
    private GetFamilyIsEnter getFamilyIsEnter;
    /**
     * Filled from the push intent in onCreate; onFamilyIsSuccess copies the non-empty ones into a
     * new RoomInfoBean.
     */
    private String roomId, meetId, showName;
    /**
     * Push status of this launch; onFamilyIsSuccess stores it in the static state, or compares it
     * against state when the meeting is already known.
     */
    private String status;
    @BindView(R.id.start_tv)
    TextView startTv;
    @BindView(R.id.over_tv)
    TextView overTv;
    @BindView(R.id.push_team_tv)
    TextView pushTeamTv;
    private boolean bSlideUp = false;
    // 推流是否开启
    private boolean sPushed = false;
    /**
     * Kept so onFinishActivity and onAgreePremission can dismiss the popup that showPopup opened,
     * then drop it.
     */
    private PopupWindowUtils popupWindowUtils;
    private JoinRoomHelper helper;
    /**
     * Static login details, built by onJoinRoomSuccess or onCriJoinRoomSuccess and read by login,
     * onAuthenticatedHandler and onJoinConfRoomHandler, so one of those callbacks must run before
     * login.
     */
    private static JoinRoomBean joinRoomBean;
    /**
     * Launch type from the class description (1 to 4); onDestroy sets it to -1 when the screen
     * finishes.
     */
    private static int mType;
    private static RoomInfoBean mRoomInfoBean;
    /**
     * Set to the newest instance in onCreate and returned by getActivity.
     */
    private static Activity activity;
    /**
     * mVoiceOrVideo is forwarded to RoomActivity on a successful join; state keeps the push status
     * recorded when a new meeting was accepted in onFamilyIsSuccess.
     */
    private static String mVoiceOrVideo, state;
    private PermissionPageUtils permissionPageUtils;
    @BindView(R.id.welcome_bg)
    FrameLayout welcomeBg;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    /**
     * Counted up by onQuitMeetSuccess and set back to 0 in onDestroy.
     */
    private int isOverMeet = 0;
    private String js, jsIp;
    /**
     * isFailedClick blocks a second hang-up request while one is pending; showLog(String) and
     * onDestroy clear it. isSuccessClick does the same for answering, through getOrStartMeet and
     * getPermission.
     */
    private boolean isFailedClick = false;
    private boolean isSuccessClick = false;
    @BindView(R.id.head_img)
    ImageView headImg;
    @BindView(R.id.name_tv)
    TextView nameTv;
    /**
     * Created lazily by criGetFamilyIsEnter and cancelled and nulled by overTime.
     */
    private Timer timer;
    /**
     * Gates showLog(RoomInfoBean) and the flag 1 branch of the poll handler; set before
     * criJoinRoom in showLog, and cleared by both criJoinRoom callbacks and by onDestroy.
     */
    private boolean isCriJoinRoom = false;
    /**
     * Set when the launch came from a push with a meetId; cleared in onDestroy.
     */
    private boolean isChan = false;
    /**
     * Stays true until onOverRoomSuccess; while it is false the timer task stops the timer instead
     * of polling, and poll replies are ignored.
     */
    public boolean noOverMeet = true;

    /**
     * @param voiceOrVideo video：视讯，voice：语音
     */
    public static void newInstance(Activity activity, RoomInfoBean roomInfoBean, int type, String voiceOrVideo) {
        // The room data goes through static fields, not intent extras, so onCreate and initView
        // read whatever the last newInstance call stored. onDestroy clears it when the screen
        // finishes, so a second launch must call newInstance again.
        Intent intent = new Intent(activity, VideoRoomActivity.class);
        mRoomInfoBean = roomInfoBean;
        mVoiceOrVideo = voiceOrVideo;
        mType = type;
        activity.startActivity(intent);
    }

    /**
     * Same static hand-off as the Activity variant, but the voice or video mode comes from the
     * bean. FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to start an
     * activity into.
     */
    public static void newInstance(Service service, RoomInfoBean roomInfoBean, int type) {
        Intent intent = new Intent(service, VideoRoomActivity.class);
        mRoomInfoBean = roomInfoBean;
        mVoiceOrVideo = mRoomInfoBean.getVoiceOrvideo();
        mType = type;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    /**
     * Receives the SDK callbacks that onAuthenticated and onJoinConfRoom repackage, so the handler
     * methods run through exHandler instead of on the callback's own thread; it is quit in
     * onDestroy.
     */
    EXHandler exHandler = new EXHandler(this);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar, only on KitKat and later where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        permissionPageUtils = new PermissionPageUtils(this);
        Window _window = getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        // Lets the call screen turn the display on, show over the lock screen, dismiss the
        // keyguard and keep the screen on while it rings.
        params.flags =
                (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        _window.setAttributes(params);
        WelcomeActivity.isLoadMainActivity = true;
        helper = new JoinRoomHelper(this);
        // Stored so getActivity can reach this instance from outside.
        activity = this;
        Intent mIntent = getIntent();
        /**
         * 视频接通发送过来的数据，到房间信息
         */
        roomId = mIntent.getStringExtra("roomId");
        meetId = mIntent.getStringExtra("meetId");
        showName = mIntent.getStringExtra("showName");
        //推送过来的警务通code
        js = mIntent.getStringExtra("tempNo");
        //推送过来的警务通服务器ip addr
        jsIp = mIntent.getStringExtra("serviceIp");
        //推送过来的状态
        status = mIntent.getStringExtra("status");

        // A non-empty meetId marks a launch from a push. No layout is set on this path;
        // onFamilyIsSuccess sets it only after the server confirms the meeting.
        if (!StringUtils.isEmpty(meetId)) {
            mVoiceOrVideo = mIntent.getStringExtra("voiceOrvideo");
            isChan = true;
            // isReceiveData is static, so a second push that arrives while a first push-launched
            // instance is alive just toasts "already handled", stops the ringing and closes
            // itself.
            if (isReceiveData) {
                ToastUtils.showShort("会见已处理！");
                stopMusic();
                finish();
            } else {
                isReceiveData = true;
                // Marks this instance as the one that must clear the static flag in onDestroy, so
                // destroying a rejected duplicate leaves the flag set.
                ownsReceiveData = true;
                helper.familyIsEnter(meetId);
            }

        } else {
            //不是点击推送过来的服务，就是打开app
            if (!TextUtils.isEmpty(IntentService.meetingID) || mType==4){
                setContentView(R.layout.activity_videoroom);
                ButterKnife.bind(this);
                welcomeBg.setVisibility(View.GONE);
                startMusic();
                initView();
            }

        }

    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Types 3 and 4 read mRoomInfoBean.getShowName, so newInstance or onFamilyIsSuccess must
        // have set the bean first; both of those types start the three-second poll.
        if (mType == 1) {
            //警务通信
            createRoom();
            startTv.setVisibility(View.GONE);
        } else if (mType == 2) {
            startTv.setVisibility(View.VISIBLE);
        } else if (mType == 3) {
            startTv.setVisibility(View.VISIBLE);
            nameTv.setText(mRoomInfoBean.getShowName());
            criGetFamilyIsEnter();
        } else if (mType == 4) {
            //接受家属过来的视频服务
            startTv.setVisibility(View.GONE);
            nameTv.setText(mRoomInfoBean.getShowName());
            criGetFamilyIsEnter();
        }
    }


    /**
     * 检查权限
     */
    protected boolean checkPermission() {
        // On API 23 and later, collects each of the five permissions that is not yet granted and
        // asks for them with request code 100, returning false. It returns true below API 23, or
        // when nothing is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]),
                        100);
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first call until isCriJoinRoom is cleared sends criJoinRoom. It uses the meetId of
     * the current mRoomInfoBean and only then replaces that bean with the argument.
     */
    public void showLog(RoomInfoBean roomInfoBean) {
        if (!isCriJoinRoom) {
            isCriJoinRoom = true;
            helper.criJoinRoom(mRoomInfoBean.getMeetId());
            mRoomInfoBean = roomInfoBean;
        }
    }

    /**
     * 每隔3秒发送请求，直到服务器告知监测完毕，或对方已接听；
     */
    private void criGetFamilyIsEnter() {
        // Delay 0 and period 3000, so the first tick runs at once and later ones run every three
        // seconds on the Timer's own background thread.
        if (timer == null) {
            timer = new Timer();
        }
        Log.e("Test+state", "start timer");
        timer.schedule(task, 0, 3000);
    }


    /**
     * isGetFamily allows only one request at a time. It is cleared before each request and set
     * again only by a reply (flag 0 or 2, or a failure). For example, a reply that takes 5 s
     * causes the tick at 3 s to send nothing, and the tick at 6 s to send the next request.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Log.e("Test+state", "enter tast");
            if (noOverMeet) {
                Log.e("Test+state", "noOverMeet=true");
                if (isGetFamily) {
                    Log.e("Test+state", "isGetFamily=true");
                    isGetFamily = false;
                    Log.e("Test+getMeetId=",mRoomInfoBean.getMeetId());
                    helper.getFamilyIsEnter(mRoomInfoBean.getMeetId());
                }
            } else {
                // Once noOverMeet is false, the next tick cancels this task and the timer itself.
                overTime();
            }

        }
    };


    /**
     * 加入房间
     */
    private void joinRoom() {
    }

    /**
     * 创建房间
     */
    public void createRoom() {
        // Stays -1 if reading the room ID throws, and -1 then fails the range check below.
        int roomId = -1;
        try {
            roomId = mRoomInfoBean.getRoomId();
        } catch (Exception e) {

        }
        // Valid room IDs run from 1 to 10000000 inclusive. For example, 0 or 10000001 only shows
        // the toast.
        if (roomId < 1 || roomId > 10000000) {
            ToastUtils.showShort("请输正确的入房间号(1~10000000)");
        }
    }

    /**
     * 进入房间回调
     */
    @Override
    public void onEnterRoom() {
        ToastUtils.showShort("加入房间成功");
        startTv.setVisibility(View.GONE);
    }

    /**
     * 进入房间失败回调
     */
    @Override
    public void onEnterRoomFailed(String module, int errCode, String errMsg) {
        ToastUtils.showShort("加入房间失败：" + errCode + "::::" + errMsg);
    }

    /**
     * 退出房间成功回调
     */
    @Override
    public void onQuitRoomSuccess() {
        ToastUtils.showShort("退出房间成功");
    }

    /**
     * 退出房间失败回调
     */
    @Override
    public void onQuitRoomFailed(int errCode, String errMsg) {
        ToastUtils.showShort("退出房间失败：" + errCode + "::::" + errMsg);
    }

    /**
     * 退出预约会议室成功回调
     */
    @Override
    public void onQuitMeetSuccess(String msg) {
        // Clearing meetingID means a later plain launch of this screen (not type 4) will not set
        // up the ringing layout.
        isOverMeet++;
        IntentService.meetingID = null;
        finish();
    }

    /**
     * 退出预约会议室失败回调
     */
    @Override
    public void onQuitMeetFailed(String errMsg) {
        ToastUtils.showShort(errMsg);
    }

    /**
     * 服务端推流成功回调
     */
    @Override
    public void onPushSuccess() {
    }

    /**
     * 服务端推流失败回调
     */
    @Override
    public void onPushFailed() {

    }

    /**
     * 服务端停止推流成功回调
     */
    @Override
    public void onQuitPushSuccess() {
    }

    /**
     * 服务端停止推流失败回调
     */
    @Override
    public void onQuitPushFailed() {
    }

    @Override
    public void onOverRoomSuccess(String result) {
        // Stops the poll loop before showLog(String) toasts, clears the meeting ID and finishes.
        // The failure callback below ends the same way but leaves noOverMeet true.
        noOverMeet = false;
        showLog(result);
        overTime();
    }

    @Override
    public void onOverRoomFailed(String text) {
        showLog(text);
    }

    @Override
    public void onJoinRoomSuccess(String text) {
        // Builds the SDK login details from the bean this screen was launched or rebuilt with,
        // including the meet ID that RoomActivity later receives.
        joinRoomBean = new JoinRoomBean();
        joinRoomBean.setUsername(mRoomInfoBean.getTempNo());
        joinRoomBean.setAddr(mRoomInfoBean.getServiceIp());
        joinRoomBean.setRoomID(String.valueOf(mRoomInfoBean.getRoomId()));
        joinRoomBean.setMeetInfoId(mRoomInfoBean.getMeetId());

        progressContainer.setVisibility(View.VISIBLE);
        // The spinner shows at once, and login runs three seconds later on the main-thread
        // Handler. The spinner is hidden again only on an authentication or room-ID error; a
        // successful join finishes the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, 3000);
    }

    @Override
    public void onJoinRoomFailed(String text) {
        ToastUtils.showShort("服务器异常，会见失败");
        IntentService.meetingID = null;
        finish();
    }

    /**
     * MusicServer plays the ringing; onDestroy always stops it, whichever way the screen ends.
     */
    private void startMusic() {
        Intent mIntent = new Intent(this, MusicServer.class);
        startService(mIntent);
    }

    private void stopMusic() {
        Intent mIntent = new Intent(this, MusicServer.class);
        stopService(mIntent);
    }

    @Override
    public void onCriJoinRoomSuccess(String text) {
        // Takes the login details from the latest poll result instead of mRoomInfoBean, and sets
        // no meet info ID.
        isCriJoinRoom = false;
        joinRoomBean = new JoinRoomBean();
        joinRoomBean.setUsername(getFamilyIsEnter.getTempNo());
        joinRoomBean.setAddr(getFamilyIsEnter.getZfIp());
        joinRoomBean.setRoomID(String.valueOf(getFamilyIsEnter.getRoomId()));
        progressContainer.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, 3000);
    }

    @Override
    public void onCriJoinRoomFailed(String text) {
        isCriJoinRoom = false;
        ToastUtils.showShort("服务器异常，会见失败");
        IntentService.meetingID = null;
        finish();
    }

    /**
     * Static, so it outlives this instance. Only this class can change it, and it is set back to
     * false when the instance that set it is destroyed, so while that instance lives a later push
     * that carries a meetId just toasts, stops the ringing and closes.
     */
    private static boolean isReceiveData = false;
    /**
     * True only on the instance that set isReceiveData, so only that instance resets it.
     */
    private boolean ownsReceiveData = false;

    @Override
    public void onFamilyIsSuccess(String text) {
        // Reply "0" accepts the call, and "1" only toasts that it is already answered. Any other
        // reply does nothing and leaves this screen without a layout.
        if ("0".equals(text)) {
            ToastUtils.showShort("接听电话成功！");
            // A meetId that differs from the pending one is a new meeting. For example, with
            // meetingID null and meetId "m1", it stores "m1", builds the bean from the push
            // extras, switches to type 3, starts ringing and begins polling.
            if (!meetId.equals(IntentService.meetingID)) {
                mRoomInfoBean = new RoomInfoBean();
                //为type=3，房间信息是接电话生成
                if (!TextUtils.isEmpty(roomId)) {
                    mRoomInfoBean.setRoomId(Integer.valueOf(roomId));
                }
                if (!TextUtils.isEmpty(meetId)) {
                    IntentService.meetingID = meetId;
                    mRoomInfoBean.setMeetId(meetId);
                }
                if (!TextUtils.isEmpty(js)) {
                    mRoomInfoBean.setTempNo(js);
                }
                if (!TextUtils.isEmpty(jsIp)) {
                    mRoomInfoBean.setServiceIp(jsIp);
                }

                if (!TextUtils.isEmpty(showName)) {
                    mRoomInfoBean.setShowName(showName);
                }
                if (!TextUtils.isEmpty(status)) {
                    state = status;
                    mRoomInfoBean.setStatus(status);
                }
                //接听成功为videoType=3
                mType = 3;
                startMusic();
                setContentView(R.layout.activity_videoroom);
                ButterKnife.bind(this);
                welcomeBg.setVisibility(View.GONE);
                initView();
            } else {
                // Same meeting again: only a status different from the one stored on first
                // acceptance is treated as the other side hanging up, which stops the ringing.
                if (!state.equals(status)) {
                    ToastUtils.showShort("罪犯挂断电话，会见失败！");
                    stopMusic();
                }

            }
        } else if ("1".equals(text)) {
            ToastUtils.showShort("已接听");
        }
    }

    @Override
    public void onFamilyIsFailed(String text) {
        ToastUtils.showShort(text);
        IntentService.meetingID = null;
        finish();
    }

    /**
     * Last flag from a poll reply; -1 before the first reply.
     */
    private int flag = -1;
    /**
     * Gate that the timer task reads and clears before each poll request. It starts true so the
     * first tick sends a request.
     */
    private boolean isGetFamily = true;

    @Override
    public void onGetFamilyIsSuccess(GetFamilyIsEnter text) {
        Log.e("Test+IsSuccess=", "IsSuccess");
        // Flags 0 and 2 reopen the gate, so polling goes on. Flag 1 ends polling: type 4 also
        // stops the ringing and requests criJoinRoom. Flags 5, 8 and 9 end the wait with a message
        // for the type and finish. Any other flag leaves the gate closed, so later ticks send no
        // request.
        if (noOverMeet) {
            getFamilyIsEnter = text;
            flag = getFamilyIsEnter.getFlag();
            if (flag == 0) {
                isGetFamily = true;
            } else if (flag == 2) {
                isGetFamily = true;
            } else if (flag == 1) {
                //已接听/或正在接听
                if (!isCriJoinRoom) {
                    if (mType == 3) {
                        Log.e("VideoRoomActivity", "家属这块不做考虑！");
                        isGetFamily = false;
                        overTime();
                    } else if (mType == 4) {
                        isGetFamily = false;
                        stopMusic();
                        helper.criJoinRoom(mRoomInfoBean.getMeetId());
                        overTime();
                    }
                }
            } else if (flag == 5 || flag == 8 || flag == 9) {
                Log.e("Test+flag=", "" + flag);
                if (noOverMeet) {
                    isGetFamily = false;
                    if (mType == 3) {
                        ToastUtils.showShort("电话未接听，会见失败！");
                    } else if (mType == 4) {
                        ToastUtils.showShort("对方暂时无人接听，会见失败！");
                    }
                    overTime();
                    IntentService.meetingID = null;
                    finish();
                }
            }
        }
    }

    /**
     * 关闭tast,timer
     */
    private synchronized void overTime() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onGetFamilyIsFailed(String text) {
        // Reopens the gate so the next tick, at most three seconds later, retries the request.
        isGetFamily = true;
    }

    @Override
    public void onOverSuccess(String text) {
        ToastUtils.showShort(text);
        IntentService.meetingID = null;
        finish();
    }

    @Override
    public void onOverFailed(String text) {
    }

    /**
     * Shared ending for the over-room callbacks: it lets a new hang-up be attempted, shows the
     * server text, clears the pending meeting and closes the screen.
     */
    private void showLog(String text) {
        isFailedClick = false;
        ToastUtils.showShort(text);
        IntentService.meetingID = null;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the poll first so no tick runs against a destroyed screen, then quits the handler
        // and resets the per-instance guards.
        super.onDestroy();
        overTime();
        Log.e("Test+state", "onDestroy");
        exHandler.quit();
        isGetFamily = true;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isFailedClick = false;
        isCriJoinRoom = false;
        // Resets the static launch state, unless the screen is only being recreated. mType -1
        // matches no branch in initView or onClick.
        if (isFinishing()) {
            mRoomInfoBean = null;
            mVoiceOrVideo = null;
            mType = -1;
        }
        // stopService on a service that is not running does nothing, so this is called without
        // checking.
        stopMusic();
        isChan = false;
        if (ownsReceiveData) {
            ownsReceiveData = false;
            isReceiveData = false;
        }
        if (isOverMeet != 0) {
            isOverMeet = 0;
        }
    }

    /**
     * Hang-up for types 1 and 2 calls quitMeet with endFlag 1 or 2, ending in onQuitMeetSuccess.
     * Types 3 and 4 call criOverRoom with 0 or 1, guarded by isFailedClick. The push button only
     * swaps its label and the sPushed flag.
     */
    @OnClick({R.id.push_team_tv, R.id.over_tv, R.id.start_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_tv:
                getOrStartMeet();
                break;
            case R.id.over_tv:
                QuitMeetParam quitMeetParam = new QuitMeetParam();
                quitMeetParam.setId(mRoomInfoBean.getMeetId());
                if (mType == 1) {
                    quitMeetParam.setEndFlag(1);
                    //预约警务通信服务
                    helper.quitMeet(quitMeetParam);
                } else if (mType == 2) {
                    quitMeetParam.setEndFlag(2);
                    //临时警务通信
                    helper.quitMeet(quitMeetParam);
                } else if (mType == 3) {
                    if (isFailedClick) {
                        ToastUtils.showShort("挂断中，请稍候！");
                    } else {
                        isFailedClick = true;
                        stopMusic();
                        helper.criOverRoom(mRoomInfoBean.getMeetId(), 0);
                    }
                } else if (mType == 4) {
                    if (isFailedClick) {
                        ToastUtils.showShort("挂断中，请稍候！");
                    } else {
                        isFailedClick = true;
                        stopMusic();
                        helper.criOverRoom(mRoomInfoBean.getMeetId(), 1);
                    }

                }
                break;
            case R.id.push_team_tv:

                if (!sPushed) {
                    pushTeamTv.setText("关闭推流");
                    sPushed = true;
                } else {
                    pushTeamTv.setText("开启推流");
                    sPushed = false;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result from the overlay settings screen. It goes on to the runtime
        // permissions only if overlay permission is now granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.showShort("请去设置中打开应用悬浮窗权限");
            } else {
                getPermission();
            }
        }
    }

    /**
     * 创建或进入会议
     */
    private void getOrStartMeet() {
        // On API 23 and later, the overlay permission comes first, then the runtime permissions
        // through getPermission. Below API 23 the type branch runs at once. For type 3, the first
        // tap stops the ringing and calls famJoinRoom, and any later tap only toasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否具有悬浮窗权限
            if (!Settings.canDrawOverlays(this)) {
                try {
                    // Opens this app's own overlay settings page with request code 10. If no
                    // activity can take that intent, it falls back to the general settings screen.
                    Intent mIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(mIntent, 10);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShort("请去设置中打开应用悬浮窗权限");
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            } else {
                getPermission();
            }
        } else {
            if (mType == 2) {
                joinRoom();
            } else if (mType == 3) {
                if (isSuccessClick) {
                    ToastUtils.showShort("接通中，请稍候！");
                } else {
                    isSuccessClick = true;
                    stopMusic();
                    helper.famJoinRoom(mRoomInfoBean.getMeetId());
                }
            }
        }
    }

    /**
     * 获取权限
     */
    private void getPermission() {
        // isAll is true only when every requested permission was granted. A partial grant does
        // nothing, and a denial shows the popup.
        XXPermissions.with(this)
                .permission(AuthorizationUtils.AudioPermissions
                        , AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            if (mType == 2) {
                                joinRoom();
                            } else if (mType == 3) {
                                if (isSuccessClick) {
                                    ToastUtils.showShort("接通中，请稍候！");
                                } else {
                                    isSuccessClick = true;
                                    stopMusic();
                                    helper.famJoinRoom(mRoomInfoBean.getMeetId());
                                }
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        showPopup();
                    }
                });

    }

    /**
     * 提示框
     */
    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        // 84 is the popup type that onAgreePremission checks before it opens the permission page.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_camera, 84);
    }


    /**
     * Needs joinRoomBean from a join callback. The result arrives later through onAuthenticated,
     * not as a return value. It also registers the user name for the SDK's log collection.
     */
    public void login() {
        //SDK登录，参数依次为用户名、密码、服务器地址、端口
        ConfManager.getInstance().authenticate(joinRoomBean.getUsername(), "PASSWORD_PLACEHOLDER", joinRoomBean.getAddr(), 6501);
        WHLog.collectInfo(joinRoomBean.getUsername(), "https://log-collector.example");
    }


    @Override
    public void onFinishActivity(int type) {
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    @Override
    public void onAgreePremission(int type) {
        // Only the popup with type 84 dismisses itself and opens the app's permission page.
        if (84 == type) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }

    /**
     * Message 1 carries the authentication result and message 4 the room-join result. Their bundle
     * keys must match those written in onAuthenticated and onJoinConfRoom. Messages without data,
     * and any other what value, are ignored.
     */
    class EXHandler extends BaseHandler<VideoRoomActivity> {

        EXHandler(VideoRoomActivity holder) {
            super(holder);
        }

        @Override
        protected void handleMessage(VideoRoomActivity holder, Message msg, Bundle data) {
            switch (msg.what) {
                case 1:
                    if (data != null) {
                        holder.onAuthenticatedHandler(data.getShort("resultCode"));
                    }
                    break;

                case 4:
                    if (data != null) {
                        short resultCode = data.getShort("resultCode");
                        int roomID = data.getInt("roomID");
                        long userID = data.getLong("userID");
                        AttenderInfo info = (AttenderInfo) data.getSerializable("info");
                        holder.onJoinConfRoomHandler(resultCode, roomID, userID, info);
                    }
                    break;
            }
        }

        @Override
        protected void beforeQuitLooper(VideoRoomActivity holder) {
        }
    }

    /**
     * Static join state. mIsFirstJoin lets the first room-password error pass silently and reports
     * the second. onAuthenticatedHandler sets both flags when it starts a join.
     */
    static boolean mIsJoining = false, mIsFirstJoin = true;

    /**
     * The superclass runs first, then the result is bundled and queued as message 1 so
     * onAuthenticatedHandler runs through exHandler.
     */
    @Override
    public void onAuthenticated(short resultCode) {
        super.onAuthenticated(resultCode);
        Bundle data = exHandler.obtainBundle();
        data.putShort("resultCode", resultCode);
        sendMessage(1, data);
    }

    @Override
    public void onJoinConfRoom(short resultCode, int roomID, long userID, AttenderInfo info) {
        // Packs all four values under the keys that handleMessage reads back, and queues them as
        // message 4.
        super.onJoinConfRoom(resultCode, roomID, userID, info);
        Bundle data = exHandler.obtainBundle();
        data.putShort("resultCode", resultCode);
        data.putInt("roomID", roomID);
        data.putLong("userID", userID);
        data.putSerializable("info", info);
        sendMessage(4, data);
    }

    /**
     * Takes its Message from exHandler and attaches the bundle only when one is given.
     */
    private void sendMessage(int what, Bundle data) {
        Message msg = exHandler.obtainMessage();
        msg.what = what;
        if (data != null) {
            msg.setData(data);
        }
        exHandler.sendMessage(msg);
    }

    /**
     * 认证回调
     */
    public void onAuthenticatedHandler(short resultCode) {
        // A result of 0 means authenticated. The stored room ID string must parse as an integer:
        // for example, "123" joins room 123, while "abc" shows the error toast, hides the spinner
        // and stops.
        if (resultCode == 0) {
            int roomID;
            try {
                roomID = Integer.valueOf(joinRoomBean.getRoomID());
            } catch (Exception e) {
                ToastUtils.showShort("房间信息获取失败，请联系管理员！");
                progressContainer.setVisibility(View.GONE);
                return;
            }
            ConfManager.getInstance().joinRoom(roomID, "PASSWORD_PLACEHOLDER");
            mIsFirstJoin = true;
            mIsJoining = true;
        } else {
            // Any other code is shown through ErrorMsg and hides the spinner.
            ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 进入房间回调的代码
     */
    public void onJoinConfRoomHandler(short resultCode, int roomID, long userID, AttenderInfo info) {
        // On a password error, the first occurrence only clears mIsFirstJoin and the second toasts
        // and sets it again, so errors alternate between silent and shown. A locked room is
        // ignored.
        switch (resultCode) {
            case WHError.errRoomPwdError:
                if (mIsFirstJoin) {
                    mIsFirstJoin = false;
                } else {
                    mIsFirstJoin = true;
                    ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
                }
                break;
            case WHError.errRoomLocked:
                break;
            case 0:
                // Join events can carry other users' IDs. Only this client's own ID opens
                // RoomActivity, with end time 0 and type "2", and closes this screen.
                if (userID == ConfManager.getInstance().getID()) {
                    Bundle data = new Bundle();
                    //会议ID
                    data.putString("meetInfoId", joinRoomBean.getMeetInfoId());
                    //结束时间戳
                    data.putLong("endTimelong", 0);
                    data.putString("voiceOrVideo", mVoiceOrVideo);
                    data.putString("type", "2");
                    startActivity(RoomActivity.class, data);
                    finish();
                }
                break;
            default:
                ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
                break;
        }
    }

    /**
     * Returns the instance stored by the latest onCreate.
     */
    public static Activity getActivity() {
        return activity;
    }
}
