/*
 * NoticeFragment lists notices in a RecyclerView and shows the app's cid value above them.
 * onCreateView binds the views, sets the layout manager and then starts a NoticeViewModel request,
 * with this fragment as the listener. The first result creates the adapter; later results refresh
 * the same adapter in place. A failed request clears the meeting ID and returns to login. Tapping
 * a row opens that notice's detail, and tapping the header opens the detail screen with no ID.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.adapter.NoticeListAdapter;
import com.fentavo.hzxwremotevideo.bean.NoticeListBean;
import com.fentavo.hzxwremotevideo.model.NoticeViewModel;
import com.fentavo.hzxwremotevideo.navigator.INoticeInterface;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.hzxwremotevideo.ui.activity.NoticeDetailActivity;

import java.util.List;

public class NoticeFragment extends Fragment implements INoticeInterface{
    @BindView(R.id.cid_tv)
    TextView cidTv;
    Unbinder unbinder;
    @BindView(R.id.notice_recycler)
    RecyclerView noticeRecycler;
    @BindView(R.id.notice_linear)
    LinearLayout noticeLinear;

    /**
     * Host activity between onAttach and onDetach. The result callbacks check it before touching
     * the UI.
     */
    private Activity mCtx;
    private NoticeListAdapter mAdapter;
    private NoticeViewModel mViewModel;
    /**
     * Latest list from the server. The item listener reads it at click time, so positions map into
     * the newest data.
     */
    private List<NoticeListBean.BodyBean.ListBean> mList;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mCtx = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCtx = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, null);
        unbinder = ButterKnife.bind(this, view);
        // The layout manager is set before the request is started.
        initView();
        initData();
        // Shows XwVideoApp.fcid after a fixed text prefix.
        cidTv.setText("cid为=>>>>>"+XwVideoApp.fcid);
        return view;
    }
    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mCtx);
        noticeRecycler.setLayoutManager(linearLayoutManager);
    }

    private void initData() {
        // A fresh view model per call, reporting back to this fragment.
        mViewModel = new NoticeViewModel(this);
        mViewModel.findList();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSuccessGetList(List<NoticeListBean.BodyBean.ListBean> result) {
        // Stored before the attach check, so a result that arrives while detached is still kept.
        mList = result;

        if (mCtx == null) {
            return;
        }

        // The first result builds the adapter and its click listener. Later results swap the data
        // and redraw without a new adapter.
        if (mAdapter == null) {
            mAdapter = new NoticeListAdapter(mCtx, mList);
            mAdapter.setOnRecyclerViewItemListener(new NoticeListAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onItemClickListener(LinearLayout view, int position) {
                    // The ID is looked up from mList when the row is clicked, not when the adapter
                    // is built.
                    String id = mList.get(position).getId();
                    NoticeDetailActivity.newInstance(mCtx, id);
                }
            });
        } else {
            mAdapter.refreshData(mList);
            mAdapter.notifyDataSetChanged();
        }

        // The view is null once unbind has run, so a late result only updates the stored list and
        // adapter.
        if (noticeRecycler != null)
            noticeRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onFailedGetList(String text) {
        // Any list failure clears the meeting ID. With an activity attached, it also opens login and
        // finishes the host activity.
        IntentService.meetingID = null;
        if (mCtx == null) {
            return;
        }
        LoginActivity.newInstance(mCtx);
        mCtx.finish();
    }

    @OnClick(R.id.notice_linear)
    public void onViewClicked() {
        // A null ID is passed when the header itself is tapped.
        NoticeDetailActivity.newInstance(mCtx,null);
    }
}
