/*
 * Shows the next scheduled video meeting for the user held in the static mCriminalInfoBean, counts
 * down to its start, and joins the conference room once the countdown has ended and the receive
 * button is pressed. onResume and the refresh button fetch meeting info with type 0, which fills
 * the labels, builds joinRoomBean and restarts the countdown. The receive button fetches again
 * with type 1, and if isStart is set it calls loginAndJoin three seconds later. Conference
 * callbacks copy their arguments into Bundles and post them to exHandler, which calls
 * onAuthenticatedHandler (what 1), and that calls joinRoom, or onJoinConfRoomHandler (what 4),
 * which opens RoomActivity. onCreate also asks for the overlay permission and checks the server
 * for a newer APK on a background thread.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.bean.JoinRoomBean;
import com.fentavo.hzxwremotevideo.bean.MeetingBean;
import com.fentavo.hzxwremotevideo.constant.ErrorMsg;
import com.fentavo.hzxwremotevideo.model.CriVideoRoomViewModel;
import com.fentavo.hzxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.hzxwremotevideo.utils.APKVersionCodeUtils;
import com.fentavo.hzxwremotevideo.utils.BaseHandler;
import com.fentavo.hzxwremotevideo.utils.DateUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wh2007.base.log.WHLog;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.expose.model.AttenderInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import com.wh2007.include.WHError;

/**
 * The view model reports meeting lookups back through getInfoSueecss and getInfoFailed, the
 * methods of ICriVideoRoomInterface.
 */
