/*
 * Hosts the five-tab main screen, checks a server JSON file for a newer APK, and runs a conference
 * login-and-join sequence. onCreate fills the fragment list, hands it to the ViewPager, and links
 * the ViewPager to the bottom bar, whose listener restyles the title bar for each page. login asks
 * ConfManager to authenticate. The onAuthenticated and onJoinConfRoom callbacks pack their results
 * into Bundles and post them to exHandler, which calls onAuthenticatedHandler to join the room and
 * then onJoinConfRoomHandler to open RoomActivity. mJoinRoomBean, set by login, feeds both steps,
 * and exHandler is recreated in each onResume and quit in each onPause.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.adapter.FragmentAdapter;
import com.fentavo.hzxwremotevideo.bean.JoinRoomBean;
import com.fentavo.hzxwremotevideo.constant.ErrorMsg;
import com.fentavo.hzxwremotevideo.model.MainViewModel;
import com.fentavo.hzxwremotevideo.navigator.IRefreshPhoto;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.ui.fragment.ApplyFragment;
import com.fentavo.hzxwremotevideo.ui.fragment.MeFragment;
import com.fentavo.hzxwremotevideo.ui.fragment.NoticeFragment;
import com.fentavo.hzxwremotevideo.ui.fragment.QueryFragment;
import com.fentavo.hzxwremotevideo.ui.fragment.VideoFragment;
import com.fentavo.hzxwremotevideo.utils.APKVersionCodeUtils;
import com.fentavo.hzxwremotevideo.utils.BaseHandler;
import com.blankj.utilcode.util.ToastUtils;
import com.chaychan.library.BottomBarItem;
import com.chaychan.library.BottomBarLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wh2007.base.log.WHLog;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.expose.model.AttenderInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import com.wh2007.include.WHError;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    @BindView(R.id.bbl)
    BottomBarLayout bbl;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.common_title)
    ConstraintLayout commonTitle;


    /**
     * Page order in this list is the ViewPager index the tab listener tests: 0 notice, 1 apply, 2
     * query, 3 video, 4 me.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private NoticeFragment noticeFragment;
    private ApplyFragment applyFragment;
    private QueryFragment queryFragment;
    private VideoFragment videoFragment;
    private MeFragment meFragment;
    /**
     * Written by the update thread before it posts message 1, then read on the main thread by
     * handler when it builds the update dialog.
     */
    private String apkUrl;
    private String apkName;
    private MainViewModel mViewModel;

    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Replaces the default listener, whose methods do nothing, so a caller can be told whenever a
     * login or join attempt ends.
     */
    public void setiRefreshPhoto(IRefreshPhoto iRefreshPhoto) {
        this.iRefreshPhoto = iRefreshPhoto;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created once per activity instance and kept across pauses; onDestroy drops it.
        if (mViewModel == null) {
            mViewModel = new MainViewModel();
        }
        // A new handler on every resume pairs with the quit in onPause, so join and auth results
        // are dispatched only while this screen is in the foreground.
        exHandler = new EXHandler(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        exHandler.quit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModel = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set; if the overlay settings screen opens, its outcome comes
        // back through onActivityResult with request code 1.
        checkMyPermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main);
        // Binding must happen before initListener, which uses the bound views, and initData must
        // run first so the adapter receives a filled fragment list.
        ButterKnife.bind(this);
        initData();
        initListener();
        WelcomeActivity.isLoadMainActivity=true;

        checkUpdate();

    }

    private void initData() {
        //初始化fragment
        noticeFragment = new NoticeFragment();
        mFragmentList.add(noticeFragment);
        applyFragment = new ApplyFragment();
        mFragmentList.add(applyFragment);
        queryFragment = new QueryFragment();
        mFragmentList.add(queryFragment);
        videoFragment = new VideoFragment();
        mFragmentList.add(videoFragment);
        meFragment = new MeFragment();
        mFragmentList.add(meFragment);

    }


    /**
     * 检查服务器上是否有新版本
     */
    private void checkUpdate() {
        // The network work runs on a background thread, and the result is handed to the main
        // thread through handler, because the dialog has to be shown on the UI thread.
        final String versionUrl = CommonNetWorkConfig.COMMON_IP + "/remote/update/heVersion.json";
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader in = null;
                try {
                    //从服务器获取最新版本信息
                    URL url = new URL(versionUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Content-Type", "text/xml");
                    InputStream inputStream = conn.getInputStream();
                    in = new BufferedReader(new InputStreamReader(inputStream));
                    String line, result = null;
                    StringBuffer sb = new StringBuffer();
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    result = new String(sb);
                    in.close();
                    JsonParser parser = new JsonParser();
                    JsonElement el = parser.parse(result);
                    // Stays 0 when the reply is not a JSON object, so no prompt is shown for any
                    // positive installed versionCode.
                    int serverCode = 0;
                    if (el.isJsonObject()) {
                        JsonObject jsonObj = el.getAsJsonObject();
                        serverCode = jsonObj.get("versionCode").getAsInt();
                        apkName = jsonObj.get("apkName").getAsString();
                    }
                    apkUrl = CommonNetWorkConfig.COMMON_IP + "/remote/update/" + apkName;
                    //获取Android app 当前的版本号
                    int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // Worked case: server versionCode 12 against installed 10 posts message 1;
                    // equal or lower values post nothing.
                    if (serverCode > versionCode) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // Any network, parse or missing-key error is only printed, so a failed check
                    // stays silent for the user.
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //提示是否更新
                    APKVersionCodeUtils updateManager = new APKVersionCodeUtils(MainActivity
                            .this, apkUrl, apkName);
                    updateManager.showNoticeDialog();
                    break;
            }
        }
    };


    private void initListener() {
        // Each tab change in the bottom bar moves the ViewPager to the same index and fires the
        // listener below.
        vpContent.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragmentList));
        back.setVisibility(View.GONE);
        newBtn.setVisibility(View.GONE);
        titleTv.setText("公示公告");
        bbl.setViewPager(vpContent);
        bbl.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition) {
                Log.i(TAG, "position: " + currentPosition);
                if (currentPosition == 0) {
                    back.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.GONE);
                    newBtn.setVisibility(View.GONE);
                    titleTv.setVisibility(View.VISIBLE);
                    titleTv.setText("公示公告");

                }
                if (currentPosition == 1) {
                    back.setVisibility(View.GONE);
                    newBtn.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.GONE);
                    titleTv.setText("预约申请");
                    titleTv.setVisibility(View.VISIBLE);
                }
                if (currentPosition == 2) {
                    // Re-queries the list every time the query tab is selected, and shows the
                    // refresh button that repeats this on demand.
                    queryFragment.refreshData();
                    back.setVisibility(View.GONE);
                    newBtn.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.VISIBLE);
                    titleTv.setVisibility(View.VISIBLE);
                    titleTv.setText("预约查询");
                }

                if (currentPosition == 3) {
                    // Passes 0 to VideoFragment's refreshData each time the video tab is selected.
                    videoFragment.refreshData(0);
                    back.setVisibility(View.GONE);
                    newBtn.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.GONE);
                    titleTv.setVisibility(View.VISIBLE);
                    titleTv.setText("视频会见");
                }
                // The "me" page has no shared title bar; the other four pages show it again.
                if (currentPosition == 4) {
                    commonTitle.setVisibility(View.GONE);
                } else {
                    commonTitle.setVisibility(View.VISIBLE);
                }


            }


        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code that checkMyPermission uses, and re-reads the overlay
        // permission because the settings screen returns no useful result code.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "未被授予权限，相关功能不可用", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    private void cancelTabLoading(BottomBarItem bottomItem) {
        // Cancels any animation currently attached to the tab icon; an icon with none is left
        // alone.
        Animation rotateAnimation = bottomItem.getImageView().getAnimation();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    @OnClick({R.id.refresh_btn, R.id.new_btn, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_btn:
                queryFragment.refreshData();

                break;
            case R.id.new_btn:
                applyFragment.newVisible();

                break;

            case R.id.back:
                // Clears the stored meeting ID before returning to login, then finishes this
                // screen so it is not left on the back stack.
                IntentService.meetingID=null;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();


            default:
                break;

        }


    }

    private long lastBackPressed;
    private static final int QUIT_INTERVAL = 2000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long currentTime = System.currentTimeMillis();
                // Two Back presses within 2000 ms quit. Example: a press at 10000 ms against a
                // stored 0 shows the toast and stores 10000; a press at 11500 ms gives a gap of
                // 1500 and exits, while one at 12500 ms would toast again.
                if ((currentTime - lastBackPressed) > QUIT_INTERVAL) {
                    lastBackPressed = currentTime;
                    Toast.makeText(this, "再按一次将退出程序", Toast.LENGTH_SHORT).show();

                } else {
                    super.onBackPressed();
                    finish();
                    // Ends the whole process, not only this activity.
                    System.exit(0);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                break;
            case KeyEvent.KEYCODE_DEL:
            default:
                break;
        }
        // Returns false for every key, so no key is reported as consumed here.
        return false;
    }

    /**
     * Set true when a join request is sent.
     */
    static boolean mIsJoining = false;
    /**
     * Lets the first wrong-room-password result pass silently and shows the toast only for the
     * next one.
     */
    static boolean mIsFirstJoin = true;

    class EXHandler extends BaseHandler<MainActivity> {

        EXHandler(MainActivity holder) {
            super(holder);
        }

        @Override
        protected void handleMessage(MainActivity holder, Message msg, Bundle data) {
            switch (msg.what) {
                // Message codes and Bundle keys must match those used by onAuthenticated (1) and
                // onJoinConfRoom (4); a message with no data is dropped.
                case 1: {
                    if (data != null) {
                        short resultCode = data.getShort("resultCode");
                        holder.onAuthenticatedHandler(resultCode);
                    }
                    break;
                }
                case 4: {
                    if (data != null) {
                        short resultCode = data.getShort("resultCode");
                        int roomID = data.getInt("roomID");
                        long userID = data.getLong("userID");
                        AttenderInfo info =
                                (AttenderInfo) data.getSerializable("info");
                        holder.onJoinConfRoomHandler(resultCode, roomID, userID, info);
                    }
                    break;
                }
            }

        }

        @Override
        protected void beforeQuitLooper(MainActivity holder) {

        }
    }

    EXHandler exHandler;


    /**
     * The bean must be stored before authenticating, because the auth and join handlers read the
     * room ID, meeting ID and end time from it.
     */
    public void login(JoinRoomBean joinRoomBean) {
        mJoinRoomBean = joinRoomBean;
        //登录
        ConfManager.getInstance().authenticate(mJoinRoomBean.getUsername(), "123456",
                mJoinRoomBean.getAddr(), 6501);
        WHLog.collectInfo(mJoinRoomBean.getUsername(), "https://remote.example");

    }

    private JoinRoomBean mJoinRoomBean;

    @Override
    public void onAuthenticated(short resultCode) {
        super.onAuthenticated(resultCode);
        // Results are forwarded only when getTopActivity reports this class's full name, so
        // callbacks that arrive while another screen is on top are not handled here.
        if (getTopActivity().equals("com.fentavo.hzxwremotevideo.ui.activity.MainActivity")) {
            // Uses exHandler, so this path relies on onResume having already created it.
            Bundle bundle = exHandler.obtainBundle();
            bundle.putShort("resultCode", resultCode);
            sendMessage(1, bundle);
        }
    }

    @Override
    public void onJoinConfRoom(short resultCode, int roomID, long userID, AttenderInfo info) {
        super.onJoinConfRoom(resultCode, roomID, userID, info);
        if (getTopActivity().equals("com.fentavo.hzxwremotevideo.ui.activity.MainActivity")) {
            Bundle bundle = exHandler.obtainBundle();
            bundle.putShort("resultCode", resultCode);
            bundle.putInt("roomID", roomID);
            bundle.putLong("userID", userID);
            bundle.putSerializable("info", info);
            sendMessage(4, bundle);
        }
    }

    private void sendMessage(int what, Bundle data) {
        Message msg = exHandler.obtainMessage();
        msg.what = what;
        if (data != null) msg.setData(data);
        exHandler.sendMessage(msg);
    }

    private IRefreshPhoto iRefreshPhoto = new IRefreshPhoto() {
        @Override
        public void listener() {

        }

        @Override
        public void onPermission(boolean isPermission) {

        }
    };

    /**
     * resultCode 0 means authentication succeeded and a room join is started; any other code is
     * shown through ErrorMsg and the listener is told the attempt ended.
     */
    public void onAuthenticatedHandler(short resultCode) {
        if (resultCode == 0) {
            //鉴权成功，可以获取房间列表，也可以加入房间
            try {
                // TextUtils.isEmpty treats a null ID like an empty one, so both take the toast
                // branch; a null mJoinRoomBean throws instead and is caught below with the same
                // toast.
                if (!TextUtils.isEmpty(mJoinRoomBean.getRoomID())) {
                    int roomID = Integer.valueOf(mJoinRoomBean.getRoomID());
                    ConfManager.getInstance().joinRoom(roomID, "123456");
                    // Resets the password-error counter for this new join attempt and marks a join
                    // as in progress.
                    mIsFirstJoin = true;
                    mIsJoining = true;
                } else {
                    iRefreshPhoto.listener();
                    ToastUtils.showShort("房间号为空，进入房间失败！");
                }

            } catch (NullPointerException e) {
                iRefreshPhoto.listener();
                ToastUtils.showShort("房间号为空，进入房间失败！");
            }
        } else {
            iRefreshPhoto.listener();
            ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
        }
    }


    public void onJoinConfRoomHandler(short resultCode, int roomID, long userID, AttenderInfo info) {
        switch (resultCode) {
            case 0: {
                //加入房间成功，此处可以进行音视频开启等逻辑处理
                if (userID == ConfManager.getInstance().getID()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("meetInfoId", mJoinRoomBean.getMeetInfoId());
                    bundle.putLong("endTimelong", mJoinRoomBean.getEndTimelong());
                    bundle.putString("voiceOrVideo", "2");
                    bundle.putString("type", "1");
                    startActivity(RoomActivity.class, bundle);

                }
                break;
            }
            default: {
                //加入房间出错
                if (resultCode == WHError.errRoomLocked) {
                    break;
                }
                if (resultCode == WHError.errRoomPwdError) {
                    // Worked sequence: after joinRoom sets the flag true, the first password error
                    // turns it false with no message, and a second one shows the toast and sets it
                    // back to true.
                    if (mIsFirstJoin) {
                        mIsFirstJoin = false;
                    } else {
                        mIsFirstJoin = true;
                        ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
                    }

                } else {
                    ToastUtils.showShort(ErrorMsg.getErrorDesc(resultCode));
                }
                break;
            }
        }

        // Runs after every join result, success included, so the listener always hears that the
        // attempt finished.
        iRefreshPhoto.listener();


    }


    /**
     * 权限申请
     */
    private void checkMyPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The overlay permission check exists only from Android M onward; on older versions
            // nothing is requested.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            }
        }
    }
}
