/*
 * Shows one record's details and a three-column grid of family contacts, and starts a voice or
 * video call to the contact that is tapped. The record bean reaches the activity through a static
 * field that newInstance sets before the start, and onCreate then reads it. If the field is null
 * the screen shows a toast and closes. A tap passes the pending-call, balance and monthly-count
 * checks, then a voice/video dialog, and then a CriminalOpenParam goes to CriminalOpenViewModel.
 * The view model answers through onSuccess, which opens VideoRoomActivity, or through onFailed,
 * which returns to login. A TimeThread given mHandler drives the title clock.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.adapter.ReceivePersonAdapter;
import com.fentavo.hzxwremotevideo.bean.CreateRoomInfoBean;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.bean.JoinRoomBean;
import com.fentavo.hzxwremotevideo.bean.RoomInfoBean;
import com.fentavo.hzxwremotevideo.model.CriminalOpenViewModel;
import com.fentavo.hzxwremotevideo.navigator.ICriminalOpen;
import com.fentavo.hzxwremotevideo.network.Param.CriminalOpenParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.utils.TimeThread;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReceiveActivity extends BaseActivity implements ICriminalOpen {

    /**
     * Static, so it holds whatever bean the last newInstance call passed, and every instance of
     * this activity reads that same value.
     */
    private static CriminalInfoBean mCriminalInfoBean;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.id_content)
    TextView idContent;
    @BindView(R.id.level_content)
    TextView levelContent;
    @BindView(R.id.name_content)
    TextView nameContent;
    @BindView(R.id.charge_content)
    TextView chargeContent;
    @BindView(R.id.prison_content)
    TextView prisonContent;
    @BindView(R.id.deadline_content)
    TextView deadlineContent;
    @BindView(R.id.receive_recycler)
    RecyclerView receiveRecycler;
    @BindView(R.id.count_content)
    TextView countContent;
    private ReceivePersonAdapter mAdapter;
    private List<CriminalInfoBean.FamiliesBean> mList = new ArrayList<>();
    private List<CriminalInfoBean.FamiliesBean> testList = new ArrayList<>();
    /**
     * Parsed from the record in initData and shown in countContent. Only onSuccess lowers it, and
     * a value of zero or below blocks new calls.
     */
    private int meetingCount;
    private CriminalOpenViewModel mViewModel;
    /**
     * True from the moment a room request is sent until onSuccess or onFailed clears it. While it
     * is true, taps only show a wait toast, so only one request is in flight at a time.
     */
    private boolean isLoad = false;
    /**
     * "1" means voice and "2" means video, as the dialog buttons set it. It is kept in a field
     * because onSuccess passes it on to VideoRoomActivity once the request returns.
     */
    private String voiceOrVideo = "2";
    /**
     * Saved when a call option is chosen, so that onSuccess can use it as the room's show name.
     */
    private String familyName;
    private TimeThread mThread;
    /**
     * 消息1：在标题栏显示当前日期时间
     */
    private Handler mHandler = new Handler() {
        // The Handler is created while the activity is being constructed on the main thread, so
        // messages from TimeThread are handled there and may update titleTv directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    long sysTime = System.currentTimeMillis();
                    CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd", sysTime);
                    CharSequence sysTimeTime = DateFormat.format("HH:mm:ss", sysTime);
                    titleTv.setText(sysTimeStr + "  " + sysTimeTime);
                    // Each clock message resizes the title to x16, while initData set it to x10.
                    // Once the clock ticks, the title is therefore larger than the other header
                    // texts.
                    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x16));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acticity跳转
     *
     * @param activity
     * @param bean
     */
    public static void newInstance(Activity activity, CriminalInfoBean bean) {
        Intent intent = new Intent(activity, ReceiveActivity.class);
        // The bean goes through the static field and not through the intent. initView treats a
        // null field as an error.
        mCriminalInfoBean = bean;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT (API 19), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_receive);
        // Binding must come before initView, because initData writes to the bound views.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 初始化View
     */
    private void initView() {
        if (mCriminalInfoBean != null) {
            initData();
        } else {
            ToastUtils.showShort("数据获取错误，请重新登录！");
            finish();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Integer.valueOf needs integer text: "3" gives 3, and a non-numeric or null count throws
        // NumberFormatException.
        meetingCount = Integer.valueOf(mCriminalInfoBean.getCriminal().getMeetcount());
        idContent.setText(mCriminalInfoBean.getCriminal().getUserno());
        nameContent.setText(mCriminalInfoBean.getCriminal().getUsername());
        prisonContent.setText(mCriminalInfoBean.getCriminal().getOwnArea2().getName());
        deadlineContent.setText(mCriminalInfoBean.getCriminal().getPrisonterm());
        chargeContent.setText(mCriminalInfoBean.getCriminal().getCause());
        levelContent.setText(mCriminalInfoBean.getCriminal().getTremoteLevelset().getLevelname());
        countContent.setText(String.valueOf(meetingCount));
        mViewModel = new CriminalOpenViewModel();
        mViewModel.setiCriminalOpen(this);
        // The adapter receives this list, and the click handlers index into it by adapter
        // position, so both must stay the same list.
        mList = mCriminalInfoBean.getFamilies();
        // Three columns, so seven contacts fill rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        receiveRecycler.setLayoutManager(gridLayoutManager);
        initAdapter();
        // getDimension returns pixels, so setTextSize is given COMPLEX_UNIT_PX and the shown
        // size matches the resource value.
        back.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x10));
        newBtn.setText("密码修改");
        newBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x10));
        titleTv.setText("视频电话");
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x10));
        // Removes all compound drawables, so new_btn shows only its text.
        newBtn.setCompoundDrawables(null, null, null, null);
        // The title reads "视频电话" until the thread's first message replaces it with the date and
        // time.
        mThread = new TimeThread(mHandler);
        mThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mThread stays null when initView closed the screen without running initData, so the
        // check avoids a NullPointerException.
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new ReceivePersonAdapter(this, mList);
            mAdapter.setOnRecyclerViewItemListener(new ReceivePersonAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onBookItemClickListener(final int position) {
                    // Checks run in this order: a pending call, then balance below minMoney (for
                    // example balance 5 with minimum 10 is refused), then a monthly count of zero
                    // or less. Only when all three pass does the dialog open.
                    if (isLoad) {
                        ToastUtils.showShort("电话拨打中，请稍等！");
                    } else {
                        if (mCriminalInfoBean.getCriminal().getBalance() < mCriminalInfoBean.getCriminal().getMinMoney()) {
                            ToastUtils.showShort("余额不足，拨打失败！");
                        } else {
                            if (meetingCount <= 0) {
                                ToastUtils.showShort("本月会见次数不足，拨打失败！");
                            } else {
                                // The neutral button only closes the dialog. The positive and
                                // negative buttons send the same request, differing only in
                                // voiceOrVideo ("1" for voice, "2" for video).
                                AlertDialog.Builder builder = new AlertDialog.Builder(ReceiveActivity.this).setTitle("温馨提示")
                                        .setMessage("请选择拨打方式" + "" + mList.get(position).getFamilyname())
                                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setPositiveButton("语音", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The fields are set before the request so that
                                                // onSuccess can read the mode and the name that were
                                                // chosen.
                                                voiceOrVideo = "1";
                                                familyName = mList.get(position).getFamilyname();
                                                CriminalOpenParam criminalOpenParam = new CriminalOpenParam();
                                                criminalOpenParam.setUserNo(mCriminalInfoBean.getUserId());
                                                criminalOpenParam.setFamilyAccount(mList.get(position).getTelephone());
                                                criminalOpenParam.setCid(XwVideoApp.fcid);
                                                criminalOpenParam.setFamilyInfoIds(mList.get(position).getId());
                                                criminalOpenParam.setVoiceOrvideo(voiceOrVideo);
                                                mViewModel.getCreateRoomInfo(criminalOpenParam);
                                                // Set after the request is sent; blocks further taps
                                                // until a callback resets it.
                                                isLoad = true;
                                            }
                                        }).setNegativeButton("视频", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                voiceOrVideo = "2";
                                                familyName = mList.get(position).getFamilyname();
                                                CriminalOpenParam criminalOpenParam = new CriminalOpenParam();
                                                criminalOpenParam.setUserNo(mCriminalInfoBean.getUserId());
                                                criminalOpenParam.setFamilyAccount(mList.get(position).getTelephone());
                                                criminalOpenParam.setCid(XwVideoApp.fcid);
                                                criminalOpenParam.setFamilyInfoIds(mList.get(position).getId());
                                                criminalOpenParam.setVoiceOrvideo(voiceOrVideo);
                                                mViewModel.getCreateRoomInfo(criminalOpenParam);
                                                isLoad = true;
                                            }
                                        });
                                builder.show();
                            }
                        }
                    }
                }
            });
        } else {
            // Path for an adapter that already exists: it gets the current mList and redraws every
            // item.
            mAdapter.refreshData(mList);
            mAdapter.notifyDataSetChanged();
        }
        receiveRecycler.setAdapter(mAdapter);
    }


    @OnClick({R.id.back, R.id.new_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back opens CriVideoRoomActivity with the same bean and closes this screen, so it
                // does not stay on the back stack.
                CriVideoRoomActivity.newInstance(this, mCriminalInfoBean);
                finish();
                break;
            case R.id.new_btn:
                ModificationActivity.newInstance(this, 2, mCriminalInfoBean.getCriminal().getId());
                break;
        }
    }


    @Override
    public void onSuccess(CreateRoomInfoBean result) {
        // Lowers only this screen's count, for example 3 to 2, so that another call is blocked
        // once it reaches 0.
        meetingCount--;
        countContent.setText(String.valueOf(meetingCount));
        JoinRoomBean joinRoomBean = new JoinRoomBean();
        joinRoomBean.setUsername(result.getZf());
        joinRoomBean.setAddr(result.getZfIp());
        joinRoomBean.setRoomID(String.valueOf(result.getRoomId()));
        RoomInfoBean roomInfoBean = new RoomInfoBean();
        roomInfoBean.setMeetId(result.getMeetId());
        roomInfoBean.setShowName(familyName);
        // Cleared before navigating, so after returning here another call can be started.
        isLoad = false;
        VideoRoomActivity.newInstance(this, roomInfoBean, 4, voiceOrVideo);

    }

    @Override
    public void onFailed(String text) {
        // The failure text is ignored. The code clears IntentService.meetingID and opens
        // LoginActivity with NEW_TASK and CLEAR_TASK, which removes every activity in the current
        // task, this one included.
        IntentService.meetingID = null;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        isLoad = false;
    }
}
