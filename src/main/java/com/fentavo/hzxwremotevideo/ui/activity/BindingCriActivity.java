/*
 * Collects a relationship choice and three camera photos for the record handed over by
 * newInstance, then submits them through BindingCriViewModel. initData shows the record's number
 * and name and requests relation options, which onSuccessGetRelation loads into the spinner. Each
 * photo tile starts the camera, after a runtime permission request on API 23 and up, and
 * onActivityResult rotates and shows the returned file. The three File fields survive recreation
 * through the saved-state bundle. verification copies them onto the shared param, checks the
 * relation and each photo in turn, and sends the bind; either bind outcome shows its message and
 * closes the screen.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.hzxwremotevideo.model.BindingCriViewModel;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriInterface;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.network.Param.BindingCriParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.hzxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.hzxwremotevideo.utils.PhotoUtils;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BindingCriActivity extends BaseActivity implements IBindingCriInterface, IPopupInterface {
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
    @BindView(R.id.cri_num_tv)
    TextView criNumTv;
    @BindView(R.id.cri_name_tv)
    TextView criNameTv;
    @BindView(R.id.personal_img_one)
    ImageView personalImgOne;
    @BindView(R.id.id_img)
    ImageView idImg;
    @BindView(R.id.relation_img)
    ImageView relationImg;
    @BindView(R.id.relation_spin)
    Spinner relationSpin;
    @BindView(R.id.add_btn)
    TextView addBtn;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;

    /**
     * Set by newInstance before the activity starts. If it is null, initData shows the network
     * toast and closes the screen.
     */
    private static BindingCriParam bindingCriParam;
    /**
     * Each one is set by PhotoUtils.doTakePhoto before the camera opens, replaced by the rotated
     * file on RESULT_OK, and nulled on cancel. midFile goes with request 201 and personal_img_one,
     * idFile with 202 and id_img, relationFile with 203 and relation_img.
     */
    private File idFile, relationFile, midFile;
    private ArrayAdapter<String> adapter;
    /**
     * relationStr is filled by the spinner listener and stays empty until a relation is selected.
     * updateTime is renewed on every camera result and used as the Glide cache signature.
     */
    private String relationStr,updateTime;
    private BindingCriViewModel mViewModel;
    private PopupWindowUtils popupWindowUtils;
    private PermissionPageUtils permissionPageUtils;
    /**
     * Set false while a bind request is in flight so add taps are ignored, and set back to true in
     * resultDetail.
     */
    private boolean isLoad=true;

    /**
     * The param is passed through a static field, so it must be set here before startActivity;
     * initData treats null as a failed hand-off.
     */
    public static void newInstance(Activity activity, BindingCriParam mBindingCriParam) {
        Intent intent = new Intent(activity, BindingCriActivity.class);
        bindingCriParam = mBindingCriParam;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera result is handled in onActivityResult, which reads these fields. They are
        // restored here so a recreated activity still knows which file the camera wrote to.
        if (savedInstanceState != null) {
            idFile = (File) savedInstanceState.getSerializable("idFile");
            relationFile = (File) savedInstanceState.getSerializable("relationFile");
            midFile = (File) savedInstanceState.getSerializable("midFile");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_binding_cri);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("idFile", idFile);
        outState.putSerializable("relationFile", relationFile);
        outState.putSerializable("midFile", midFile);
    }
    private void initView() {
        permissionPageUtils=new PermissionPageUtils(this);
        titleTv.setText("在押人员绑定");
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        meetingBtn.setVisibility(View.GONE);
    }

    private void initData() {
        if (bindingCriParam == null) {
            ToastUtils.showShort("网络连接异常，请重启软件后再试！");
            finish();
            return;
        }
        // Any exception here ends in the same toast, and no relations load.
        try{
            if (!TextUtils.isEmpty(bindingCriParam.getUserno()))
                criNumTv.setText(bindingCriParam.getUserno());

            if (!TextUtils.isEmpty(bindingCriParam.getUsername()))
                criNameTv.setText(bindingCriParam.getUsername());

            // getFamilyRelation answers through onSuccessGetRelation or onFailedGetRelation.
            mViewModel=new BindingCriViewModel(this);
            mViewModel.getFamilyRelation();
        }catch (Exception e){
            ToastUtils.showShort("网络连接异常，请重启软件后再试！");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLoad=true;
        if( progressContainer!=null)
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * On API 23 and up each tile asks for permission with 144, 145 or 146. Older versions open the
     * camera at once with 201, 202 or 203.
     */
    @OnClick({R.id.personal_img_one, R.id.id_img, R.id.relation_img, R.id.add_btn, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_img_one: // 从相机获取
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission(144);
                } else
                    midFile = PhotoUtils.doTakePhoto(this, 201);
                break;

            case R.id.id_img: // 从相机获取
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission(145);
                } else
                    idFile = PhotoUtils.doTakePhoto(this, 202);
                break;

            case R.id.relation_img: // 从相机获取
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission(146);
                } else
                    relationFile = PhotoUtils.doTakePhoto(this, 203);
                break;

            case R.id.add_btn:
                // Only runs while no bind request is pending.
                if(isLoad)
                verification();
                break;

            case R.id.back:
                finish();
                break;

        }
    }
    /**
     * Permission codes map to camera codes as 144 to 201 (midFile), 145 to 202 (idFile) and 146 to
     * 203 (relationFile). The camera opens only when every permission in PicturePermissions is
     * granted; when all is false, hasPermission does nothing. A denial shows the settings popup.
     */
    private void getPermission(final int type) {
        XXPermissions.with(this).permission(AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            if (146 == type) {
                                relationFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 203);
                            } else if (144 == type){
                                midFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 201);
                            }else if (145 == type){
                                idFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 202);
                            }
                        }
                    }
                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        showPopup();
                    }
                });
    }
    /**
     * 申请权限界面弹出
     */
    private void showPopup() {
        // Popup type 83 is the value that onAgreePremission checks before opening the permission
        // settings page.
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_camera,83);
    }
    private void verification() {

        // Current files are copied on every attempt, so a photo that was cancelled shows up here
        // as null.
        bindingCriParam.setRelationImage(relationFile);
        bindingCriParam.setRelationImageTwo(midFile);
        bindingCriParam.setRelationImageThere(idFile);

        if(!TextUtils.isEmpty(relationStr))
        {
            // Checks run in a fixed order: the relation, then midFile as photo one, idFile as
            // photo two and relationFile as photo three. For example, with a relation chosen,
            // midFile taken and idFile null, only the photo-two toast appears and nothing is sent.
            bindingCriParam.setRelation(relationStr);
            if(bindingCriParam.getRelationImageTwo()==null){
                Toast.makeText(this, "请拍摄关系证明照片一", Toast.LENGTH_LONG).show();
            }else if(bindingCriParam.getRelationImageThere()==null){
                Toast.makeText(this, "请拍摄关系证明照片二", Toast.LENGTH_LONG).show();
            }else if(bindingCriParam.getRelationImage()==null){
                Toast.makeText(this, "请拍摄关系证明照片三", Toast.LENGTH_LONG).show();
            }else{
                // The progress overlay and the isLoad lock stay on until resultDetail runs for
                // either outcome.
                progressContainer.setVisibility(View.VISIBLE);
                isLoad=false;
                mViewModel.bindingCri(bindingCriParam);
            }
        }else{
            Toast.makeText(this, "请选择与在押人关系", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 拍照成功图片回传处理
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new timestamp makes a new StringSignature, so Glide does not serve a cached image
        // for a file path it has already loaded.
        updateTime = String.valueOf(System.currentTimeMillis());
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 203: //  拍照返回
                    // angleConversion's returned file replaces the field, so verification uploads
                    // the rotated file.
                    relationFile = PhotoUtils.angleConversion(relationFile);
                    Glide.with(this)
                            .load(relationFile)
                            .placeholder(R.drawable.tab_add_photo)//图片加载出来前，显示的图片
                            .signature(new StringSignature(updateTime))
                            .into(relationImg);
                    break;
                case 202: //  拍照返回
                    idFile = PhotoUtils.angleConversion(idFile);
                    Glide.with(this)
                            .load(idFile)
                            .placeholder(R.drawable.tab_add_photo)//图片加载出来前，显示的图片
                            .signature(new StringSignature(updateTime))
                            .into(idImg);
                    break;
                case 201: //  拍照返回
                    midFile = PhotoUtils.angleConversion(midFile);
                    Glide.with(this)
                            .load(midFile)
                            .placeholder(R.drawable.tab_add_photo)//图片加载出来前，显示的图片
                            .signature(new StringSignature(updateTime))
                            .into(personalImgOne);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 201:
                    midFile = null;
                    break;
                case 202:
                    idFile = null;
                    break;
                case 203:
                    relationFile = null;
                    break;
            }
        }
    }
    @Override
    public void onSuccessGetRelation(List<FamilyRelationBean.RecordBean> recordBeans) {
        // Option texts keep the order of the returned records.
        List<String> array = new ArrayList<>();
        for (int i=0;i<recordBeans.size();i++){
            array.add(recordBeans.get(i).getRelation());
        }
        if(adapter!=null)
            adapter = null;

        // A new adapter is built on every successful load, replacing any earlier one.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,array);//新建并配置ArrayAapeter
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//设置下拉列表的风格
        // Falls back to a direct lookup if the bound spinner reference is null.
        if(relationSpin==null)
            relationSpin= (Spinner) findViewById(R.id.relation_spin);
        relationSpin.setAdapter(adapter);//将adapter添加到spinner中
        // 添加事件Spinner事件监听
        relationSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //重写选择方法
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Spinner spinner = (Spinner) adapterView;
                relationStr=(String) spinner.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // 设置默认值
        relationSpin.setSelection(0, true);
    }
    @Override
    public void onFailedGetRelation(String msg ) {
        // Clears the shared meeting id before this task is replaced by the login screen.
        IntentService.meetingID = null;
        //跳转到登录界面并清空任务栈
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccessBindind(String msg) {
        resultDetail(msg);
    }

    @Override
    public void onFailedBindind(String msg) {
        resultDetail(msg);
    }
    /**
     * Both success and failure unlock the button, hide the progress overlay, show the server
     * message and close this screen.
     */
    private void resultDetail(String msg){
        isLoad=true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(msg);
        finish();
    }

    @Override
    public void onFinishActivity(int type) {
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    @Override
    public void onAgreePremission(int type) {
        // Only this screen's popup type 83 leads to the system permission page.
        if (83 == type) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }
}
