/*
 * Shows the details of one meeting application. newInstance stores the meeting id and family id in
 * static fields and starts the activity, and onCreate then asks QueryViewModel for the record.
 * onSuccess writes each field into the bound text views, mapping the state code to a label and
 * colour. onFailed sends the user back to login.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.QueryDetailBean;
import com.fentavo.hzxwremotevideo.model.QueryViewModel;
import com.fentavo.hzxwremotevideo.navigator.IQueryDetailInterface;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.utils.DateUtil;

public class QueryInfoActivity extends BaseActivity implements IQueryDetailInterface {
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.id_tv)
    TextView idTv;
    @BindView(R.id.tel_tv)
    TextView telTv;
    @BindView(R.id.relation_tv)
    TextView relationTv;
    @BindView(R.id.custody_tv)
    TextView custodyTv;
    @BindView(R.id.custody_id_tv)
    TextView custodyIdTv;
    @BindView(R.id.relation_people_tv)
    TextView relationPeopleTv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.start_tv)
    TextView startTv;
    @BindView(R.id.over_tv)
    TextView overTv;
    @BindView(R.id.remark_tv)
    TextView remarkTv;
    private QueryViewModel mViewModel;
    /**
     * These statics are the only channel for the ids, because the launching intent carries no
     * extras. The activity therefore has to be started through newInstance, and each call
     * overwrites the previous ids.
     */
    private static String meetId;
    private static String meetFamilyID;

    public static void newInstance(Activity activity, String mId, String meetFID) {
        Intent intent = new Intent(activity, QueryInfoActivity.class);
        meetId = mId;
        meetFamilyID = meetFID;
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_queryinfo);
        ButterKnife.bind(this);
        titleTv.setText("查询结果");
        newBtn.setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        mViewModel = new QueryViewModel();
        // The listener must be registered before queryDetail, or the reply has nowhere to go.
        mViewModel.setiQueryDetailInterface(this);
        mViewModel.queryDetail(meetId, meetFamilyID);
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    @Override
    public void onSuccess(QueryDetailBean.PhoneApplyBean msg) {
        nameTv.setText(msg.getFamilyName());
        idTv.setText(msg.getCertNO());
        telTv.setText(msg.getPhone());
        relationTv.setText(msg.getRelation());
        custodyTv.setText(msg.getUserName());
        custodyIdTv.setText(msg.getUserNO());
        relationPeopleTv.setText(msg.getName());
        // parseInt throws on a non-numeric state. Codes 1, 3 and 0 get a label and colour, and any
        // other code leaves stateTv as the layout set it.
        int state = Integer.parseInt(msg.getState());
        if (state == 1) {//待审批
            stateTv.setText("待审批");
            stateTv.setTextColor(getResources().getColor(R.color.waite));
        }else if (state == 3){//通过
            stateTv.setText("已审批");
            stateTv.setTextColor(getResources().getColor(R.color.pass));
        }
        else if (state == 0){//未通过
            stateTv.setText("未通过");
            stateTv.setTextColor(getResources().getColor(R.color.no_pass));
        }
        // A time of 0 counts as not set and shows an empty field, instead of formatting the epoch.
        if (0 != msg.getStartTime()) {
            startTv.setText(DateUtil.getSpecialFourDate(msg.getStartTime()));
        } else {
            startTv.setText("");
        }
        if (0 != msg.getEndTime()) {
            overTv.setText(DateUtil.getSpecialFourDate(msg.getEndTime()));
        } else {
            overTv.setText("");
        }
        remarkTv.setText(msg.getNote());
    }

    @Override
    public void onFailed(String msg) {
        // A failed query is treated as a lost session: it clears the shared meeting id and
        // restarts at LoginActivity in a fresh task.
        IntentService.meetingID = null;
        Intent intent = new Intent(QueryInfoActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
