/*
 * Runs a two-party conference room screen: it reads meeting options from the launching intent,
 * shows the local camera in the main layout, and once a remote video query succeeds it moves the
 * local video into the floating layout and puts the remote one in the main layout. Conference
 * callbacks pack their arguments into a Bundle and post them to EXHandler, so every *Handler
 * method runs from that handler's queue rather than from the callback itself. The flags mSpeaker,
 * mSharing, mLeave and isQueryVideo, together with mOtherID, decide what each handler may change.
 * While resumed, a self-reposting message polls server time and finishes the screen once the room
 * end time is reached, and the phone-call and headset receivers close, restart or reroute audio.
 * The camera opens through two delayed posts, and openCamera depends on the 500 ms post that
 * builds the preview window running before the 1000 ms post that opens the camera.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.adapter.ResListAdapter;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.constant.ErrorMsg;
import com.fentavo.hzxwremotevideo.model.RoomViewModel;
import com.fentavo.hzxwremotevideo.navigator.IRoomInterface;
import com.fentavo.hzxwremotevideo.navigator.OnAudioChangeListener;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.utils.BaseHandler;
import com.fentavo.hzxwremotevideo.utils.DialogUtils;
import com.fentavo.hzxwremotevideo.utils.PhotoUtils;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.fentavo.hzxwremotevideo.utils.VoiceUtils;
import com.fentavo.hzxwremotevideo.view.MyListView;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.inter.ITakePhotoCallback;
import com.wh2007.media.videocore.RenderAdapter;
import com.wh2007.media.widget.WHFloatLayout;
import com.wh2007.media.widget.WHMediaLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.wh2007.include.WHError;

public class RoomActivity extends BaseActivity implements View.OnClickListener, OnAudioChangeListener,
        AdapterView.OnItemClickListener, IRoomInterface {
    LinearLayout mLlSpeaker;
    RelativeLayout mRlQuit;
    MyListView mLvResolution;
    RelativeLayout mRlCamera;
    RelativeLayout mRlTwo;
    LinearLayout mLlShare;
    LinearLayout mLlAttender;
    LinearLayout mLlConfig;
    WHMediaLayout mMediaLayout;
    WHFloatLayout mFloatLayout;
    LinearLayout mLlAudio;
    LinearLayout mLlVideo;
    TextView mTvAudio;
    TextView mTvVideo;
    ImageView mIvSpeaker;
    ImageView mIvShare;
    TextView mTvCenter;
    RelativeLayout mRlTopBar;
    LinearLayout mLlBottomBar;
    LinearLayout mLlMenu;
    ResListAdapter mResAdapter;
    WHSurfaceView mCameraPreview;
    List<CameraInfo> mListCamera;
    CameraInfo mCurrentCamera;
    GestureDetector mGestureDetector;
    TextView mTvSpeaker;
    TextView mTvShare;
    LinearLayout mVoiceBg;

    /**
     * Own attender ID, read in initData; compared with speaker IDs from callbacks and with the
     * screen-share owner from getWelvoTiaID.
     */
    long mSelfID;
    /**
     * ID of the remote attender whose video fills the main layout, with 0 meaning none; its render
     * at index 0 is released when another attender replaces it.
     */
    long mOtherID;

    /**
     * Audio statuses saved by audioMute and restored by audioDisMute; the audio button also writes
     * mAudioIn so a later restore brings back the user's choice.
     */
    int mAudioIn = 1;
    int mAudioOut = 1;

    VoiceUtils mVoiceUtil;
    HeadsetReceive mHeadsetReceive;
    PhoneCallReceive mPhoneCallReceive;
    /**
     * Set when the user confirms quitting; the join, query and leave handlers then stop rebinding
     * layouts while the leave is pending.
     */
    boolean mLeave = false;

    /**
     * Becomes true only after a successful speaker callback for this user; the join handler issues
     * no video query until it is true.
     */
    boolean mSpeaker = false;
    /**
     * When true, the query and leave handlers leave the layouts alone, and the join handler only
     * records the newcomer's ID.
     */
    boolean mSharing = false;
    /**
     * Blocks repeated speaker-button taps until the make-speaker or cancel-speaker callback for
     * this user clears it.
     */
    boolean mTryingSpeaker = false;

    AlertDialog mQuitDialog;

    /**
     * Receives every message posted by the callbacks and sendMessage, and also runs the delayed
     * finish and time-polling posts.
     */
    EXHandler mHandler = new EXHandler(this);
    private String meetInfoId;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private RoomViewModel roomViewModel;
    /**
     * "1" selects the voice-only layout, and "2" selects video, where the camera opens and remote
     * video is queried; onCreate overwrites this default from the intent.
     */
    private String voiceOrVideo = "2";
    private String meetingType;

    private CountDownTimer countDownTimer;
    /**
     * Seconds left in the meeting, taken from the intent; 0 shows a fixed status text and starts
     * no countdown.
     */
    private long endTimelong;
    /**
     * Counts openCamera calls; it is used only for logging.
     */
    int openCount = 0;
    /**
     * Compressed snapshot that is uploaded through modifyPhoto and deleted again in onSendState.
     */
    File photoFile;
    /**
     * Lets only one snapshot be uploaded at a time: it is cleared when a photo is taken and set
     * again once the uploaded file is deleted or the activity is destroyed.
     */
    boolean isDeletePhoto = true;
    /**
     * Set once a remote video query has been sent, so only the first matching attender is queried;
     * it is reset when the shown remote leaves and fewer than two attenders remain.
     */
    boolean isQueryVideo = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        // The intent must carry extras, because getExtras returning null would throw here; a
        // missing key gives null or 0, so a missing voiceOrVideo takes the video-style branch in
        // initView and a missing endTimelong shows no countdown.
        Bundle bundle = getIntent().getExtras();
        meetInfoId = bundle.getString("meetInfoId");
        endTimelong = bundle.getLong("endTimelong");
        voiceOrVideo = bundle.getString("voiceOrVideo");
        meetingType=bundle.getString("type");
        // initView runs first because initData writes to mTvCenter and mMediaLayout, which
        // initView looks up.
        initView();
        initData();
    }

    void initView() {
        mRlQuit = (RelativeLayout) findViewById(R.id.rl_title_right);
        mRlCamera = (RelativeLayout) findViewById(R.id.rl_title_left);
        mLlSpeaker = (LinearLayout) findViewById(R.id.ll_speaker);
        mRlTwo = (RelativeLayout) findViewById(R.id.rl_two_title_right);
        mLlShare = (LinearLayout) findViewById(R.id.ll_share);
        mLlAttender = (LinearLayout) findViewById(R.id.ll_attender);
        mLlConfig = (LinearLayout) findViewById(R.id.ll_config);
        mLlMenu = (LinearLayout) findViewById(R.id.ll_menu);
        mLlAudio = (LinearLayout) findViewById(R.id.ll_audio);
        mLlVideo = (LinearLayout) findViewById(R.id.ll_video);
        mVoiceBg = (LinearLayout) findViewById(R.id.voice_bg);

        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvSpeaker = (ImageView) findViewById(R.id.iv_mic);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mTvSpeaker = (TextView) findViewById(R.id.tv_mic);
        mTvAudio = (TextView) findViewById(R.id.tv_audio_state);
        mTvVideo = (TextView) findViewById(R.id.tv_video_state);
        mTvCenter = (TextView) findViewById(R.id.tv_title_center);
        mMediaLayout = (WHMediaLayout) findViewById(R.id.ml_big);
        mFloatLayout = (WHFloatLayout) findViewById(R.id.fl_small);
        mRlTopBar = (RelativeLayout) findViewById(R.id.rl_top);
        mLlBottomBar = (LinearLayout) findViewById(R.id.rl_tool);
        mLvResolution = (MyListView) findViewById(R.id.lv_resolution);
        mLvResolution.setOnItemClickListener(this);

        mRlTwo.setOnClickListener(this);
        mRlQuit.setOnClickListener(this);
        mRlCamera.setOnClickListener(this);
        mLlSpeaker.setOnClickListener(this);
        mLlShare.setOnClickListener(this);
        mLlAttender.setOnClickListener(this);
        mLlConfig.setOnClickListener(this);
        mLlAudio.setOnClickListener(this);
        mLlVideo.setOnClickListener(this);

        // Voice-only hides the video surface and the camera and resolution buttons; the last
        // branch builds the same layout as "2", but initData opens the camera only for "2".
        if ("1".equals(voiceOrVideo)) {
            mVoiceBg.setVisibility(View.VISIBLE);
            mMediaLayout.setVisibility(View.GONE);
            mRlCamera.setVisibility(View.GONE);
            mRlTwo.setVisibility(View.GONE);
        } else if ("2".equals(voiceOrVideo)) {
            mVoiceBg.setVisibility(View.GONE);
            mRlCamera.setVisibility(View.VISIBLE);
            mRlTwo.setVisibility(View.VISIBLE);
        } else {
            mVoiceBg.setVisibility(View.GONE);
            mRlCamera.setVisibility(View.VISIBLE);
            mRlTwo.setVisibility(View.VISIBLE);
        }
        // The hidden preview window is built later; openCamera passes mCameraPreview to the camera
        // builder, so it should exist before the camera post in initData runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initPreviewWindow();
            }
        }, 500);
    }

    void initData() {
        // With no end time the title shows a fixed status text; otherwise a per-second countdown
        // takes over the title.
        if (endTimelong == 0) {
            mTvCenter.setText("会见中");
        } else {
            openCountDown();
        }
        // Created before the camera check so that onCameraOpen and the upload path can always
        // reach it.
        roomViewModel = new RoomViewModel(this);
        mListCamera = ConfManager.getInstance().getCameraList();
        // With no camera the method returns early, skipping the gesture detector, VoiceUtils and
        // both receivers; later code null-checks these fields for that reason.
        if (mListCamera == null || mListCamera.isEmpty()) {
            showToast("未检测到摄像头！");
            return;
        }
        // Asks for the speaker role straight away; the result arrives as message 10, and the
        // remote video query depends on it.
        ConfManager.getInstance().tryMakeASpeaker();
        mSelfID = ConfManager.getInstance().getID();
        AttenderInfo selfInfo = ConfManager.getInstance().getAttenderByID(mSelfID);
        // Uses render index 0 of this user's own ID, the same index the query and leave handlers
        // use for self video.
        RenderAdapter renderAdapter = ConfManager.getInstance().getRenderAdapter(ConfManager.getInstance().getID(), (byte) 0);
        // A missing render or missing own attender info is taken to mean the meeting is over, so
        // the screen closes.
        if (renderAdapter == null || selfInfo == null) {
            showToast("会议已结束");
            finish();
            return;
        }
        mMediaLayout.setRenderAdapter(renderAdapter);
        mMediaLayout.drawLeftTop(selfInfo.getNickName());
        // A confirmed single tap cycles the top bar and menu through onClickScreen; taps before
        // initData has built this detector fall through to the default touch handling.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mRlTopBar == null || mLlBottomBar == null) {
                    return true;
                }
                onClickScreen();
                return false;
            }
        });

        mVoiceUtil = new VoiceUtils(this, this);
        Log.e("openCount", "openCount =" + "first");
        // The camera opens only in video mode, 1000 ms later, after the 500 ms preview-window
        // post.
        if ("2".equals(voiceOrVideo)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // For "jiashu" the first camera with facing 0 is used, and if
                                    // none has it mCurrentCamera stays null and nothing opens;
                                    // every other user type takes the first camera in the list.
                                    if ("jiashu".equals(XwVideoApp.userType)) {
                                        for (CameraInfo c : mListCamera) {
                                            if (c.getFacing() == 0) {
                                                mCurrentCamera = c;
                                                openCamera();
                                                break;
                                            }
                                        }
                                    } else if ("zuifan".equals(XwVideoApp.userType)) {
                                        mCurrentCamera = mListCamera.get(0);
                                        openCamera();
                                    } else {
                                        mCurrentCamera = mListCamera.get(0);
                                        openCamera();
                                    }
                                }
                            }, 1000);
        }
        // Reached only when a camera exists, which is why onDestroy checks both receivers for null
        // before unregistering.
        registerPhoneCallReceiver();
        registerHeadsetReceiver();
    }

    private void openCountDown() {
        // Cancels any earlier timer so two timers never write to the title at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Total time is endTimelong seconds, ticking each second; with 125 seconds left the first
        // tick gives minute 125000/1000/60 = 2 and second (125000 - 120000)/1000 = 5, while at
        // 42000 ms minute is 0 and only the seconds form is shown.
        countDownTimer = new CountDownTimer(endTimelong * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                endTimelong = endTimelong - 1000;
                long minute = millisUntilFinished / 1000 / 60;
                long second = (millisUntilFinished - minute * 60 * 1000) / 1000;
                if (minute >= 1) {
                    mTvCenter.setText("剩余" + minute + "分" + second + "秒");
                } else {
                    mTvCenter.setText("剩余" + second + "秒");
                }
            }

            @Override
            public void onFinish() {
                mTvCenter.setText("会见结束！");
            }
        };
        countDownTimer.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is null until initData builds it, and stays null when no camera was found
        // or after onDestroy.
        if (mGestureDetector == null) {
            return super.onTouchEvent(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }


    @Override
    public void finish() {
        // Stops photo capture and the camera on the current camera, then quits VoiceUtils and the
        // handler; several paths (leave, kick-out, time-out, network loss) end here.
        super.finish();
        if(mCurrentCamera!=null){
            ConfManager.getInstance().stopTakePhoto(mCurrentCamera.getCameraID(),mCurrentCamera.getCameraType());
            ConfManager.getInstance().stopCamera(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType());

        }
        if (mVoiceUtil != null) {
            mVoiceUtil.quit();
        }
        mHandler.quit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts the once-a-second server-time loop (message 9), which onPause
        // removes, so time-based closing only happens while the screen is in the foreground.
        if (mVoiceUtil != null) {
            mVoiceUtil.resume(this);
        }
        //开始定时获取服务器时间
        mHandler.sendEmptyMessage(9);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止定时获取服务器时间
        mHandler.removeMessages(9);
    }

    @Override
    protected void onDestroy() {
        // The try keeps a failing unregister or layout release from skipping disAuthenticate,
        // which sits after the catch and always runs.
        try {
            super.onDestroy();
            // Clears the static meeting ID held by IntentService and resets the photo and speaker
            // flags.
            IntentService.meetingID = null;
            mSpeaker = false;
            isQueryVideo = false;
            isDeletePhoto = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            // The receivers are null when initData returned before registering them.
            if (mPhoneCallReceive != null) {
                unregisterReceiver(mPhoneCallReceive);
            }
            if (mHeadsetReceive != null) {
                unregisterReceiver(mHeadsetReceive);
            }
            mGestureDetector = null;
            hideQuitDialog();
            mMediaLayout.release();
            mFloatLayout.release();
            // The 1x1 preview window went to the application's WindowManager, so it is taken off there.
            if (mCameraPreview != null) {
                ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                        .removeView((View) mCameraPreview.getParent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RoomActivity", e.getMessage());
        }
        ConfManager.getInstance().disAuthenticate();
    }

    protected void onClickTitleRight() {
        showQuitDialog();
    }

    @Override
    public void onBackPressed() {
        // With the dialog open, back only closes it; otherwise back opens the quit dialog instead
        // of closing the screen.
        if (mQuitDialog != null && mQuitDialog.isShowing()) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
            return;
        }
        showQuitDialog();
    }

    protected void onClickTitleLeft() {
        //摄像头切换
        if (mListCamera == null || mListCamera.size() <= 1) {
            showToast("没有更多摄像头");
            return;
        }
        // Cycles through the cameras: with two cameras and the current one at index 1, pos becomes
        // 2 and wraps to 0; indexOf returns -1 for a null current camera, which gives pos 0.
        int size = mListCamera.size();
        int pos = mListCamera.indexOf(mCurrentCamera);

        pos += 1;
        if (pos >= size) {
            pos = 0;
        }
        mCurrentCamera = mListCamera.get(pos);
        // Stops photo capture on the newly chosen camera before openCamera starts it with the
        // saved video size.
        ConfManager.getInstance().stopTakePhoto(mCurrentCamera.getCameraID(),mCurrentCamera.getCameraType());
        openCamera();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_title_left:
                onClickTitleLeft();
                break;
            case R.id.rl_title_right:
                onClickTitleRight();
                break;
            case R.id.rl_two_title_right:
                // Swaps the top bar for the resolution menu; a tap on the screen hides the menu
                // again.
                mRlTopBar.setVisibility(View.GONE);
                mLlMenu.setVisibility(View.VISIBLE);
                // The adapter starts empty and is filled from the current camera's size list
                // below.
                if (mResAdapter == null) {
                    mResAdapter = new ResListAdapter(this, new ArrayList<Integer>());
                    mLvResolution.setAdapter(mResAdapter);
                }
                //设置当前摄像头尺寸
                // No camera is chosen in voice-only rooms or before the delayed open.
                if (mCurrentCamera == null) {
                    break;
                }
                int size = ConfManager.getInstance().getCameraVideoSize(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType());
                ArrayList<Integer> listSize = ConfManager.getInstance().getCameraVideoSizeList(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType());
                if (listSize == null || listSize.isEmpty()) {
                    break;
                }
                // Marks the entry equal to the current size and falls back to the first entry; for
                // sizes {a, b, c} with current b, sec becomes 1.
                int sec = 0;
                for (int i = 0; i < listSize.size(); i++) {
                    if (size == listSize.get(i)) {
                        sec = i;
                        break;
                    }
                }
                mResAdapter.reset(listSize, sec);
                break;
            case R.id.ll_share:
                // When sharing is active, only the user who owns the share (getWelvoTiaID equals
                // own ID) can stop it, and a share owned by someone else is left alone; with no
                // share active, a share is requested.
                if (ConfManager.getInstance().isScrSharing()) {
                    if (mSelfID == ConfManager.getInstance().getWelvoTiaID()) {
                        //结束共享
                        ConfManager.getInstance().stopWelvoTia();
                        //取消共享
                        ConfManager.getInstance().cancelScrSharer();
                    }
                    break;
                }
                //发起共享
                ConfManager.getInstance().tryMakeAScrSharer();
                break;
            case R.id.ll_speaker:
                // The flag stays set until the matching callback clears it, so a second tap is
                // ignored; a speaker tap cancels the role and a non-speaker tap requests it.
                if (mTryingSpeaker) {
                    break;
                }
                mTryingSpeaker = true;
                if (mSpeaker) {
                    ConfManager.getInstance().cancelSpeaker(mSelfID);
                    break;
                }
                ConfManager.getInstance().tryMakeASpeaker();
                break;
            case R.id.ll_attender:
                ToastUtils.showShort("施工中...");
                break;
            case R.id.ll_audio:
                // Toggles audio status 3 between 0 and 1 and copies the new value into mAudioIn,
                // so audioDisMute later restores this choice.
                int audioInfo = ConfManager.getInstance().getAudioStatus(3);
                if (audioInfo == 0) {
                    mAudioIn = 1;
                    ConfManager.getInstance().setAudioStatus(3, 1);
                    mTvAudio.setText("开启");
                } else {
                    mAudioIn = 0;
                    ConfManager.getInstance().setAudioStatus(3, 0);
                    mTvAudio.setText("关闭");
                }
                break;
            case R.id.ll_video:
                // Toggles the video status between 0 and 1 and updates the label to match.
                int videoStatus = ConfManager.getInstance().getVideoStatus();
                if (videoStatus == 0) {
                    ConfManager.getInstance().setVideoStatus(1);
                    mTvVideo.setText("开启");
                } else {
                    ConfManager.getInstance().setVideoStatus(0);
                    mTvVideo.setText("关闭");
                }
                break;
        }
    }

    private void onClickScreen() {
        if (mRlTopBar == null || mLlBottomBar == null) {
            return;
        }
        // Three-state cycle: top bar shown hides both it and the menu; menu shown hides the menu
        // only; neither shown brings the top bar back.
        if (mRlTopBar.getVisibility() == View.VISIBLE) {
            mRlTopBar.setVisibility(View.GONE);
            mLlMenu.setVisibility(View.GONE);
        } else if (mLlMenu.getVisibility() == View.VISIBLE) {
            mLlMenu.setVisibility(View.GONE);
        } else {
            mRlTopBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mResAdapter != null) {
            // setSelect returns the chosen size, which is saved under "px" so the next openCamera
            // uses it, and is also applied to the running camera.
            int size = mResAdapter.setSelect(position);
            SharedPreferencesUtil.putData("px", size);
            ConfManager.getInstance().changeCameraVideoSize(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType(), size);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The config button shows only in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLlConfig.setVisibility(View.GONE);
        } else {
            mLlConfig.setVisibility(View.VISIBLE);
        }
    }

    private void openCamera() {
        // The video size comes from the "px" preference, which defaults to 3; a mirrored image is
        // requested for cameras with facing 0, at 20 fps, drawing into the 1x1 preview surface.
        int size = (Integer) SharedPreferencesUtil.getData("px", 3);
        //1.设置摄像头参数
        CameraInfo info = new CameraInfo.Builder()
                .setCameraID(mCurrentCamera.getCameraID())
                .setCameraType(mCurrentCamera.getCameraType())
                .setPreSurfaceView(mCameraPreview)
                .setVideoSize(size)
                .setFps(20)
                .setMirror(mCurrentCamera.getFacing() == 0)
                .build();
        //2.打开摄像头
        ConfManager.getInstance().startCamera(info);
        openCount++;
        Log.e("openCount", "openCount =" + openCount);
    }

    @Override
    public void onCameraOpen(short errCode, int cameraID, int cameraType) {
        super.onCameraOpen(errCode, cameraID, cameraType);
        Log.e("onCameraOpen", "(errCode & " + errCode + ")s");
        // Only "jiashu" users take a snapshot, and only after a camera opened without error; the
        // result arrives through the callback below.
        if (errCode == 0 && "jiashu".equals(XwVideoApp.userType)) {
            ConfManager.getInstance().takePhoto(mCurrentCamera.getCameraID(), mCurrentCamera.getCameraType(), false, 5000, new ITakePhotoCallback() {
                @Override
                public void onTakePhoto(int cameraID, int cameraType, Bitmap bmp) {
                    // The isDeletePhoto gate lets one capture through; later captures are dropped
                    // until onSendState deletes the file and opens the gate again.
                    if (isDeletePhoto) {
                        isDeletePhoto = false;
                        if (bmp != null) {
                            photoFile = PhotoUtils.compressImage(bmp);
                            // The account info is loaded from preferences on first use and then
                            // kept for later uploads.
                            if (applyInfoParam == null) {
                                applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
                            }
                            roomViewModel.modifyPhoto(meetingType,applyInfoParam.getId(), meetInfoId, photoFile);
                        }
                    }
                }
            });
        }
    }

    private void showQuitDialog() {
        // Closes any previous dialog first so only one quit dialog exists.
        hideQuitDialog();
        mQuitDialog = DialogUtils.getAlertDialog(
                this,
                "退出",
                "是否退出当前会议室？",
                "确定", "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming only asks to leave; the screen finishes later, when the leave
                        // callback reports this user's own ID.
                        mLeave = true;
                        ConfManager.getInstance().leaveConfRoom();
                        Log.e("finish", "正常退出");
                    }
                }
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideQuitDialog();
                    }
                }
        );
        mQuitDialog.setCancelable(true);
        mQuitDialog.show();
    }

    private void hideQuitDialog() {
        if (mQuitDialog != null && mQuitDialog.isShowing()) {
            mQuitDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so showQuitDialog always
        // builds a new one.
        mQuitDialog = null;
    }

    private void initPreviewWindow() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0 版本
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0 版本
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // 设置像素格式
        wmParams.format = -2;
        /* flags:
         * -LayoutParams.FLAG_NOT_TOUCH_MODAL 不挡住其他点击事件
         * -LayoutParams.FLAG_NOT_FOCUSABLE   不接受键盘事件
         * -LayoutParams.FLAG_LAYOUT_NO_LIMITS 允许窗口超出屏幕
         * */
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        /*以左上角为原始坐标点
        * */
        wmParams.gravity = Gravity.START | Gravity.TOP;
        //获取屏幕的DEFAULT高
        Display display = getWindowManager().getDefaultDisplay();
        // The window is anchored top-left, so y = height - 1 puts the 1x1 window on the last pixel
        // row; a 1920-pixel display gives y = 1919.
        final int HEIGHT = display.getHeight();
        //1x1 的预览窗口放在屏幕底部
        wmParams.width = 1;
        wmParams.height = 1;
        wmParams.x = 0;
        wmParams.y = HEIGHT - wmParams.height;
        // Inflated with the application context because the window is added to the application's
        // WindowManager instead of this activity's.
        ViewGroup root = (ViewGroup) View.inflate(getApplicationContext(), R.layout.camera_preview, null);
        mCameraPreview = (WHSurfaceView) root.findViewById(R.id.sfv_preview);
        WindowManager winManger = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (winManger != null) {
            winManger.addView(root, wmParams);
        }
    }

    private void onQueryVideoHandler(short errCode, long mUserID, byte index) {
        long selfID = ConfManager.getInstance().getID();
        Log.e("queryVideo", errCode + "");
        // Swaps views only for a successful query of another user while not sharing; every other
        // case, including errCode 0 for self or while sharing, shows the error text for errCode.
        if (errCode == 0 && selfID != mUserID && !mSharing) {
            AttenderInfo selfInfo = ConfManager.getInstance().getAttenderByID(selfID);
            AttenderInfo otherInfo = ConfManager.getInstance().getAttenderByID(mUserID);
            RenderAdapter selfVideo = ConfManager.getInstance().getRenderAdapter(selfID, (byte) 0);
            RenderAdapter otherVideo = ConfManager.getInstance().getRenderAdapter(mUserID, index);
            // Any missing render or attender info leaves both layouts as they are.
            if (selfVideo == null || otherVideo == null || selfInfo == null || otherInfo == null) {
                return;
            }
            if (!mLeave) {
                mFloatLayout.setVisibility(View.VISIBLE);
                mFloatLayout.setRenderAdapter(selfVideo);
                WHMediaLayout.TextAttr textAttr = new WHMediaLayout.TextAttr(selfInfo.getNickName(),
                        0, 13, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"),
                        ConvertUtils.dp2px(5),
                        ConvertUtils.dp2px(0),
                        0,
                        ConvertUtils.dp2px(10));
                mFloatLayout.drawText(textAttr);
                mFloatLayout.bringToFront();
                mMediaLayout.setRenderAdapter(otherVideo);
                mMediaLayout.drawLeftTop(otherInfo.getNickName());
                // Releases the previous remote's video before recording the new ID, so at most one
                // remote render is held.
                if (mOtherID != 0) {
                    ConfManager.getInstance().releaseVideo(mOtherID, (byte) 0);
                }
                mOtherID = mUserID;
            }
        } else {
            showToast(ErrorMsg.getErrorDesc(errCode));
        }
    }

    private void onLeaveConfRoomHandler(short resultCode, long otherID, AttenderInfo info) {
        long selfID = ConfManager.getInstance().getID();
        Log.e("resultCode","resultCode"+resultCode+"userID"+otherID);
        // This user's own leave event is what closes the screen after a confirmed quit.
        if (selfID == otherID) {
            Log.e("errCode----》》》leave", "yes");
            hideProgressDialog();
            finish();
        } else if (otherID == mOtherID) {
            ArrayList<AttenderInfo> list = ConfManager.getInstance().getAttenderList();
            if (list == null || list.isEmpty()) {
                return;
            }
            if (mLeave || mSharing) {
                return;
            }
            // With two or more attenders, the first non-null entry that is not self takes the main
            // layout; if that entry has no render or info, mOtherID resets to 0 and the layout
            // keeps its last content.
            if (list.size() >= 2) {
                for (Iterator<AttenderInfo> it = list.iterator(); it.hasNext(); ) {
                    AttenderInfo i = it.next();
                    if (i == null) {
                        it.remove();
                        continue;
                    }
                    if (i.getID() == selfID) {
                        continue;
                    }
                    AttenderInfo person = ConfManager.getInstance().getAttenderByID(i.getID());
                    RenderAdapter otherVideo = ConfManager.getInstance().getRenderAdapter(i.getID(), (byte) 0);
                    if (otherVideo == null || person == null) {
                        mOtherID = 0;
                        return;
                    }
                    mMediaLayout.setRenderAdapter(otherVideo);
                    mMediaLayout.drawLeftTop(person.getNickName());
                    mOtherID = i.getID();
                    break;
                }
            } else {
                // With this user alone, self video returns to the main layout, the float is
                // cleared and hidden, and isQueryVideo resets so the next matching join triggers a
                // new query.
                mOtherID = 0;
                isQueryVideo = false;
                AttenderInfo self = ConfManager.getInstance().getAttenderByID(selfID);
                RenderAdapter selfVideo = ConfManager.getInstance().getRenderAdapter(selfID, (byte) 0);
                if (selfVideo == null || self == null) {
                    return;
                }
                if (!mLeave) {

                    mFloatLayout.removeRenderAdapter(true);
                    mFloatLayout.setVisibility(View.GONE);

                    mMediaLayout.setRenderAdapter(selfVideo);
                    mMediaLayout.drawLeftTop(self.getNickName());
                }
            }
        }
    }

    private void onGetSrvTimeHandler(long l) {
        RoomAttribute attr = ConfManager.getInstance().getRoomAttribute();
        if (attr == null) {
            return;
        }
        long endT = attr.getRoomEndTime();
        // Once server time reaches the room end time, polling stops so the finish is scheduled
        // only once, and the screen closes 3 seconds later.
        if (l >= endT) {
            showToast("会议结束，3秒后自动退出");
            mHandler.removeMessages(9);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("finish", "获取服务器时间回调");
                    finish();
                }
            }, 3000);
        }
    }

    private void onJoinConfRoomHandler(short errCode, int id, long mUserID, AttenderInfo info) {
        long selfID = ConfManager.getInstance().getID();
        // Ignores this user's own join and any join after quitting was confirmed.
        if (mUserID == selfID || mLeave) {
            return;
        }
        if (mSharing) {
            mOtherID = mUserID;
            return;
        }
        // Queries at most one remote, and only after this user holds the speaker role.
        if (isQueryVideo || !mSpeaker) {
            return;
        }
        // Only usernames starting with "js" or "zf" qualify; isQueryVideo is set even in voice
        // mode, so later joins never trigger a query there.
        if ((info.getUsername().startsWith("js") || info.getUsername().startsWith("zf"))) {
            isQueryVideo = true;
            if ("2".equals(voiceOrVideo)) {
                Log.e("queryVideo", "success");
                ConfManager.getInstance().queryVideo(mUserID, (byte) 0);
            }
        }
    }

    private void onTryMakeASpeakerHandler(short errCode, long opID, long mSpeakerID) {
        // Ignores results meant for other attenders; clearing mTryingSpeaker before the errCode
        // check lets any result re-enable the speaker button.
        if (mLeave || mSpeakerID != mSelfID) {
            return;
        }
        mTryingSpeaker = false;
        if (errCode == 0) {
            Log.e("TryMakeASpeaker", "success");
            mSpeaker = true;
            //获取全部人员简单信息，只查看第一个其他人员
            ArrayList<AttenderInfo> list = ConfManager.getInstance().getAttenderList();
            // Looks only at the first attender other than self: the return after the prefix test
            // ends the loop whether or not that attender matched.
            for (AttenderInfo info : list) {
                if (info.getID() == mSpeakerID) {
                    continue;
                }
                if (isQueryVideo) {
                    return;
                }
                if ((info.getUsername().startsWith("js") || info.getUsername().startsWith("zf"))) {
                    isQueryVideo = true;
                    if ("2".equals(voiceOrVideo)) {
                        Log.e("queryVideo", "success");
                        ConfManager.getInstance().queryVideo(info.getID(), (byte) 0);
                    }
                }
                return;
            }
            return;
        } else if (errCode == WHError.errWaiting) {
            Log.e("TryMakeASpeaker", "false");
            if (mIvSpeaker == null || mTvSpeaker == null) {
                return;
            }
            mIvSpeaker.setImageResource(R.drawable.ic_mic_wait);
            mTvSpeaker.setText("取消发言");
        }
    }

    private void onCancelASpeakerHandler(short errCode, long opID, long mSpeakerID) {
        // Same guard as the make-speaker handler; on success the role flag clears and the button
        // returns to its request state.
        if (mLeave || mSpeakerID != mSelfID) {
            return;
        }
        mTryingSpeaker = false;
        if (errCode == 0) {
            mSpeaker = false;
            if (mLlSpeaker == null || mTvSpeaker == null) {
                return;
            }
            mLlSpeaker.setSelected(false);

            mTvSpeaker.setText("申请发言");
        }
    }

    @Override
    public void onAudioTypeChange(int type, boolean voice) {
        // Types 0, 1 and 2 each show their own route toast, and any other value reports a failed
        // switch.
        switch (type) {
            case 0:
                showToast("已打开扬声器");
                break;
            case 1:
                showToast("已切换到听筒");
                break;
            case 2:
                showToast("已切换到耳机");
                break;
            default:
                showToast("切换失败");
        }
    }

    private void audioMute() {
        // Saves both current statuses before zeroing them, so audioDisMute can put them back;
        // calling audioDisMute first would restore the initial 1 values instead.
        mAudioIn = ConfManager.getInstance().getAudioStatus(3);
        mAudioOut = ConfManager.getInstance().getAudioStatus(4);
        ConfManager.getInstance().setAudioStatus(3, 0);
        ConfManager.getInstance().setAudioStatus(4, 0);
    }

    private void audioDisMute() {
        ConfManager.getInstance().setAudioStatus(3, mAudioIn);
        ConfManager.getInstance().setAudioStatus(4, mAudioOut);
    }

    @Override
    public void onAudioFocusLossTransient() {
        // Both temporary and permanent focus loss close conference audio, and regaining focus
        // restarts it; ducking leaves audio unchanged.
        ConfManager.getInstance().closeAudio();
    }

    @Override
    public void onAudioFocusLossForever() {
        ConfManager.getInstance().closeAudio();
    }

    @Override
    public void onAudioFocusGain() {
        ConfManager.getInstance().restartAudio();
    }

    @Override
    public void onAudioFocusDuck() {
    }

    @Override
    public void onNetworkError(short errCode, short switchType, short withProxy) {
        super.onNetworkError(errCode, switchType, withProxy);
        // Forwarded as message 16 to onFinishRoomHandler, which closes the screen for every error
        // code.
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", errCode);
        sendMessage(16, bundle);
    }


    private void onKickOutHandler(String reason) {
        showToast(reason + "，5秒后退出！");
        // Stops the time polling so a time-based finish cannot be scheduled as well, then closes
        // the screen 5 seconds after the toast.
        mHandler.removeMessages(9);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    private void onFinishRoomHandler(short errCode) {
        // Only three codes get a toast, and every code finishes the screen.
        switch (errCode) {
            case WHError.errNoNetwork:
                showToast("当前无可用网络:请检查后重试");
                break;
            case WHError.errDisconnect:
                showToast("网络连接断开:请检查后重新进入会议室");
                break;
            case WHError.errReconnecting:
                showToast("网络连接断开:请检查后重新进入会议室");
                break;
        }
        finish();
    }

    private void onModifyLoginPwdHandler(String reason) {
        showToast(reason + "，5秒后退出！");
        // Same delayed exit as a kick-out, with the poll stopped first.
        mHandler.removeMessages(9);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("finish", "密码修改回调");
                finish();
            }
        }, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2007 forwards the result and its data to ConfManager for screen
            // recording; other codes are ignored.
            case 2007:
                ConfManager.getInstance().onStartScreenRecord(resultCode, data);
                break;
        }
    }

    @Override
    public void onSendState(boolean isSuccess, String msg) {
        // Deletes the uploaded snapshot and reopens the upload gate, then shows the message only
        // when sending failed.
        if (photoFile.isFile() && photoFile.exists()) {
            photoFile.delete();
            isDeletePhoto = true;
        }
        if (!isSuccess) {
            showToast(msg);
        }
    }

    public void onAuthenticatedHandler(short resultCode) {
        hideProgressDialog();
        // Any nonzero authentication result closes the screen.
        if (resultCode != 0) {
            finish();
        }
    }

    @Override
    public void onGetRoomAttrSimpleList(short resultCode, int pageSize, ArrayList<RoomAttribute> list) {
        super.onGetRoomAttrSimpleList(resultCode, pageSize, list);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putInt("listSize", pageSize);
        bundle.putSerializable("listAttr", list);
        sendMessage(2, bundle);
    }

    @Override
    public void onJoinConfRoom(short resultCode, int roomID, long userID, AttenderInfo info) {
        // Every callback below calls super, copies its arguments into a handler Bundle and posts
        // them under a fixed code, so the switch in EXHandler.handleMessage does the real work.
        super.onJoinConfRoom(resultCode, roomID, userID, info);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putInt("roomID", roomID);
        bundle.putLong("userID", userID);
        bundle.putSerializable("info", info);
        sendMessage(4, bundle);
    }

    @Override
    public void onLeaveConfRoom(short resultCode, long userID, AttenderInfo info) {
        super.onLeaveConfRoom(resultCode, userID, info);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putLong("userID", userID);
        bundle.putSerializable("info", info);
        sendMessage(5, bundle);
    }

    @Override
    public void onQueryVideo(short resultCode, long userID, byte index) {
        super.onQueryVideo(resultCode, userID, index);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putLong("dstID", userID);
        bundle.putByte("index", index);
        sendMessage(6, bundle);
    }

    @Override
    public void onGetSrvTime(long srvTime) {
        super.onGetSrvTime(srvTime);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putLong("srvTime", srvTime);
        sendMessage(8, bundle);
    }

    @Override
    public void onTryMakeASpeaker(short resultCode, long opID, long speakerID) {
        super.onTryMakeASpeaker(resultCode, opID, speakerID);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putLong("opID", opID);
        bundle.putLong("speakerID", speakerID);
        sendMessage(10, bundle);
    }

    @Override
    public void onTryCancelSpeaker(short resultCode, long opID, long speakerID) {
        super.onTryCancelSpeaker(resultCode, opID, speakerID);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putLong("opID", opID);
        bundle.putLong("cancelID", speakerID);
        sendMessage(11, bundle);
    }

    @Override
    public void onTryMakeAScrSharer(short resultCode, long opID, long sharerID, String opName) {
        super.onTryMakeAScrSharer(resultCode, opID, sharerID, opName);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putLong("dstID", sharerID);
        sendMessage(12, bundle);
    }

    @Override
    public void onTryCancelScrSharer(short resultCode, long opID, long sharerID) {
        super.onTryCancelScrSharer(resultCode, opID, sharerID);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putShort("resultCode", resultCode);
        bundle.putLong("dstID", sharerID);
        sendMessage(13, bundle);
    }

    @Override
    public void onRelayProtocolKickOut(long opID, long dstID, String username) {
        super.onRelayProtocolKickOut(opID, dstID, username);
        Bundle bundle = mHandler.obtainBundle();
        // Kick-out, banned account, closed room, deleted account and deleted room all post message
        // 14 and differ only in the reason text shown by onKickOutHandler.
        bundle.putString("reason", "您被请出会议室！");
        sendMessage(14, bundle);
    }

    @Override
    public void onUserHasBeenForbidden(short resultCode) {
        super.onUserHasBeenForbidden(resultCode);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putString("reason", "您的账号已被禁用！");
        sendMessage(14, bundle);
    }

    @Override
    public void onRelayProtocolCloseConference(long resultCode) {
        super.onRelayProtocolCloseConference(resultCode);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putString("reason", "会议室已被关闭！");
        sendMessage(14, bundle);
    }

    @Override
    public void onUserHasBeenDeleted(short resultCode, long roomID) {
        super.onUserHasBeenDeleted(resultCode, roomID);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putString("reason", "您的账号已被删除！");
        sendMessage(14, bundle);
    }

    @Override
    public void onDeleteRoom() {
        super.onDeleteRoom();
        Bundle bundle = mHandler.obtainBundle();
        bundle.putString("reason", "会议室已被删除！");
        sendMessage(14, bundle);
    }

    @Override
    public void onModifyLoginPwd(short resultCode) {
        super.onModifyLoginPwd(resultCode);
        Bundle bundle = mHandler.obtainBundle();
        bundle.putString("reason", "您的密码已被修改，请重新登录！");
        sendMessage(15, bundle);
    }

    @Override
    public void onUserWaiting(int roomID, long userID, String nickname, boolean waiting) {

    }

    private void sendMessage(int what, Bundle bundle) {
        // Takes a Message from the handler's pool; with a null bundle no data is attached, and the
        // handler's null checks then skip that code.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (bundle != null) {
            msg.setData(bundle);
        }
        mHandler.sendMessage(msg);
    }

    public void registerPhoneCallReceiver() {
        mPhoneCallReceive = new PhoneCallReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Listens for both phone-state changes and outgoing calls at the highest priority;
        // onDestroy unregisters this receiver.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneCallReceive, intentFilter);
    }

    public void registerHeadsetReceiver() {
        mHeadsetReceive = new HeadsetReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetReceive, intentFilter);
    }

    class HeadsetReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mVoiceUtil == null) {
                return;
            }
            // A "state" extra of 0 means the headset was unplugged; intents without the extra are
            // ignored.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    mVoiceUtil.onHeadSetOff();
                } else {
                    mVoiceUtil.onHeadSetOn();
                }
            }
        }
    }

    class PhoneCallReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // An outgoing call closes conference audio and, if this user owns the screen share,
            // pauses it.
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                ConfManager.getInstance().closeAudio();
                if (ConfManager.getInstance().getWelvoTiaID() == mSelfID) {
                    //暂停屏幕分享
                    ConfManager.getInstance().pauseWelvoTia();
                }
            } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                //电话状态改变
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return;
                }
                // Reads the current call state from TelephonyManager instead of the intent: idle
                // restarts audio and resumes this user's share, ringing closes audio and pauses
                // the share, and any other state changes nothing.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        ConfManager.getInstance().restartAudio();
                        if (ConfManager.getInstance().getWelvoTiaID() == mSelfID) {
                            //屏幕分享恢复
                            ConfManager.getInstance().continueWelvoTia();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        //取消当前音频
                        ConfManager.getInstance().closeAudio();
                        if (ConfManager.getInstance().getWelvoTiaID() == mSelfID) {
                            //暂停屏幕分享
                            ConfManager.getInstance().pauseWelvoTia();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Static nested handler that gets the activity as a parameter of handleMessage; the message
     * codes match those posted by the callback methods and the self-reposting poll.
     */
    static class EXHandler extends BaseHandler<RoomActivity> {

        EXHandler(RoomActivity obj) {
            super(obj);
        }

        @Override
        protected void handleMessage(RoomActivity room, Message msg, Bundle bundle) {
            switch (msg.what) {
                case 1:
                    if (bundle != null) {
                        //身份验证完成
                        room.onAuthenticatedHandler(bundle.getShort("resultCode"));
                    }
                    break;
                case 2:
                    if (bundle != null) {
                        bundle.getShort("resultCode");
                        bundle.getInt("listSize");
                        bundle.getSerializable("listAttr");
                    }
                    break;
                case 4:
                    if (bundle != null) {
                        //加入会议室
                        short errCode = bundle.getShort("resultCode");
                        int id = bundle.getInt("roomID");
                        long mUserID = bundle.getLong("userID");
                        AttenderInfo info = (AttenderInfo) bundle.getSerializable("info");
                        room.onJoinConfRoomHandler(errCode, id, mUserID, info);
                    }
                    break;
                case 5:
                    if (bundle != null) {
                        //离开会议室
                        short resultCode = bundle.getShort("resultCode");
                        long userID = bundle.getLong("userID");
                        AttenderInfo info = (AttenderInfo) bundle.getSerializable("info");
                        room.onLeaveConfRoomHandler(resultCode, userID, info);
                    }
                    break;
                case 6:
                    if (bundle != null) {
                        //查看其他人音视频
                        short errCode = bundle.getShort("resultCode");
                        long mUserID = bundle.getLong("dstID");
                        byte index = bundle.getByte("index");
                        room.onQueryVideoHandler(errCode, mUserID, index);
                    }
                    break;
                case 8:
                    //调用获取服务器时间
                    if (bundle != null) {
                        room.onGetSrvTimeHandler(bundle.getLong("srvTime"));
                    }
                    break;
                case 9:
                    //每秒获取一次服务器时间
                    ConfManager.getInstance().getSrvTime();
                    // Posts itself again after 1000 ms, so the poll runs until onPause or an exit
                    // path removes message 9.
                    sendEmptyMessageDelayed(9, 1 * 1000);
                    break;
                case 10:
                    //请求发言回调
                    if (bundle != null) {
                        short errCode = bundle.getShort("resultCode");
                        long opID = bundle.getLong("opID");
                        long speakerID = bundle.getLong("speakerID");
                        room.onTryMakeASpeakerHandler(errCode, opID, speakerID);
                    }
                    break;
                case 11:
                    //取消发言回调
                    if (bundle != null) {
                        short errCode = bundle.getShort("resultCode");
                        long opID = bundle.getLong("opID");
                        long cancelID = bundle.getLong("cancelID");
                        room.onCancelASpeakerHandler(errCode, opID, cancelID);
                    }
                    break;
                case 14:
                    //被踢出会议室
                    if (bundle != null) {
                        String reason = bundle.getString("reason");
                        room.onKickOutHandler(reason);
                    }
                    break;
                case 15:
                    //修改密码
                    if (bundle != null) {
                        String reason = bundle.getString("reason");
                        room.onModifyLoginPwdHandler(reason);
                    }
                    break;
                case 16:
                    //网络断开
                    if (bundle != null) {
                        short errCode = bundle.getShort("resultCode");
                        room.onFinishRoomHandler(errCode);
                    }
                    break;
            }
        }

        @Override
        protected void beforeQuitLooper(RoomActivity obj) {
        }
    }

}
