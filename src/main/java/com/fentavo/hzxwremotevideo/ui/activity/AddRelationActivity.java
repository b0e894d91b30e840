/*
 * Collects a companion's name, ID-card number, relation and three photos, then submits them
 * through AddRelationModel. onCreate restores any photo files, binds the views, starts loading the
 * relation list into the spinner and reads the detainee identifiers from the launching intent's
 * extras. Each photo button may first request camera permission, then launches
 * PhotoUtils.doTakePhoto and keeps the returned File; onActivityResult rotates and shows the
 * photo, or forgets it if the capture was cancelled. The add button runs verification, and isLoad
 * blocks a second submission until onSuccess or onFailed. Success finishes with result code 2;
 * either failure callback clears IntentService.meetingID and restarts LoginActivity in a fresh
 * task.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.hzxwremotevideo.model.AddRelationModel;
import com.fentavo.hzxwremotevideo.navigator.IAddRelationInterface;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.network.Param.AddRelationParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.hzxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.hzxwremotevideo.utils.PhotoUtils;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddRelationActivity extends BaseActivity implements IAddRelationInterface,IPopupInterface {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.family_name_edt)
    EditText familyNameEdt;
    @BindView(R.id.id_edt)
    EditText idEdt;
    @BindView(R.id.cri_num_edt)
    TextView criNumEdt;
    @BindView(R.id.relation_spin)
    Spinner relationSpin;
    @BindView(R.id.my_photo)
    TextView myPhoto;
    @BindView(R.id.personal_img_one)
    ImageView personalImgOne;
    @BindView(R.id.id_img)
    ImageView idImg;
    @BindView(R.id.relation_img)
    ImageView relationImg;
    @BindView(R.id.add_btn)
    TextView addBtn;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;

    /**
     * Created in initView with this activity as its listener; the form and relation callbacks
     * below implement IAddRelationInterface.
     */
    private AddRelationModel mViewModel;
    /**
     * Request object filled field by field in initData and verification; a field set on an earlier
     * failed attempt keeps its value until overwritten.
     */
    private AddRelationParam addRelationParam;
    private String idCard, userNo, relationStr;
    private ArrayAdapter<String> adapter;

    /**
     * Photo targets for the portrait, the ID card and the relation proof, assigned when the camera
     * is launched rather than when it returns, and null when no usable photo exists.
     */
    private File midFile, idFile, relationFile;

    private Intent intent;

    /**
     * Millisecond timestamp refreshed on every activity result and used as the Glide cache
     * signature.
     */
    private String updateTime;//照片更新时间

    private PopupWindowUtils popupWindowUtils;

    private PermissionPageUtils permissionPageUtils;

    /**
     * True while no submission is in flight; verification sets it false after handing the request
     * to the model.
     */
    private boolean isLoad = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo paths are chosen before the camera opens, so they are restored here in case
        // the activity was recreated while the camera was in front.
        if (savedInstanceState != null) {
            idFile = (File) savedInstanceState.getSerializable("idFile");
            relationFile = (File) savedInstanceState.getSerializable("relationFile");
            midFile = (File) savedInstanceState.getSerializable("midFile");
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Views must be bound before initView and initData touch them, so this order is required.
        setContentView(R.layout.activity_add_relation);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate; a null File is stored as null and restored
        // as null.
        outState.putSerializable("idFile", idFile);
        outState.putSerializable("relationFile", relationFile);
        outState.putSerializable("midFile", midFile);
    }

    private void initView() {
        permissionPageUtils = new PermissionPageUtils(this);
        // The reused layout has new and refresh buttons that this screen hides.
        titleTv.setText("添加陪同人员");
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        mViewModel = new AddRelationModel();
        // The listener is registered before getFamilyRelation is called, so any callback that
        // request triggers finds this activity.
        mViewModel.setiAddRelationInterface(this);
        mViewModel.getFamilyRelation();//获取家属关系
        addRelationParam = new AddRelationParam();
    }

    private void initData() {
        // Assumes extras exist with mIdCard and mUserNo; with no extras, getString is called on
        // null and throws.
        Bundle bundle = this.getIntent().getExtras();
        idCard = bundle.getString("mIdCard");
        userNo = bundle.getString("mUserNo");
        // The caller's ID number is recorded as the creator of the new relation.
        addRelationParam.setCreateby(idCard);
        criNumEdt.setText(userNo);
    }

    /**
     * Checks inputs in a fixed order and stops at the first problem with one toast, so the user
     * fixes one field at a time; only when every check passes is the request sent.
     */
    private void verification() {
        String name = familyNameEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            addRelationParam.setName(name);
        } else {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Local variable shadowing the idCard field; this one is the companion's number, not the
        // creator's.
        String idCard = idEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(idCard)) {
            // Length picks the validator: 15 characters go to isIDCard15, 18 to isIDCard18, and
            // any other length, such as 17, gets the length message without a regex check.
            if (idCard.length() == 15) {
                if (RegexUtils.isIDCard15(idCard)) {
                    addRelationParam.setIdcard(idCard);
                } else {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (idCard.length() == 18) {
                if (RegexUtils.isIDCard18(idCard)) {
                    addRelationParam.setIdcard(idCard);
                } else {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(this, "身份证号码长度应该为15位或18位", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Read back from the field initData filled, so it is empty only if the intent carried no
        // mUserNo.
        String userno = criNumEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(userno)) {
            addRelationParam.setUserno(userno);
        } else {
            Toast.makeText(this, "在押人员编号为空，请返回申请界面重新选择在押人员后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // relationStr is set only by the spinner listener, so it stays null until the relation
        // list has loaded and an item is selected.
        if (!TextUtils.isEmpty(relationStr)) {
            addRelationParam.setRelation(relationStr);
        } else {
            Toast.makeText(this, "请选择与在押人关系", Toast.LENGTH_SHORT).show();
            return;
        }
        // All three photos are required, and they are checked in the order portrait, ID card,
        // proof.
        if (midFile == null) {
            Toast.makeText(this, "请拍摄头像照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (idFile == null) {
            Toast.makeText(this, "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (relationFile == null) {
            Toast.makeText(this, "请拍摄关系证明照片", Toast.LENGTH_SHORT).show();
            return;
        }
        mViewModel.relationListAdd(addRelationParam, midFile, idFile, relationFile);
        // Set after the call so the add button refuses new attempts until a success or failure
        // callback resets the flag.
        isLoad = false;
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the busy flag and hides the spinner overlay if the views are still bound.
        if (progressContainer != null) {
            isLoad = true;
            progressContainer.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.back, R.id.personal_img_one, R.id.id_img, R.id.relation_img, R.id.add_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                AddRelationActivity.this.finish();
                break;
            case R.id.personal_img_one://头像
                // On Android 6.0 and later the camera needs a runtime grant, so the request code
                // travels through getPermission; older versions launch directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
                    getPermission(147);
                } else {
                    midFile = PhotoUtils.doTakePhoto(this, 201);
                }
                break;
            case R.id.id_img://身份证
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
                    getPermission(148);
                } else {
                    idFile = PhotoUtils.doTakePhoto(this, 202);
                }
                break;
            case R.id.relation_img://亲属关系证明
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
                    getPermission(149);
                } else {
                    relationFile = PhotoUtils.doTakePhoto(this, 203);
                }
                break;
            case R.id.add_btn://新增
                // While a submission is pending, a tap only shows a toast and never resubmits.
                if (isLoad) {
                    verification();
                } else {
                    ToastUtils.showShort("请等待照片处理！");
                }
                break;
        }
    }

    /**
     * Maps the tag to a capture: 147 starts request 201 into midFile, 148 starts 202 into idFile,
     * 149 starts 203 into relationFile; onActivityResult uses the same 201 to 203 codes.
     */
    private void getPermission(int type) {
        XXPermissions.with(this).permission(AuthorizationUtils.PicturePermissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                // A partial grant does nothing and shows no popup; only a full grant opens the
                // camera.
                if (isAll) {
                    if (147 == type) {
                        midFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 201);
                    } else if (148 == type) {
                        idFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 202);
                    } else if (149 == type) {
                        relationFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 203);
                    }
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                // Any denial shows the settings popup instead of retrying.
                showPopup();
            }
        });
    }

    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        // The value 83 is the tag that onAgreePremission later matches before opening the
        // permission page.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_camera, 83);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new signature makes Glide treat each capture as a new image even when the file path is
        // unchanged, so a retaken photo is not served from cache.
        updateTime = String.valueOf(System.currentTimeMillis());
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201://头像
                    // The rotated file replaces the stored one, so the preview and the upload use
                    // the same corrected image.
                    midFile = PhotoUtils.angleConversion(midFile);
                    Glide.with(this).load(midFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(personalImgOne);
                    break;
                case 202://身份证信息页
                    idFile = PhotoUtils.angleConversion(idFile);
                    Glide.with(this).load(idFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(idImg);
                    break;
                case 203://拍摄证明书
                    relationFile = PhotoUtils.angleConversion(relationFile);
                    Glide.with(this).load(relationFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(relationImg);

                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 201://头像
                    midFile = null;
                    break;
                case 202://身份证信息页
                    idFile = null;
                    break;
                case 203://拍摄证明书
                    relationFile = null;
                    break;
            }
        }
    }

    @Override
    public void onSuccess(String msg) {
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(msg);
        intent = this.getIntent();
        // Result code 2 is what the caller receives on success, with the original intent passed
        // back.
        this.setResult(2, intent);
        finish();
    }

    @Override
    public void onFailed(String msg) {
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        //关闭所有Activity
        IntentService.meetingID = null;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        finish();
    }

    @Override
    public void onSuccessGetRelation(List<FamilyRelationBean.RecordBean> recordBeans) {
        List<String> array = new ArrayList<>();
        for (int i = 0; i < recordBeans.size(); i++) {
            array.add(recordBeans.get(i).getRelation());
        }
        //创建一个ArrayAdapter
        if (adapter != null) {
            adapter = null;
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        //设置下拉列表风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Fallback lookup for when the bound field is null when the callback arrives.
        if (relationSpin == null) {
            relationSpin = (Spinner) this.findViewById(R.id.relation_spin);
        }
        relationSpin.setAdapter(adapter);
        relationSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Spinner spinner = (Spinner) adapterView;
                relationStr = (String) spinner.getItemAtPosition(position);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selects the first entry so the listener records a default relation without a tap; with
        // an empty list relationStr stays unset and verification rejects the form.
        relationSpin.setSelection(0, true);
    }

    @Override
    public void onFailedGetRelation(String msg) {
        //关闭所有Activity
        IntentService.meetingID = null;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        finish();
    }

    @Override
    public void onFinishActivity(int type) {
        // Dismisses and drops the permission popup if one is open; calling it with no popup does
        // nothing.
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    @Override
    public void onAgreePremission(int type) {
        // Only tag 83, the camera-permission popup, leads to the system permission page; other
        // tags are ignored.
        if (83 == type) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }
}
