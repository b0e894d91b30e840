/*
 * Drives a meeting-application form. It loads meeting-length and bound-person choices through an
 * ApplyViewModel, lets the user pick a start time and relations, and submits the collected fields
 * as an ApplyInfoParam. The fragment registers itself as the view model's navigator, so results
 * come back through the on... callbacks, which fill the two spinners, the relation list and the
 * time text. The spinner listeners write timeLong, userName and userNo, and verification() reads
 * them later. The isLoad and isLoadTime flags block repeat submits and time requests until their
 * callbacks reset them, and each failure callback clears IntentService.meetingID and, when an
 * activity is attached, opens login and finishes the host.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.adapter.FamilyAdapter;
import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;
import com.fentavo.hzxwremotevideo.bean.TimeLongBean;
import com.fentavo.hzxwremotevideo.model.ApplyViewModel;
import com.fentavo.hzxwremotevideo.navigator.IApplyInterface;
import com.fentavo.hzxwremotevideo.navigator.IRelationReceiveInterface;
import com.fentavo.hzxwremotevideo.navigator.TimeNavigator;
import com.fentavo.hzxwremotevideo.network.Param.ApplyInfoParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.hzxwremotevideo.ui.activity.RelationReceiveActivity;
import com.fentavo.hzxwremotevideo.utils.CustomDatePicker;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplyFragment extends Fragment implements IApplyInterface, IRelationReceiveInterface, TimeNavigator {
    Unbinder unbinder;
    @BindView(R.id.time_long_spin)
    Spinner timeLongSpin;
    @BindView(R.id.register_btn)
    TextView registerBtn;
    @BindView(R.id.first)
    LinearLayout first;
    @BindView(R.id.load_tv)
    TextView loadTv;

    @BindView(R.id.person_linear)
    LinearLayout personLinear;
    @BindView(R.id.line_one)
    View lineOne;
    @BindView(R.id.relation_recycler)
    RecyclerView relationRecycler;

    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.txt_tv)
    TextView txtTv;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.binding_cri_spin)
    Spinner bindingCriSpin;
    @BindView(R.id.time_tv)
    TextView timeTv;

    /**
     * Written by the duration spinner listener; if it is null or empty, verification stops with a
     * toast.
     */
    private String timeLong;
    private String type;
    private PersonInfoBean.BodyBean.AccountBean personInfo;
    /**
     * Taken from cirInfo at the selected spinner position; it is sent as userno and also passed to
     * RelationReceiveActivity.
     */
    private String userNo;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> criAdapter;
    private Context context;
    /**
     * True while a meet-time request is pending; only onSuccessGetTime and onFailedGetTime clear
     * it.
     */
    private boolean isLoadTime = false;
    /**
     * User numbers in the same order as the names in criAdapter, so one spinner position indexes
     * both.
     */
    private List<String> cirInfo;
    private View baseView;
    /**
     * Host activity, set in onAttach and nulled in onDetach; the failure callbacks check it before
     * finishing the activity.
     */
    private Activity mCtx;
    /**
     * False between a submit and its onSuccess or onFailed callback, so register_btn clicks in
     * that window only show a toast.
     */
    private boolean isLoad = true;
    private ApplyViewModel applyViewModel;
    private ApplyInfoParam applyInfoParam;
    private String person;
    private String userName;
    private String updateTime;
    private FamilyAdapter mAdapter;
    /**
     * Relations chosen for the application; at most the first two entries are copied into id1 and
     * id2.
     */
    private List<RelationInfoBean> mRelationList = new ArrayList<>();
    private PopupWindowUtils popupWindowUtils;
    private CustomDatePicker customDatePicker2;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params declared on the root for the container are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_apply, null);
        unbinder = ButterKnife.bind(this, view);
        baseView = view;
        // context is the same object as mCtx, and it must be set before initData passes it to the
        // decoration and layout manager.
        context = mCtx;
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {


        popupWindowUtils = new PopupWindowUtils(mCtx, this);
        relationRecycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        relationRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Person info is read from stored preferences. If it is null, the bound-person request is
        // skipped, and a later submit is rejected in verification.
        personInfo = SharedPreferencesUtil.getPersonInfoBean();

        // The field is not cleared in onDestroyView, so the view model is built and linked to this
        // navigator only once across view recreations.
        if (applyViewModel == null) {
            applyViewModel = new ApplyViewModel();
            applyViewModel.setApplyNavigator(this);

        }
        // Both requests answer asynchronously through onSuccessTime/onFailedTime and
        // onSuccessLoad/onFailedLoad.
        applyViewModel.getTimeLong();
        if (personInfo != null) {
            applyViewModel.getBindingCriList(personInfo.getIdCard());
        }
    }

    /**
     * Resets the form for a new application: it shows the form, selects the first spinner entries,
     * clears the password and relations, and hides the loaded message. Dropping mAdapter makes the
     * next onSuccessReceive build a fresh adapter.
     */
    public void newVisible() {
        first.setVisibility(View.VISIBLE);
        timeLongSpin.setSelection(0, true);
        bindingCriSpin.setSelection(0, true);
        passwordEt.setText("");
        updateTime = String.valueOf(System.currentTimeMillis());
        loadTv.setVisibility(View.GONE);
        // A new empty list is handed to the adapter before the adapter is released, so the
        // recycler shows no rows.
        mRelationList = new ArrayList<>();
        if (mAdapter != null) {
            mAdapter.refreshData(mRelationList);
            mAdapter.notifyDataSetChanged();
            mAdapter = null;
        }
    }

    /**
     * Replaces the form with the loaded message after a successful application.
     */
    private void registerVisible() {
        first.setVisibility(View.GONE);
        loadTv.setVisibility(View.VISIBLE);
        passwordEt.setText("");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view, so later callbacks null-check views or look them up
        // again from baseView, as onSuccessTime and onSuccessLoad do.
        unbinder.unbind();

        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        // Re-opens the submit guard, so a recreated view does not start with the button locked.
        isLoad = true;
        if (adapter != null) {
            adapter = null;
        }

        if (mAdapter != null) {
            mAdapter = null;
        }
        mRelationList = new ArrayList<>();
    }

    @OnClick({R.id.register_btn, R.id.receive_time_btn, R.id.person_linear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_btn:
                if (isLoad) {
                    verification();
                } else {
                    ToastUtils.showShort("预约申请中，请稍候！");

                }

                break;
            case R.id.receive_time_btn:
                // The flag is set before the request, so a second tap during loading only shows a
                // toast.
                if (!isLoadTime) {
                    isLoadTime = true;
                    applyViewModel.getMeetTime();
                } else {
                    ToastUtils.showShort("时间加载中，请稍等！");

                }
                break;
            case R.id.person_linear:
                // Choosing relations needs the ID card number; userNo is whatever the person
                // spinner last set and is null if no person was loaded.
                if (personInfo != null && personInfo.getIdCard() != null) {
                    RelationReceiveActivity.newInstance(mCtx, this, personInfo.getIdCard(), userNo);
                } else {
                    ToastUtils.showShort("身份证号为空，请联系管理员！");

                }

                break;
            default:
                break;

        }
    }

    /**
     * Builds the ApplyInfoParam step by step and returns at the first missing field with a toast.
     * Only when every check passes does it lock isLoad, show the progress overlay and call apply.
     */
    private void verification() {
        if (personInfo == null) {
            Toast.makeText(context, "请选择在押人员", Toast.LENGTH_SHORT).show();
            return;
        }
        applyInfoParam = new ApplyInfoParam();
        applyInfoParam.setFamilyname(personInfo.getFamilyName());
        applyInfoParam.setUserno(userNo);
        applyInfoParam.setPhone(personInfo.getTel());
        applyInfoParam.setCertno(personInfo.getIdCard());

        if (!TextUtils.isEmpty(userName)) {
            applyInfoParam.setUsername(userName);
        } else {
            Toast.makeText(context, "请选择在押人员", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(timeLong)) {
            applyInfoParam.setTimeLong(timeLong);
        } else {
            Toast.makeText(context, "请选择会见时长", Toast.LENGTH_SHORT).show();
            return;
        }

        // Trimmed, so a password made only of spaces counts as empty.
        String password = passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        } else {
            applyInfoParam.setPassword(password);
        }

        // Only list sizes one and two set ids: one gives id1, two give id1 and id2, and any other
        // size leaves both unset.
        if (mRelationList.size() == 0 || mRelationList == null) {

        } else if (mRelationList.size() == 1) {
            applyInfoParam.setId1(mRelationList.get(0).getId());
        } else if (mRelationList.size() == 2) {
            applyInfoParam.setId1(mRelationList.get(0).getId());
            applyInfoParam.setId2(mRelationList.get(1).getId());
        }
        txtTv.setText("预约申请中...");
        isLoad = false;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
        applyViewModel.apply(applyInfoParam);

    }


    @Override
    public void onSuccess(String msg) {
        ToastUtils.showShort(msg);
        isLoad = true;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        if (msg.equals("预约成功") && first != null) {
            registerVisible();
        }

    }

    /**
     * Any apply failure clears meetingID. With an activity attached, it also opens login and
     * finishes the host activity.
     */
    @Override
    public void onFailed(String msg) {
        isLoad = true;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        // Null-checked because this callback can arrive after the view was unbound.
        if (passwordEt != null) {
            passwordEt.setText("");
        }
        IntentService.meetingID = null;
        if (mCtx != null) {
            LoginActivity.newInstance(mCtx);
            mCtx.finish();
        }

    }


    /**
     * Each record's time string becomes a spinner item in record order, and the listener keeps
     * timeLong equal to the selected item. For records with times "30" and "60", selecting
     * position 1 sets timeLong to "60".
     */
    @Override
    public void onSuccessTime(final List<TimeLongBean.RecordBean> result) {

        List<String> array = new ArrayList<>();

        for (int i = 0; i < result.size(); i++) {

            array.add(result.get(i).getTime());

        }

        if (adapter != null) {
            adapter = null;
        }

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // After unbind the field is null, so the spinner is found again from baseView.
        if (timeLongSpin == null) {
            timeLongSpin = baseView.findViewById(R.id.time_long_spin);
        }

        timeLongSpin.setAdapter(adapter);
        timeLongSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Spinner spinner = (Spinner) parent;

                timeLong = (String) spinner.getItemAtPosition(position);

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        timeLongSpin.setSelection(0, true);
    }

    @Override
    public void onFailedTime(String msg) {

        IntentService.meetingID = null;
        if (mCtx == null) {
            return;
        }
        LoginActivity.newInstance(mCtx);
        mCtx.finish();
    }

    /**
     * Fills cirInfo and the name list together, so position i holds the user number and the name
     * of the same record. userNo is also set to the first entry directly, but userName is set only
     * by the listener.
     */
    @Override
    public void onSuccessLoad(List<BindingCriListBean.RecordBean> list) {
        cirInfo = new ArrayList<>();
        List<String> array = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            cirInfo.add(list.get(i).getUserno());
            array.add(list.get(i).getUsername());
        }
        if (criAdapter != null) {
            criAdapter = null;
        }
        criAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                array);
        criAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (bindingCriSpin == null) {
            bindingCriSpin = baseView.findViewById(R.id.binding_cri_spin);
        }
        bindingCriSpin.setAdapter(criAdapter);
        bindingCriSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                userName = (String) spinner.getItemAtPosition(position);
                // The listener reads the cirInfo field at call time, so it always uses the list
                // from the latest load.
                userNo = cirInfo.get(position);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bindingCriSpin.setSelection(0, true);
        // An empty result leaves userNo unchanged.
        if (!cirInfo.isEmpty()) {
            userNo = cirInfo.get(0);
        }

    }

    @Override
    public void onFailedLoad(String mgs) {
        IntentService.meetingID = null;
        if (mCtx == null) {
            return;
        }
        LoginActivity.newInstance(mCtx);
        mCtx.finish();
    }

    /**
     * If the time wheel is missing or empty, a free date-time picker opens, starting at the
     * current minute; otherwise the offered times are shown in a popup menu.
     */
    @Override
    public void onSuccessGetTime(ReceiverTimeBean.BodyBean bodyBean) {
        isLoadTime = false;
        if (bodyBean.getTimeWheel() == null || bodyBean.getTimeWheel().size() == 0) {
            ToastUtils.showShort("请自行选择会见开始时间！");
            initDatePicker();
            customDatePicker2.show(getTodayDate());

        } else {
            popupWindowUtils.showMenus(bodyBean.getTimeWheel());
        }
    }

    @Override
    public void onFailedGetTime(String msg) {
        // Clears the in-flight flag so the time button can request again.
        isLoadTime = false;
        IntentService.meetingID = null;
        if (mCtx == null) {
            return;
        }
        initDatePicker();
        customDatePicker2.show(getTodayDate());
        LoginActivity.newInstance(mCtx);
        mCtx.finish();
    }


    /**
     * Rebuilt on each use, with the current minute as the earliest selectable time and a fixed
     * latest time; the chosen value goes straight into timeTv.
     */
    private void initDatePicker() {
        customDatePicker2 = new CustomDatePicker(mCtx, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                timeTv.setText(time);
            }
        }, getTodayDate(), "2099-12-29 23:59");
        customDatePicker2.showSpecificTime(true);// 显示时和分
        customDatePicker2.setIsLoop(true);// 允许循环滚动
    }

    /**
     * Formats the current device time to the minute, as yyyy-MM-dd HH:mm, which is the same
     * pattern as the picker's upper bound string.
     */
    public static String getTodayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Takes the returned list as the selection. The first call builds a FamilyAdapter whose delete
     * callback removes the row at that position and refreshes the view; later calls only refresh
     * the existing adapter.
     */
    @Override
    public void onSuccessReceive(List<RelationInfoBean> mList) {
        mRelationList = mList;
        if (mAdapter == null) {
            mAdapter = new FamilyAdapter(context, mRelationList, 0);
            mAdapter.setOnRecyclerViewItemListener(new FamilyAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onDeleteClickListener(int position) {
                    // Removes the element found at the position from whatever list mRelationList
                    // currently holds, then re-binds that list.
                    mRelationList.remove(mRelationList.get(position));
                    mAdapter.refreshData(mRelationList);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onReceiveClickListener(int position) {

                }

                @Override
                public void onEditClickListener(int position) {

                }
            });
        } else {
            mAdapter.refreshData(mList);
            mAdapter.notifyDataSetChanged();
        }

        relationRecycler.setAdapter(mAdapter);
    }

    @Override
    public void getReceiverTime(String time) {

        timeTv.setText(time);


    }
}
