/*
 * QueryFragment shows the user's query records in a RecyclerView, and tapping a row opens
 * QueryInfoActivity for that record. onCreateView only binds views and sets up the list; a request
 * starts only when refreshData is called. isLoad is the in-flight gate: refreshData clears it, and
 * onSuccess, onFailedText and onDestroyView set it again. Results come back through the
 * IQueryInterface callbacks, which create or refresh the adapter, show a message, or send the user
 * back to login.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.adapter.QueryAdapter;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.bean.QueryInfoBean;
import com.fentavo.hzxwremotevideo.model.QueryViewModel;
import com.fentavo.hzxwremotevideo.navigator.IQueryInterface;
import com.fentavo.hzxwremotevideo.network.Param.QueryParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.hzxwremotevideo.ui.activity.QueryInfoActivity;
import com.fentavo.hzxwremotevideo.utils.RecycleViewDivider;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryFragment extends Fragment implements IQueryInterface {

    private Activity mCtx;
    private QueryViewModel queryViewModel;
    private QueryParam queryParam;
    private QueryAdapter queryAdapter;
    /**
     * Replaced by each successful result. Row clicks read from it at click time.
     */
    private List<QueryInfoBean.RecordBean> recordBeanList;
    /**
     * Account cached from preferences on first use. It supplies the ID card and family name for
     * the query.
     */
    private PersonInfoBean.BodyBean.AccountBean personInfo;
    @BindView(R.id.recycler_query)
    RecyclerView recycler;
    Unbinder unbinder;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    //加载数据
    private boolean isLoad = true;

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
        View view = inflater.inflate(R.layout.fragment_query, null);
        unbinder = ButterKnife.bind(this, view);
        // Neither step sends a request; they only prepare the list and its layout.
        initData();
        loadData();
        return view;
    }

    private void initData() {
        recordBeanList = new ArrayList<>();
    }

    public void refreshData() {
        //仅在没有正在进行的请求时才发起查询
        if (isLoad) {
            // The progress overlay is shown only if the view is still bound.
            if (progressContainer != null)
                progressContainer.setVisibility(View.VISIBLE);
            // Cleared before the request starts, so a second call while it is pending only shows a
            // toast.
            isLoad = false;
            if (personInfo == null) {

                personInfo = SharedPreferencesUtil.getPersonInfoBean();
            }
            queryParam = new QueryParam();
            // Without a stored account, the query is sent with neither an ID card nor a name set.
            if (personInfo != null) {
                queryParam.setIdCard(personInfo.getIdCard());
                queryParam.setFamilyname(personInfo.getFamilyName());
            }
            // A new view model per request. The navigator must be set before query so the result
            // reaches this fragment.
            queryViewModel = new QueryViewModel();
            queryViewModel.setQueryNavigator(this);
            queryViewModel.query(queryParam);
        } else {
            ToastUtils.showShort("数据加载中，请稍等");
        }
    }

    private void loadData() {

        LinearLayoutManager linearManager = new LinearLayoutManager(mCtx);
        recycler.setLayoutManager(linearManager);
        // Each new view gets one vertical divider 20 units thick in baseBgColor.
        recycler.addItemDecoration(new RecycleViewDivider(
                mCtx, LinearLayoutManager.VERTICAL, 20, getResources().getColor(R.color.baseBgColor)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (progressContainer != null)
            progressContainer.setVisibility(View.GONE);
        // Resetting the gate lets a recreated view start a new query.
        isLoad = true;
    }

    @Override
    public void onSuccess(List<QueryInfoBean.RecordBean> msg) {
        // Stored and the gate reopened before the attach check, so a later refresh is allowed even
        // when this result is not shown.
        recordBeanList = msg;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isLoad = true;

        // The first result builds the adapter only while attached. Later results swap the data and
        // redraw the same adapter.
        if (queryAdapter == null) {
            if (mCtx == null) {
                return;
            }
            queryAdapter = new QueryAdapter(mCtx, recordBeanList);

            queryAdapter.setOnRecyclerViewItemListener(new QueryAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onItemClickListener(LinearLayout view, int position) {
                    // Passes the clicked record's meet ID and meet family ID.
                    QueryInfoActivity.newInstance(mCtx, recordBeanList.get(position).getMeetID(), recordBeanList.get(position).getMeetFamilyID());
                }
            });
        } else {
            queryAdapter.refreshData(recordBeanList);
            queryAdapter.notifyDataSetChanged();
        }
        // Skipped once the view is unbound; the adapter is attached again on the next result.
        if (recycler != null)
            recycler.setAdapter(queryAdapter);
    }

    @Override
    public void onFailed(String msg) {
        // Clears the shared meeting ID even when detached. Only with a host does it open login and
        // finish the host activity.
        IntentService.meetingID = null;
        if (mCtx == null) {
            return;
        }
        LoginActivity.newInstance(mCtx);
        mCtx.finish();
    }

    @Override
    public void onFailedText(String msg) {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isLoad = true;
        ToastUtils.showShort(msg);
    }
}