public class CriVideoRoomActivity extends BaseActivity implements ICriVideoRoomInterface {
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.cri_name_tv)
    TextView criNameTv;
    @BindView(R.id.apply_time_tv)
    TextView applyTimeTv;
    @BindView(R.id.cri_id_tv)
    TextView criIdTv;
    @BindView(R.id.start_time_tv)
    TextView startTimeTv;
    @BindView(R.id.family_name_tv)
    TextView familyNameTv;
    @BindView(R.id.over_time_tv)
    TextView overTimeTv;
    @BindView(R.id.receive_btn)
    TextView receiveBtn;
    @BindView(R.id.title_content)
    TextView titleContent;
    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.remind_tv)
    TextView remindTv;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.meeting_btn)
    TextView meetingBtn;

    /**
     * Set to true only by the countdown's onFinish; until then the join branch only shows a toast.
     * Nothing here sets it back to false.
     */
    private boolean isStart = false;
    private CriVideoRoomViewModel mViewModel;
    /**
     * Static so that newInstance can hand the bean over before the activity exists; it outlives
     * this instance and is read by onResume and onClick.
     */
    private static CriminalInfoBean mCriminalInfoBean;
    /**
     * Static and shared by every instance; getInfoSueecss reads it to choose a branch, and the -1
     * set in onDestroy makes it ignore late replies.
     */
    private static int type=-1; //0：刷新   1：进入会议

    /**
     * Milliseconds left before the meeting starts: getTimelong() in seconds times 1000, so 90
     * gives 90000, then lowered by 1000 on each tick.
     */
    private long timeStemp;
    private CountDownTimer countDownTimer; //会见开始前的倒计时

    //apk更新相关
    private String apkName;//apk名
    /**
     * Written by the update thread before it posts message 1, and read on the main thread when
     * handler runs that message.
     */
    private String apkUrl;//apk下载地址
    /**
     * The bean goes into a static field, not into the Intent, so a later call replaces it for any
     * live instance too.
     */
    public static void newInstance(Activity activity, CriminalInfoBean criminalInfoBean){
        Intent intent = new Intent(activity,CriVideoRoomActivity.class);
        mCriminalInfoBean = criminalInfoBean;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //通知状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_crivideorooms);
        // Binding must come after setContentView so the views exist, and before the setup below
        // that uses them.
        ButterKnife.bind(this);
        // This is the prisoner terminal's home: its rooms take the first camera and send no face photo.
        XwVideoApp.userType = "zuifan";

        // Hides newBtn and shows the refresh and meeting buttons; text sizes come from dimension
        // resources applied in raw pixels.
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.VISIBLE);
        back.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x10));
        back.setText("退出");
        refreshBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x10));
        titleTv.setText("视频会见");
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x16));
        meetingBtn.setVisibility(View.VISIBLE);
        meetingBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x10));

        // Created here and in onResume only when null, so each instance keeps a single view model.
        if(mViewModel==null){
            mViewModel = new CriVideoRoomViewModel(this);
        }
        requestSettingCanDrawOverlays();//检查是否开启悬浮窗权限
        checkUpdate();//检查更新

        //日志统计地址
        WHLog.uploadLog("https://log.example");
    }

    /**
     * Built during field initialization on the UI thread, so it runs on the main looper; message 1
     * from checkUpdate shows the update dialog with apkUrl and apkName.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //需要更新
                    APKVersionCodeUtils updateManager = new APKVersionCodeUtils(CriVideoRoomActivity.this,apkUrl,apkName);
                    updateManager.showNoticeDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取更新的apk地址
     */
    private void checkUpdate(){
        final String versionUrl = CommonNetWorkConfig.COMMON_IP+"/remote/crudeupdate/heVersion.json";
        // The HTTP fetch may not run on the main thread, so it runs in a new Thread and reports
        // back only through handler.
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader in = null;
                try{
                    URL url = new URL(versionUrl);
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestProperty("Content-Type", "text/xml");
                    InputStream inputStream = conn.getInputStream();
                    in = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    // Lines are joined without separators, which the JSON parser accepts.
                    while((line = in.readLine())!=null){
                        sb.append(line);
                    }
                    String versionJson = new String(sb);
                    in.close();
                    JsonElement jsonElement = new JsonParser().parse(versionJson);
                    // When the response is not a JSON object the code stays 0, which can never
                    // exceed the installed versionCode, so no update is offered.
                    int serverVersionCode = 0;
                    if (jsonElement.isJsonObject()) {
                        serverVersionCode = jsonElement.getAsJsonObject().get("versionCode").getAsInt();
                        apkName = jsonElement.getAsJsonObject().get("apkName").getAsString();
                    }
                    // The APK is fetched from the same update directory as the version file, under
                    // the name the server gave.
                    apkUrl = CommonNetWorkConfig.COMMON_IP+"/remote/crudeupdate/"+apkName;
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    int versionCode = pi.versionCode;

                    // Only a strictly higher server code posts the message: server 12 against
                    // installed 11 shows the dialog, 11 against 11 does not.
                    if(serverVersionCode>versionCode){
                        handler.sendEmptyMessage(1);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    // Closes the reader even when an exception hit before the close in the try
                    // block; an IOException here is ignored.
                    if(in!=null){
                        try{
                            in.close();
                        }catch(IOException ignored){
                        }
                    }
                    if(conn!=null){
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    // 检查悬浮窗权限
    @TargetApi(Build.VERSION_CODES.M)
    private void requestSettingCanDrawOverlays() {
        // Overlay windows need the user's grant only from Android 6.0 on, so older devices are not
        // asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                try {
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // Request code 10 is the one onActivityResult checks for.
                    startActivityForResult(intent, 10);

                } catch (ActivityNotFoundException e) {
                    // On devices without the overlay permission screen, falls back to the general
                    // settings screen with a hint.
                    showToast("请去设置中打开应用悬浮窗权限");
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the code asks Settings directly whether the permission is now
        // granted.
        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    ToastUtils.showShort("悬浮窗开启失败，请手动到设置界面设置！");
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mViewModel==null){
            mViewModel = new CriVideoRoomViewModel(this);
        }
        // The bean comes through newInstance only, so a screen the system restores has none.
        if (mCriminalInfoBean == null) {
            ToastUtils.showShort("数据获取错误，请重新登录！");
            finish();
            return;
        }
        // Each return to the foreground triggers a refresh, so the details and the countdown are
        // rebuilt from fresh data.
        type=0;
        mViewModel.getMeetingInfo(null,2, mCriminalInfoBean.getCriminal().getUserno());
    }

    @OnClick({R.id.receive_btn,R.id.back,R.id.refresh_btn,R.id.meeting_btn})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.receive_btn://点击进入会议
                // Fetches the meeting again, and type 1 sends the reply to the join branch instead
                // of repainting the labels.
                type=1;
                mViewModel.getMeetingInfo(null,2, mCriminalInfoBean.getCriminal().getUserno());
                break;
            case R.id.back:
                finish();
                break;
            case R.id.refresh_btn:
                type=0;
                mViewModel.getMeetingInfo(null,2, mCriminalInfoBean.getCriminal().getUserno());
                break;
            case R.id.meeting_btn://进入对话
                // Opens ReceiveActivity with the same bean and closes this screen.
                ReceiveActivity.newInstance(this,mCriminalInfoBean);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void getInfoSueecss(MeetingBean meetingBean) {
        if(type==0) {//刷新
            contentLayout.setVisibility(View.VISIBLE);
            remindTv.setVisibility(View.GONE);
            // joinRoomBean is built only in this branch, so a join needs an earlier refresh, which
            // onResume always starts.
            joinRoomBean = new JoinRoomBean();
            joinRoomBean.setUsername(meetingBean.getZF());
            joinRoomBean.setAddr(meetingBean.getIp());
            joinRoomBean.setRoomID(meetingBean.getMeetno());
            joinRoomBean.setMeetInfoId(meetingBean.getMeetInfoId());
            joinRoomBean.setEndTimelong(meetingBean.getEndTimelong());

            criNameTv.setText(meetingBean.getUsername());
            criIdTv.setText(meetingBean.getUserno());
            familyNameTv.setText(meetingBean.getFamilyname());
            applyTimeTv.setText(DateUtil.setTime(meetingBean.getApplytime()));
            startTimeTv.setText(DateUtil.setTime(meetingBean.getStarttime()));
            overTimeTv.setText(DateUtil.setTime(meetingBean.getEndtime()));

            // getTimelong() is taken as seconds until the start; for example, 125 becomes 125000
            // ms for the countdown.
            this.timeStemp = meetingBean.getTimelong() * 1000;
            // Restarts the countdown and cancels any earlier timer, so repeated refreshes never
            // run two.
            initView();
        }else if(type==1){//进入会议
            // isStart is true only after the countdown has finished, so pressing earlier just
            // shows the toast.
            if(isStart) {
                progressContainer.setVisibility(View.VISIBLE);
                // Shows the progress view, then calls loginAndJoin after 3000 ms on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginAndJoin();
                    }
                }, 3000);
            }else{
                ToastUtils.showShort("会见未开始！");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the static type makes late replies no-ops in getInfoSueecss, and cancelling
        // the timer stops ticks from writing to a destroyed screen.
        type=-1;
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer =null;
        }
    }

    /**
     * 登录并加入房间
     */
    public void loginAndJoin() {
        // Starts sign-in on the conference server at joinRoomBean's address, port 6501; the
        // outcome arrives later in onAuthenticated, not as a return value.
        ConfManager.getInstance().authenticate(joinRoomBean.getUsername(), "PASSWORD_PLACEHOLDER", joinRoomBean.getAddr(), 6501);
        WHLog.collectInfo(joinRoomBean.getUsername(),"https://log.example");

    }

    @Override
    public void onAuthenticated(short resultCode) {
        // Puts the result under the key EXHandler reads and posts it as message 1, so
        // onAuthenticatedHandler runs through exHandler.
        super.onAuthenticated(resultCode);
        Bundle bundle = exHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        sendMessage(1, bundle);
    }

    @Override
    public void onJoinConfRoom(short resultCode, int roomID, long userID, AttenderInfo info) {
        // Packs all four arguments under the keys EXHandler reads back and posts them as message 4
        // for onJoinConfRoomHandler.
        super.onJoinConfRoom(resultCode, roomID, userID, info);
        Bundle bundle = exHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putInt("roomID", roomID);
        bundle.putLong("userID", userID);
        bundle.putSerializable("info", info);
        sendMessage(4, bundle);
    }

    /**
     * Takes a pooled message already aimed at exHandler; with a null bundle the message carries no
     * data, and EXHandler then drops it.
     */
    private void sendMessage(int what, Bundle data) {
        Message message = exHandler.obtainMessage();
        message.what = what;

        if (data != null) {
            message.setData(data);
        }

        exHandler.sendMessage(message);
    }

    /**
     * Static, so it outlives this instance; the refresh branch fills it, and loginAndJoin and both
     * result handlers read it.
     */
    private static JoinRoomBean joinRoomBean;

    public void onAuthenticatedHandler(short resultCode) {
        // A result of 0 means signed in; the room ID string must parse as an int, so "1024" gives
        // 1024, while null or non-numeric text hides the progress and stops.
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
            // mIsFirstJoin set to true makes the next room-password error in onJoinConfRoomHandler
            // pass without a toast.
            mIsFirstJoin = true;
            mIsJoining = true;
        } else {
            ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * mIsFirstJoin flips on each room-password error: the first one is silent and sets it false,
     * the next one shows the error and sets it true again.
     */
    static boolean mIsJoining = false;
    static boolean mIsFirstJoin = true;

    public void onJoinConfRoomHandler(short resultCode, int roomID, long userID, AttenderInfo info) {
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
                // 可以对会议室资源进行操作
                if (userID == ConfManager.getInstance().getID()) {

                    Bundle bundle = new Bundle();
                    bundle.putString("meetInfoId", joinRoomBean.getMeetInfoId());
                    bundle.putLong("endTimelong", joinRoomBean.getEndTimelong());
                    bundle.putString("voiceOrVideo", "2");
                    startActivity(RoomActivity.class, bundle);
                }
                break;
            default:
                ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
                break;
        }

        // Progress is hidden after every outcome, including the silent password and locked-room
        // cases.
        progressContainer.setVisibility(View.GONE);
    }

    //获取场次信息失败
    @Override
    public void getInfoFailed(String msg){
        // Hides the details and progress and shows only the reminder text.
        progressContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        remindTv.setVisibility(View.VISIBLE);
    }

    /**
     * Routes what 1 to onAuthenticatedHandler and what 4 to onJoinConfRoomHandler on the holder
     * activity; messages without data are dropped.
     */
    class EXHandler extends BaseHandler<CriVideoRoomActivity> {

        EXHandler(CriVideoRoomActivity holder) {
            super(holder);
        }

        @Override
        protected void handleMessage(CriVideoRoomActivity holder, Message msg, Bundle data) {
            switch (msg.what) {

                case 1:// 认证通知
                    if (data != null) {
                        short resultCode = data.getShort("resultCode");
                        holder.onAuthenticatedHandler(resultCode);
                    }
                    break;
                case 4:// 加入房间
                    if (data != null) {
                        short resultCode = data.getShort("resultCode");
                        int roomID = data.getInt("roomID");
                        long userID = data.getLong("userID");
                        AttenderInfo info = (AttenderInfo)data.getSerializable("info");
                        holder.onJoinConfRoomHandler(resultCode, roomID, userID, info);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void beforeQuitLooper(CriVideoRoomActivity holder) {

        }
    }

    /**
     * Created at field initialization with this activity as holder, so it exists before
     * loginAndJoin can start any conference callback.
     */
    EXHandler exHandler = new EXHandler(this);

    private void initView(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer =null;
        }
        // Ticks once per second for timeStemp ms; when timeStemp is 0 or less the timer finishes
        // at once and sets isStart.
        countDownTimer  = new CountDownTimer(timeStemp, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps timeStemp roughly in step with the timer; the display uses
                // millisUntilFinished.
                timeStemp=timeStemp-1000;
                // Splits the remaining ms into minutes and seconds: 125000 gives 2 and 5, shown as
                // 2分5秒; under one minute only seconds show.
                long s2 = millisUntilFinished / 60000;
                long s3 = (millisUntilFinished-s2*60000)/1000;
                if(s2>=1){
                    titleContent.setText(s2+"分"+s3+"秒");
                }else{
                    titleContent.setText(s3+"秒");
                }
            }

            @Override
            public void onFinish() {
                // Allows the receive button to join from now on, until this instance is destroyed.
                isStart = true;
                titleContent.setText("会见已开始，请尽快进入会见！");
            }
        };
        countDownTimer.start();
    }

}
