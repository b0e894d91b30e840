/*
 * Lets the user search for detained persons by typed text plus the stored account's id card, lists
 * the matches, and opens the binding screen for a tapped match. newInstance stores the id card and
 * a back-behaviour type in static fields before starting. onCreate reads them into a
 * BindingViewModel and a BindingCriParam. A tap on the search icon runs verification, and isSearch
 * blocks further searches until one of the three view-model callbacks clears it. A hard load
 * failure clears the meeting id and restarts at the login screen in a fresh task.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.adapter.BindingSearchAdapter;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.bean.SearchCriInfoBean;
import com.fentavo.hzxwremotevideo.model.BindingViewModel;
import com.fentavo.hzxwremotevideo.navigator.IBindingInterface;
import com.fentavo.hzxwremotevideo.network.Param.BindingCriParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BindingActivity extends BaseActivity implements IBindingInterface  {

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
    @BindView(R.id.search_content)
    EditText searchContent;
    @BindView(R.id.img_search)
    ImageView imgSearch;
    @BindView(R.id.binding_recycler)
    RecyclerView bindingRecycler;

    private BindingViewModel bindingViewModel;
    private BindingSearchAdapter mAdapter;
    /**
     * Static, so newInstance must set these before the activity starts, and each new launch
     * overwrites them for every instance. A type of 0 makes back only close this screen, a type of
     * 1 opens login first, and any other value makes back do nothing.
     */
    private static String mIdCard;
    private static int type;
    private List<SearchCriInfoBean.RecordBean>  mList;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private BindingCriParam bindingCriParam;
    /**
     * Stays true from the search request until onSuccessGetCriInfo, onFailedGetCriInfo or
     * onFailedGetCriInfoText runs; while it is true, search taps only show the wait toast.
     */
    private boolean isSearch=false;

    /**
     * The static fields are written before startActivity so that onCreate of the new instance can
     * read them in initData.
     */
    public static void newInstance(Activity activity, String idCard,int mtype) {
        Intent intent = new Intent(activity, BindingActivity.class);
        mIdCard = idCard;
        type=mtype;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_binding);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initData() {
        bindingViewModel = new BindingViewModel(this);
        // This one param object carries the id card; a list tap later adds userno and username to
        // it and hands the same object to BindingCriActivity.
        bindingCriParam=new BindingCriParam();
        bindingCriParam.setIdcard(mIdCard);
    }
    private void initView() {
        titleTv.setText("在押人员查询");
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        meetingBtn.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        bindingRecycler.setLayoutManager(linearLayoutManager);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @OnClick({R.id.img_search, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_search:
                if(!isSearch)
                verification();
                else
                    ToastUtils.showShort("信息搜索中，请稍等！");
                break;
            case R.id.back:
                if(type==0)
                    finish();
                else if(type==1){
                    LoginActivity.newInstance(this);
                    finish();
                }
                break;
            default:
                break;
        }
    }
    private void verification() {
        String searchString=searchContent.getText().toString().trim();
        // The account is read from SharedPreferences only on the first search and cached, with a
        // fresh bean given as the default argument.
        if(applyInfoParam==null){
            applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo", new PersonInfoBean.BodyBean.AccountBean());
        }

        // A search goes ahead when either the typed text or the stored id card is non-empty. For
        // example, empty text with an id card set still sends a search with an empty string.
        if (TextUtils.isEmpty(searchString)&& TextUtils.isEmpty(applyInfoParam.getIdCard()) ) {
            ToastUtils.showShort("请输入需要搜索的内容");
        } else {
            isSearch=true;
            bindingViewModel.searchCriInfo(searchString,applyInfoParam.getIdCard());
        }
    }
    @Override
    public void onSuccessGetCriInfo(List<SearchCriInfoBean.RecordBean> list) {
        isSearch=false;
        mList=new ArrayList<>();
        // mList now points at the callback's list. The click listener below indexes into it, so it
        // must stay the list the adapter shows.
        mList=list;
        // The adapter and its click listener are created only on the first result. Later results
        // just swap the adapter's data and redraw.
        if (mAdapter == null) {
            mAdapter = new BindingSearchAdapter(this, mList);
            mAdapter.setOnRecyclerViewItemListener(new BindingSearchAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onItemClickListener(LinearLayout view, int postion) {
                    // postion indexes the latest result list, so the tapped row's userno and
                    // username are copied into the shared param.
                    SearchCriInfoBean.RecordBean recordBean=mList.get(postion);
                    bindingCriParam.setUserno(recordBean.getUserno());
                    bindingCriParam.setUsername(recordBean.getUsername());
                    BindingCriActivity.newInstance(BindingActivity.this,bindingCriParam);
                }
            });
        } else {
            mAdapter.refreshData(mList);
            mAdapter.notifyDataSetChanged();
        }
        // The adapter is attached again after every result, which also covers the first one.
        bindingRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onFailedGetCriInfo(String msg) {
        isSearch=false;
        // Clears the shared meeting id before this task is replaced by the login screen.
        IntentService.meetingID = null;
        //跳转到登录界面并清空任务栈
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailedGetCriInfoText(String msg) {
        // Text failures leave the user on this screen, so only the flag is reset and the message
        // is shown.
        isSearch=false;
        ToastUtils.showShort(msg);
    }
}
