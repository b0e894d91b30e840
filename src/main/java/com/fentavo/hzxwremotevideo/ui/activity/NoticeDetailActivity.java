/*
 * Shows a single notice. newInstance stores the id in a static field, onCreate builds the views,
 * and initData either asks NoticeDetailViewModel for that notice or, when there is no id, fills in
 * a fixed local notice. The view model answers through onSuccessedGetDetail, which renders the
 * HTML body with tappable links, or through onFailedGetDetail, which clears the meeting id and
 * returns to login.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.NoticeDetailBean;
import com.fentavo.hzxwremotevideo.model.NoticeDetailViewModel;
import com.fentavo.hzxwremotevideo.navigator.INoticeDetailInterface;
import com.fentavo.hzxwremotevideo.service.IntentService;

public class NoticeDetailActivity extends BaseActivity implements INoticeDetailInterface, View.OnClickListener {

    /**
     * Static because the intent carries no extras; the id set by newInstance must still be here
     * when onCreate runs.
     */
    private static String mId;
    private NoticeDetailViewModel viewModel;
    TextView back;
    TextView titleTv;
    TextView newBtn;
    TextView refreshBtn;
    TextView meetingBtn;
    TextView noticeTitleTv;
    TextView pushTimeTv;
    TextView contentTv;

    public static void newInstance(Activity activity, String id) {
        Intent intent = new Intent(activity, NoticeDetailActivity.class);
        mId = id;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_notice);
        // None of the fields carry bindings; initView looks each one up by id instead.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        newBtn = (TextView) findViewById(R.id.new_btn);
        refreshBtn = (TextView) findViewById(R.id.refresh_btn);
        meetingBtn = (TextView) findViewById(R.id.meeting_btn);
        noticeTitleTv = (TextView) findViewById(R.id.notice_title_tv);
        pushTimeTv = (TextView) findViewById(R.id.push_time_tv);
        contentTv = (TextView) findViewById(R.id.content_tv);


        titleTv.setText("公告详情");
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        meetingBtn.setVisibility(View.GONE);
    }

    private void initData() {
        // A null or empty id selects the built-in notice text instead of a request.
        if (!TextUtils.isEmpty(mId)) {
            viewModel = new NoticeDetailViewModel(this);
            viewModel.findListDetail(mId);
        } else {
            pushTimeTv.setText("系统   2018-12-24");
            contentTv.setText(R.string.notice_message);
            noticeTitleTv.setText("温馨提醒");
        }
    }

    @Override
    public void onSuccessedGetDetail(NoticeDetailBean.BodyBean.ListBean result) {
        // Publisher name and publish time share one line, separated by three spaces.
        pushTimeTv.setText(result.getCreatename() + "   " + result.getPublishtime());

        // The body is markup; fromHtml turns it into spans, and LinkMovementMethod lets any links
        // in it respond to taps.
        Spanned spanned = Html.fromHtml(result.getContent());
        contentTv.setText(spanned);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        noticeTitleTv.setText(result.getTitle());
    }

    @Override
    public void onFailedGetDetail(String s) {
        // Clears the meeting id held in IntentService before dropping to login with a cleared
        // task.
        IntentService.meetingID = null;
        Intent intent = new Intent(NoticeDetailActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener attached, so it is the only case handled.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
