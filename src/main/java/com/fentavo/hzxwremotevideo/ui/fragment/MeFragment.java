/*
 * MeFragment is the account screen. It shows the stored user's name, round avatar and app version,
 * and its buttons open the bound-record list, start the recharge flow, upload logs, change the
 * password or log out. The account comes from SharedPreferencesUtil and is cached in
 * applyInfoParam; each button path reloads it if it is still null. The recharge button asks a
 * BindingListModel for records by ID card, with this fragment as the listener. onSuccessLoad then
 * opens either a record picker or PayActivity. mCtx exists only between onAttach and onDetach.
 */
package com.fentavo.hzxwremotevideo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.model.BindingListModel;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriListInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.ui.activity.BindingListActivity;
import com.fentavo.hzxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.hzxwremotevideo.ui.activity.ModificationActivity;
import com.fentavo.hzxwremotevideo.ui.activity.PayActivity;
import com.fentavo.hzxwremotevideo.utils.APKVersionCodeUtils;
import com.fentavo.hzxwremotevideo.utils.GlideCircleTransform;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.wh2007.base.log.WHLog;

import java.io.File;
import java.util.List;

public class MeFragment extends Fragment implements IBindingCriListInterface {

    @BindView(R.id.back_btn)
    LinearLayout backBtn;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.mod_password)
    LinearLayout modPassword;
    @BindView(R.id.cri_list_btn)
    LinearLayout criListBtn;
    @BindView(R.id.upload_list_btn)
    LinearLayout uploadListBtn;
    @BindView(R.id.versions)
    TextView versions;
    @BindView(R.id.head_img)
    ImageView headImg;
    @BindView(R.id.hint_tv)
    TextView hintTv;
    Unbinder unbinder;

    /**
     * Host activity, set in onAttach and cleared in onDetach. It launches the other screens and is
     * finished on logout.
     */
    private Activity mCtx;
    /**
     * Copied from mCtx in onViewCreated. It is used for the version lookup, Glide loads and the
     * PayActivity intent.
     */
    private Context context;

    /**
     * Cached account whose ID card keys the record lookups. It is kept across view recreations and
     * only read from preferences while it is null.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private String totalMoney;

    private static File personPhotot;
    private String updateTime;
    private BindingListModel mViewModel;
    /**
     * Guards the log upload. It stays true from the first tap until the 5-second callback or
     * onDestroyView resets it.
     */
    private boolean isClick=false;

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
        View view = inflater.inflate(R.layout.fragment_me, null);
        // Binds the @BindView fields to this view. The returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken here because onAttach has already stored the activity by this point.
        context = mCtx;
        if (applyInfoParam == null) {

            applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        }

        // The version name gets a "V" prefix, so a name of 2.1.0 shows as "V2.1.0".
        versions.setText("V" + APKVersionCodeUtils.getVerName(context));

        updateTime = String.valueOf(System.currentTimeMillis());

        loadData();
    }

    private void loadData() {
        // Lets links inside the hint text respond to taps.
        hintTv.setMovementMethod(LinkMovementMethod.getInstance());

        // With no stored account, the name and avatar keep their layout defaults.
        if (applyInfoParam != null) {
            nameTv.setText(applyInfoParam.getFamilyName());
            // The avatar URL is the server base address joined with the account's relative photo
            // path. GlideCircleTransform crops the image to a circle.
            Glide.with(context)
                    .load(CommonNetWorkConfig.COMMON_IP + applyInfoParam.getPersonPhoto())
                    .transform(new GlideCircleTransform(context))
                    .into(headImg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Resetting the flag lets a recreated view start another upload.
        isClick=false;
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * recharge_list_btn has no bound field and is wired only for clicks.
     */
    @OnClick({R.id.recharge_list_btn, R.id.cri_list_btn, R.id.upload_list_btn, R.id.mod_password, R.id.back_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            // A new model is built on each tap. Its result comes back through onSuccessLoad or
            // onFailedLoad.
            case R.id.recharge_list_btn:

                if (applyInfoParam == null) {
                    applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo", new PersonInfoBean.BodyBean.AccountBean());
                }
                mViewModel = new BindingListModel(this);
                mViewModel.getBindingCriList(applyInfoParam.getIdCard());
                break;
            case R.id.cri_list_btn:

                if (applyInfoParam == null) {
                    applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo", new PersonInfoBean.BodyBean.AccountBean());
                }

                // Opens the record list with mode "1". The recharge path uses "2" for the same
                // activity.
                BindingListActivity.newInstance(mCtx, applyInfoParam.getIdCard(), "1");
                break;
            case R.id.upload_list_btn:
                // A tap while an upload is pending shows the waiting toast and sends nothing.
                if (!isClick) {
                    isClick=true;
                    WHLog.uploadLog("https://logs.example");
                    ToastUtils.showShort("日志收集上传中，请稍等");
                    // The success toast comes from the 5000 ms delay alone; nothing returned by
                    // the upload call is checked. The Handler uses the looper of the click thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClick=false;
                            ToastUtils.showShort("上传成功，感谢您的反馈");
                        }
                    }, 5000);

                }else {
                    ToastUtils.showShort("日志收集上传中，请稍等");

                }
                break;
            case R.id.mod_password:
                // Opens ModificationActivity with mode 1 and no extra data.
                ModificationActivity.newInstance(mCtx, 1, null);
                break;
            case R.id.back_btn:
                // Logout clears the shared meeting ID, opens login and finishes the host, so Back
                // does not return here.
                IntentService.meetingID = null;
                LoginActivity.newInstance(mCtx);
                mCtx.finish();
                break;
        }
    }

    @Override
    public void onSuccessLoad(List<BindingCriListBean.RecordBean> list) {
        // With more than one record, the user picks one in BindingListActivity (mode "2").
        // Otherwise the first record goes straight to payment, with its balance turned into text
        // by String.valueOf.
        if (list.size() > 1) {

            if (applyInfoParam == null) {
                applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo", new PersonInfoBean.BodyBean.AccountBean());
            }

            BindingListActivity.newInstance(mCtx, applyInfoParam.getIdCard(), "2");
        } else {
            goToIntent(list.get(0).getUserno(),String.valueOf(list.get(0).getBalance()));
        }
    }

    @Override
    public void onFailedLoad(String mgs) {


    }
    /**
     * Passes the user number and balance as string extras under the keys "userNo" and "allMoney".
     */
    private void goToIntent(String userNo, String allMoney) {
        Intent intent=new Intent(context, PayActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("userNo",userNo);
        bundle.putString("allMoney",allMoney);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
