/*
 * Shows the relation list fetched for one id card and user number, lets the user tick entries as
 * companions, and hands the ticked ones back through a static callback. newInstance stores the
 * callback, id card and user number in statics before starting the screen. initData asks the model
 * for the list, and the model reports back through the IRelationListInterface methods.
 * onSuccessLoad fills or refreshes one FamilyAdapter and keeps receiveList in step with its tick
 * states, and the confirm button passes receiveList on only when at most two are chosen. Adding or
 * deleting an entry both end in a new getRelationList call, so the list and the selection are
 * rebuilt.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.adapter.FamilyAdapter;
import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;
import com.fentavo.hzxwremotevideo.model.RelationReceiveModel;
import com.fentavo.hzxwremotevideo.navigator.IRelationListInterface;
import com.fentavo.hzxwremotevideo.navigator.IRelationReceiveInterface;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc: 关系人列表Activity
 */

public class RelationReceiveActivity extends BaseActivity implements IRelationListInterface {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.relation_recycler)
    RecyclerView relationRecycler;
    @BindView(R.id.add_family_linear)
    LinearLayout addFamilyLinear;

    /**
     * Last list from the model; positions reported by the adapter index into it.
     */
    private List<RelationInfoBean> passList;
    /**
     * Entries the user has ticked, in tick order; created in initView and emptied on each load.
     */
    private List<RelationInfoBean> receiveList;
    private RelationReceiveModel mViewModel;
    private FamilyAdapter mPassAdapter;
    /**
     * These statics are set by newInstance instead of being passed in the Intent, so they hold
     * values only within the same process. onDestroy clears the id card and user number when the
     * screen is finishing, not when it is recreated.
     */
    private static IRelationReceiveInterface iRelationReceiveInterface;
    private static String mIdCard;
    private static String mUserNo;
    /**
     * Tick state by position, replaced by the adapter's own map on each tick.
     */
    private Map<Integer, Boolean> isSelect = new HashMap<>();//checkBox状态

    /**
     * Nothing goes into the Intent, so the opened screen reads everything from the statics set
     * here; calling this again replaces the earlier callback.
     */
    public static void newInstance(Activity activity, IRelationReceiveInterface mNavigator, String idCard, String userNo) {
        Intent intent = new Intent(activity, RelationReceiveActivity.class);
        iRelationReceiveInterface = mNavigator;
        mIdCard = idCard;
        mUserNo = userNo;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the status bar is made translucent so the layout draws beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_relation);
        // Views must be bound before initView touches them, and initView must create receiveList
        // before any load result can clear it.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        titleTv.setText("请选择陪同人员");
        newBtn.setText("确定");
        receiveList = new ArrayList<>();
        // Clearing the compound drawables leaves the new button as a plain text button.
        newBtn.setCompoundDrawables(null, null, null, null);
        refreshBtn.setVisibility(View.GONE);
        newBtn.setVisibility(View.VISIBLE);
        relationRecycler.setLayoutManager(new LinearLayoutManager(this));
        relationRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void initData() {
        mViewModel = new RelationReceiveModel();
        // The listener is set before the request, so the result reaches onSuccessLoad or
        // onFailedLoad.
        mViewModel.setiRelationListInterface(this);
        mViewModel.getRelationList(mIdCard, mUserNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only instance state is dropped here; the static callback stays set.
        mPassAdapter = null;
        mViewModel = null;
        passList = null;
        receiveList = null;
        if (isFinishing()) {
            mIdCard = null;
            mUserNo = null;
        }
    }

    @OnClick({R.id.back, R.id.new_btn, R.id.add_family_linear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.new_btn:
                // With three ticked, the toast shows and the screen stays open; with zero, one or
                // two ticked, the list goes to the callback and the screen closes. If no callback
                // was set, nothing happens and the screen stays open.
                if (receiveList.size() > 2) {
                    ToastUtils.showShort("最多选择两名陪同人员！");
                } else {
                    if (iRelationReceiveInterface != null) {
                        iRelationReceiveInterface.onSuccessReceive(receiveList);
                        finish();
                    }
                }
                break;
            case R.id.add_family_linear:
                // The add screen gets the id card and user number as extras, unlike this screen,
                // which reads them from statics.
                Intent intent = new Intent(RelationReceiveActivity.this, AddRelationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mIdCard", mIdCard);
                bundle.putString("mUserNo", mUserNo);
                intent.putExtras(bundle);
                RelationReceiveActivity.this.startActivityForResult(intent, 1);//返回后重新刷新界面
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so returning from the add screen by back
        // also refetches.
        mViewModel.getRelationList(mIdCard, mUserNo);
    }

    @Override
    public void onSuccessLoad(List<RelationInfoBean> list) {
        this.passList = list;
        // The adapter resets every tick on a load, so the chosen list starts empty again too.
        receiveList.clear();
        // The adapter is built once, with mode 1, and kept across loads; later loads hand it the
        // new list and redraw.
        if (mPassAdapter == null) {
            mPassAdapter = new FamilyAdapter(this, this.passList, 1);
            mPassAdapter.setOnRecyclerViewItemListener(new FamilyAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onDeleteClickListener(int position) {

                }

                @Override
                public void onReceiveClickListener(int position) {
                    isSelect = mPassAdapter.getIsSelect();
                    // isSelect holds the state after the tap. False means the entry was just
                    // unticked and is removed from receiveList; true means it was ticked and is
                    // appended.
                    if (!isSelect.get(position)) {
                        receiveList.remove(passList.get(position));
                    } else {
                        receiveList.add(passList.get(position));
                    }
                }

                @Override
                public void onEditClickListener(int position) {//点击删除
                    dialogDelete(RelationReceiveActivity.this, "警告", "确定删除此条陪同人员信息？", position);
                }
            });
        } else {
            mPassAdapter.refreshData(this.passList);
            mPassAdapter.notifyDataSetChanged();
        }
        // Set on every load, which is what attaches the newly built adapter on the first load.
        relationRecycler.setAdapter(mPassAdapter);
    }

    @Override
    public void onFailedLoad(String mgs) {
        // A failed load clears the meeting id and restarts at the login screen. The two flags
        // clear the task so back cannot return here, and the message is not shown.
        IntentService.meetingID = null;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccessDelete(String mgs) {
        ToastUtils.showShort(mgs);
        mViewModel.getRelationList(mIdCard, mUserNo);
    }

    @Override
    public void onFailedDelete(String mgs) {
    }

    /**
     * @param context  上下文
     * @param title    标题
     * @param message  内容
     * @param position 删除位置
     */
    private void dialogDelete(Context context, String title, String message, final int position) {
        // The dialog closes when either button is pressed. Only the positive button acts: it
        // deletes by the id of the entry at position in passList, and a success comes back through
        // onSuccessDelete.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mViewModel.relationListDelete(passList.get(position).getId());
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog setForce = dialog.create();
        setForce.show();
    }
}
