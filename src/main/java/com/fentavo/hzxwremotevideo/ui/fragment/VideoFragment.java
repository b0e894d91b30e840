/*
 * Shows the signed-in user's meeting details with a countdown to the meeting start, and lets them
 * join the video room once that countdown has finished. On each resume with no join in progress,
 * it calls refreshData(0) to fetch meeting info. The join button first checks the overlay
 * permission and then the audio and picture permissions, and only then calls refreshData(1). The
 * static type field records which request is pending. When the reply arrives, getInfoSueecss
 * either fills the views and restarts the countdown (type 0), or builds a JoinRoomBean and passes
 * it to MainActivity.login after three seconds (type 1). isLoadingRoom blocks repeated joins until
 * it is cleared.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.JoinRoomBean;
import com.fentavo.hzxwremotevideo.bean.MeetingBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.model.CriVideoRoomViewModel;
import com.fentavo.hzxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.navigator.IRefreshPhoto;
import com.fentavo.hzxwremotevideo.ui.activity.MainActivity;
import com.fentavo.hzxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.hzxwremotevideo.utils.DateUtil;
import com.fentavo.hzxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class VideoFragment extends Fragment implements ICriVideoRoomInterface, IRefreshPhoto,
        IPopupInterface {

    /**
     * Static, so it is shared by every instance. refreshData sets it to 0 or 1 before each
     * request, and it picks the branch in getInfoSueecss. onDestroyView resets it to -1, so a
     * reply that arrives later matches neither branch and is ignored.
     */
    public static int type = -1;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.id_tv)
    TextView idTv;
    @BindView(R.id.custody_tv)
    TextView custodyTv;
    @BindView(R.id.custody_id_tv)
    TextView custodyIdTv;
    @BindView(R.id.apply_tv)
    TextView applyTv;
    @BindView(R.id.start_tv)
    TextView startTv;
    @BindView(R.id.over_tv)
    TextView overTv;
    @BindView(R.id.meet_time_title)
    TextView meetTimeTitle;
    @BindView(R.id.meet_time_content)
    TextView meetTimeContent;
    @BindView(R.id.add_btn)
    TextView addBtn;
    @BindView(R.id.progressBarLarge)
    ProgressBar progressBarLarge;
    @BindView(R.id.meeting_info)
    ScrollView meetingInfo;
    @BindView(R.id.remind_tv)
    TextView remindTv;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    Unbinder unbinder;

    private CountDownTimer countDownTimer;
    /**
     * Remaining countdown in milliseconds, taken from the meeting's timelong in seconds times
     * 1000.
     */
    private long timeStemp;
    private CriVideoRoomViewModel criVideoRoomViewModel;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private MeetingBean meetingBean;
    /**
     * Set to true only by the countdown's onFinish and reset whenever a new countdown starts. A
     * join reply is acted on only while it is true.
     */
    private boolean isStart;
    /**
     * Set after a join request is sent. It is cleared on failure, on a "not started" reply, one
     * second after listener(), and in onDestroyView. While set, it blocks both further join taps
     * and the refresh in onResume.
     */
    private boolean isLoadingRoom = false;
    public JoinRoomBean joinRoomBean;

    private PopupWindowUtils popupWindowUtils;
    private PermissionPageUtils permissionPageUtils;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, null);
        unbinder = ButterKnife.bind(this, view);
        isStart = false;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached meeting from shared preferences, used until getInfoSueecss replaces it with a
        // fresh result.
        meetingBean = SharedPreferencesUtil.getMeetingBean();
    }

    /**
     * Stores mType in the static type before the request so the reply handler knows its purpose.
     * It creates the view model lazily with this fragment as its callback and loads person info
     * from preferences once. Results come back through getInfoSueecss or getInfoFailed.
     */
    public void refreshData(int mType) {
        type = mType;
        if (criVideoRoomViewModel == null) {
            criVideoRoomViewModel = new CriVideoRoomViewModel(this);
        }
        if (applyInfoParam == null) {
            applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        }
        criVideoRoomViewModel.getMeetingInfo(applyInfoParam, 1, null);
    }

    /**
     * Called only after a successful type 0 reply, so meetingBean is non-null and the views are
     * bound.
     */
    private void initData() {
        nameTv.setText(meetingBean.getFamilyname());
        idTv.setText(meetingBean.getCertno());
        custodyTv.setText(meetingBean.getUsername());
        custodyIdTv.setText(meetingBean.getUserno());
        applyTv.setText(DateUtil.setTime(meetingBean.getApplytime()));
        startTv.setText(DateUtil.setTime(meetingBean.getStarttime()));
        overTv.setText(DateUtil.setTime(meetingBean.getEndtime()));
        timeStemp = meetingBean.getTimelong() * 1000;
        initView();
        permissionPageUtils = new PermissionPageUtils(getActivity());
    }

    private void initView() {
        // Cancels any earlier timer, because each resume refetches and would otherwise leave two
        // timers writing to the same view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Cleared so that joining waits until the new countdown finishes.
        isStart = false;
        countDownTimer = new CountDownTimer(timeStemp, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeStemp = timeStemp - 1000;
                // For example, millisUntilFinished 125000 gives minute 2 and second (125000 -
                // 120000) / 1000 = 5. Below one minute, only seconds are shown.
                long minute = millisUntilFinished / (60 * 1000);
                long second = (millisUntilFinished - minute * 60 * 1000) / 1000;
                if (minute >= 1) {
                    meetTimeContent.setText(minute + "分" + second + "秒");
                } else {
                    meetTimeContent.setText(second + "秒");
                }
            }

            @Override
            public void onFinish() {
                meetTimeContent.setText("会见已开始，请尽快进入会见！");
                isStart = true;
            }
        };
        countDownTimer.start();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh while a join is in flight; otherwise refreshData(0) would overwrite
        // type 1 before the join reply arrives.
        if (!isLoadingRoom)
            refreshData(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoadingRoom = false;
        // The timer is cancelled here so its callbacks stop touching meetTimeContent once unbind
        // has nulled it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        isStart = false;
        type = -1;
        unbinder.unbind();
    }


    @OnClick(R.id.add_btn)
    public void onClick() {
        getOrStartMeet();
    }

    /**
     * On API 23 and above, the overlay permission is required first. If it is missing, this opens
     * the overlay settings page for this package, or general settings if no activity handles that,
     * and returns without joining, so the user must tap again. Below API 23 it joins directly.
     */
    private void getOrStartMeet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShort("请去设置中打开应用悬浮窗权限");
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            } else {
                getPermission();
            }
        } else {
            if (!isLoadingRoom) {
                refreshData(1);
                isLoadingRoom = true;
            } else
                ToastUtils.showShort("进入会见中，请稍等！");
        }

    }


    /**
     * Requests both permission groups. It joins only when isAll is true, so a partial grant does
     * nothing here. Any denial shows the explanation popup.
     */
    private void getPermission() {
        XXPermissions.with(getActivity())
                .permission(AuthorizationUtils.AudioPermissions, AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            if (!isLoadingRoom) {
                                refreshData(1);
                                isLoadingRoom = true;
                            } else
                                ToastUtils.showShort("进入会见中，请稍等！");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        showPopup();
                    }
                });
    }

    private void showPopup() {
        // A new popup is created each time with this fragment as its callback. The code 84 is what
        // onAgreePremission checks for.
        popupWindowUtils = new PopupWindowUtils(getActivity());
        popupWindowUtils.setiPopupInterface(this);
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_video, 84);
    }

    @Override
    public void getInfoSueecss(MeetingBean result) {
        if (type == 0) {
            meetingBean = result;
            // Success shows the details and starts the countdown; otherwise only the reminder text
            // is shown.
            if (meetingBean.isSuccess()) {
                meetingInfo.setVisibility(View.VISIBLE);
                remindTv.setVisibility(View.GONE);
                initData();
            } else {
                meetingInfo.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
            }
        } else if (type == 1) {
            // Join path. The fresh result replaces meetingBean, and its room fields are copied
            // into joinRoomBean.
            if (isStart) {
                meetingBean = result;
                joinRoomBean = new JoinRoomBean();
                joinRoomBean.setUsername(meetingBean.getJS());
                joinRoomBean.setAddr(meetingBean.getIp());
                joinRoomBean.setRoomID(meetingBean.getMeetno());
                joinRoomBean.setMeetInfoId(meetingBean.getMeetInfoId());
                joinRoomBean.setEndTimelong(meetingBean.getEndTimelong());
                // Null-checked because the reply may arrive after the views were unbound.
                if (null != progressContainer)
                    progressContainer.setVisibility(View.VISIBLE);
                // Shows the progress overlay for three seconds before logging in. If the fragment
                // has detached by then, getActivity returns null and nothing happens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null)
                            mainActivity.login(joinRoomBean);
                    }
                }, 3000);
            } else {
                // Clears the flag so the user can tap again once the countdown ends.
                isLoadingRoom = false;
                ToastUtils.showShort("会见未开始！");
            }
        }
    }

    @Override
    public void getInfoFailed(String msg) {
        isLoadingRoom = false;
        // Null-checked since a failure can arrive after onDestroyView.
        if (meetingInfo != null && remindTv != null) {
            meetingInfo.setVisibility(View.GONE);
            remindTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity or this cast throws. This fragment registers itself there
        // as the IRefreshPhoto callback.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setiRefreshPhoto(this);
    }

    @Override
    public void listener() {
        if (null != progressContainer)
            progressContainer.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingRoom = false;
            }
        }, 1000);
    }

    @Override
    public void onPermission(boolean havePermission) {
        // Popup result: true retries the permission request, false shows the popup again.
        if (havePermission) {
            getPermission();
        } else {
            showPopup();
        }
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
        // Only the popup shown with code 84 is handled. It is dismissed before opening the
        // permission settings page.
        if (84 == type) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }
}
