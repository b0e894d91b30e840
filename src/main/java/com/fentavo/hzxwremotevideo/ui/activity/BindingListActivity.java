/*
 * Shows the records bound to the id card passed to newInstance and reloads them through
 * BindingListModel on every onResume. When mType is "1", the screen is titled as the detainee list
 * and keeps the add row, which opens BindingActivity with type 0. Any other value hides the add
 * row and titles the screen as a recharge list. Tapping a row opens PayActivity for a result with
 * that row's userno and balance, and onActivityResult requests the list again. A load failure
 * clears the meeting id and restarts at login.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.adapter.BindingCriListAdapter;
import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;
import com.fentavo.hzxwremotevideo.model.BindingListModel;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriListInterface;
import com.fentavo.hzxwremotevideo.service.IntentService;

import java.util.ArrayList;
import java.util.List;

public class BindingListActivity extends BaseActivity implements IBindingCriListInterface {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.meeting_btn)
    TextView meetingBtn;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.cri_recycler)
    RecyclerView criRecycler;
    @BindView(R.id.add_cri_linear)
    LinearLayout addCriLinear;

    /**
     * Static, so newInstance must set both before the start, and later launches overwrite them for
     * every instance.
     */
    private static String mIdCard;
    private static String mType;
    private BindingCriListAdapter mAdapter;
    private List<BindingCriListBean.RecordBean> criList;
    private BindingListModel mViewModel;
    /**
     * Initialised with the activity itself, and used for the adapter and the PayActivity intent.
     */
    private Context context = this;

    public static void newInstance(Activity activity, String idCard,String type) {
        Intent intent = new Intent(activity, BindingListActivity.class);
        mIdCard = idCard;
        mType=type;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_binding_cri_list);
        ButterKnife.bind(this);
        initView();
    }
    private void initView() {
        if("1".equals(mType)){
            titleTv.setText("在押人员列表");
        }else {
            addCriLinear.setVisibility(View.GONE);
            titleTv.setText("充值列表");
        }
        newBtn.setVisibility(View.GONE);
        criList = new ArrayList<>();
        newBtn.setCompoundDrawables(null, null, null, null);
        refreshBtn.setVisibility(View.GONE);
        meetingBtn.setVisibility(View.GONE);
        criRecycler.setLayoutManager(new LinearLayoutManager(this));
        criRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows fresh data after returning from BindingActivity or
        // PayActivity; a new model is created every time.
        initData();
    }
    private void initData() {
        mViewModel = new BindingListModel(this);
        mViewModel.getBindingCriList(mIdCard);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModel = null;
        criList=null;
    }

    @OnClick({R.id.back,R.id.add_cri_linear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_cri_linear:
                // Type 0 makes BindingActivity's back button just close it, which returns here and
                // triggers the reload in onResume.
                BindingActivity.newInstance(this, mIdCard,0);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests the list again whatever the request or result code is.
        mViewModel.getBindingCriList(mIdCard);
    }

    @Override
    public void onSuccessLoad(List<BindingCriListBean.RecordBean> list) {
        // criList is replaced by each result, and the click listener reads the tapped row from it.
        criList=list;
        if (mAdapter == null) {
            mAdapter = new BindingCriListAdapter(context, criList);
            mAdapter.setOnRecyclerViewItemListener(new BindingCriListAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onItemClickListener(int postion) {
                    // The balance is turned into text with String.valueOf and passed under the key
                    // allMoney.
                    goToIntent(criList.get(postion).getUserno(),String.valueOf(criList.get(postion).getBalance()));
                }
            });
        } else {
            mAdapter.refreshData(criList);
            mAdapter.notifyDataSetChanged();
        }
        criRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onFailedLoad(String mgs) {
        IntentService.meetingID = null;
        //跳转到登录界面并清空任务栈
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    private void goToIntent(String userNo,String allMoney) {
        Intent intent = new Intent(context, PayActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("userNo",userNo);
        bundle.putString("allMoney",allMoney);
        intent.putExtras(bundle);
        // Request code 1 is not checked in onActivityResult.
        startActivityForResult(intent, 1);
    }
}
