/*
 * Collects and checks password input for one of three modes chosen by an integer type, then hands
 * the filled request to ModifyViewModel, which reports back through onSuccess or onFailed. Type 0
 * shows the second panel and reads family name, phone, ID card and a new password entered twice.
 * Types 1 and 2 show the first panel and read an old password plus the new one entered twice. Type
 * 1 takes the account id from the stored person info, and type 2 takes the id passed at launch.
 * The type and id live in static fields that newInstance sets and onCreate sets again from the
 * intent, so every instance of this screen shares them.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.model.ModifyViewModel;
import com.fentavo.hzxwremotevideo.navigator.IModifyInterface;
import com.fentavo.hzxwremotevideo.network.Param.UpdateOrResetPwdInfoParam;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;

public class ModificationActivity extends BaseActivity implements IModifyInterface {
    private static final String TAG = "ModificationActivity";

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.family_name_edt)
    EditText familyNameEdt;
    @BindView(R.id.first)
    LinearLayout first;
    @BindView(R.id.second)
    LinearLayout second;
    @BindView(R.id.tel_edt)
    EditText telEdt;
    @BindView(R.id.id_edt)
    EditText idEdt;
    @BindView(R.id.psd_edt)
    EditText psdEdt;
    @BindView(R.id.new_psd_edt)
    EditText newPdEdt;
    @BindView(R.id.register_btn)
    TextView registerBtn;
    @BindView(R.id.old_password)
    EditText oldPassword;
    @BindView(R.id.new_password)
    EditText newPassword;
    @BindView(R.id.new_repassword)
    EditText newRepassword;

    /**
     * Static, so the value outlives one screen; onCreate uses the current value as the default
     * when the intent carries no activityType.
     */
    private static int type;
    private String familyName;
    private String tel;
    private String idCard;
    private String password;
    private String rePassword;
    /**
     * Rebuilt at the start of each branch in verification, so values from an earlier rejected
     * attempt are not reused by modes 0 to 2.
     */
    private UpdateOrResetPwdInfoParam updateOrResetPwdInfoParam;
    /**
     * Loaded from shared preferences only in mode 1. It supplies the account id for the request
     * and is saved again with the new password after success.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private String oldPsdword;
    /**
     * Static like type; mode 2 uses it as the account id of the request.
     */
    private static String cirminalId;

    private ModifyViewModel modifyViewModel;

    /**
     * Puts the mode and id into the intent as extras and also writes both to the static fields at
     * once. onCreate reads the extras first and keeps the static values when an extra is missing.
     */
    public static void newInstance(Activity activity, int activityType, String criminalID) {
        Intent intent = new Intent(activity, ModificationActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("criminalID", criminalID);
        activity.startActivity(intent);
        cirminalId = criminalID;
        type = activityType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current static value when the extra is absent; for example, a launch without
        // activityType uses whatever newInstance last stored.
        type = getIntent().getIntExtra("activityType", type);
        if (getIntent().hasExtra("criminalID")) {
            cirminalId = getIntent().getStringExtra("criminalID");
        }
        // 修改状态栏背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_modification);
        // Must follow setContentView, because the bound fields are looked up in the layout it
        // inflates.
        ButterKnife.bind(ModificationActivity.this);

        newBtn.setVisibility(View.GONE);

        modifyViewModel = new ModifyViewModel();
        // Registers this screen as the callback target, so the view model can call onSuccess or
        // onFailed after modify.
        modifyViewModel.setModifyNavigator(this);

        // Only mode 1 needs the stored account; in modes 0 and 2 applyInfoParam stays unset.
        if (1 == type){
            applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        }

        // Mode 0 shows the second panel with the reset fields, while modes 1 and 2 share the same
        // title, panel and button text. Any other type keeps the layout's own visibility and
        // texts.
        if (type == 0) {
            titleTv.setText("重置密码");
            first.setVisibility(View.GONE);
            second.setVisibility(View.VISIBLE);
            registerBtn.setText("重   置   密   码");
        } else if (1 == type){
            titleTv.setText("修改密码");
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
            registerBtn.setText("修   改   密   码");
        } else if (2 == type){
            titleTv.setText("修改密码");
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
            registerBtn.setText("修   改   密   码");
        }
    }

    /**
     * Both views share this handler and are told apart by id.
     */
    @OnClick({R.id.register_btn, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_btn:
                verification();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Checks fields in on-screen order and stops at the first failure with a toast, so modify runs
     * only after every check of the current mode passes. For a type outside 0 to 2, no branch runs
     * and the request field is passed on unchanged.
     */
    private void verification() {
        if (type == 0) {
            updateOrResetPwdInfoParam = new UpdateOrResetPwdInfoParam();
            familyName = familyNameEdt.getText().toString().trim();
            if (TextUtils.isEmpty(familyName)) {
                Toast.makeText(this, "请输入家属姓名", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setFamilyName(familyName);
            }

            tel = telEdt.getText().toString().trim();
            if (TextUtils.isEmpty(tel)) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            } else if (!RegexUtils.isMobileExact(tel)) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setTel(tel);
            }

            idCard = idEdt.getText().toString().trim();
            if (TextUtils.isEmpty(idCard)) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Only lengths 15 and 18 are accepted, each checked by its own pattern. For
                // example, a 17-character entry falls to the final else and is rejected for its
                // length.
                if (idCard.length() == 15) {
                    boolean idCard15 = RegexUtils.isIDCard15(idCard);
                    if (!idCard15) {
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    updateOrResetPwdInfoParam.setIdCard(idCard);
                } else if (idCard.length() == 18) {
                    boolean idCard18 = RegexUtils.isIDCard18(idCard);
                    if (!idCard18) {
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    updateOrResetPwdInfoParam.setIdCard(idCard);
                } else {
                    Toast.makeText(this, "身份证号码长度应该为15位或18位", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            password = psdEdt.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (password.length() < 6 || password.length() > 18) {
                Toast.makeText(this, "请输入不小于6位不大于18位的密码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setNewPassword(password);
            }

            rePassword = newPdEdt.getText().toString().trim();
            if (TextUtils.isEmpty(rePassword)) {
                Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (!password.equals(rePassword)) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setConfirmPassword(rePassword);
            }
        } else if (1 == type) {
            updateOrResetPwdInfoParam = new UpdateOrResetPwdInfoParam();

            // The id comes from the person info loaded in onCreate and is set before any field is
            // checked.
            updateOrResetPwdInfoParam.setId(applyInfoParam.getId());
            oldPsdword = oldPassword.getText().toString().trim();
            if (TextUtils.isEmpty(oldPsdword)) {
                Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (oldPsdword.length() < 6 || oldPsdword.length() > 18) {
                Toast.makeText(this, "请输入正确密码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setPassword(oldPsdword);
            }

            password = newPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (password.length() < 6 || password.length() > 18) {
                Toast.makeText(this, "请输入不小于6位不大于18位的密码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setNewPassword(password);
            }

            rePassword = newRepassword.getText().toString().trim();
            if (TextUtils.isEmpty(rePassword)) {
                Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (!password.equals(rePassword)) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setConfirmPassword(rePassword);
            }

        } else if (2 == type) {
            updateOrResetPwdInfoParam = new UpdateOrResetPwdInfoParam();

            // Mode 2 differs from mode 1 only here: the id comes from the static value given at
            // launch, not from stored person info.
            updateOrResetPwdInfoParam.setId(cirminalId);
            oldPsdword = oldPassword.getText().toString().trim();
            if (TextUtils.isEmpty(oldPsdword)) {
                Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (oldPsdword.length() < 6 || oldPsdword.length() > 18) {
                Toast.makeText(this, "请输入正确密码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setPassword(oldPsdword);
            }

            password = newPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (password.length() < 6 || password.length() > 18) {
                Toast.makeText(this, "请输入不小于6位不大于18位的密码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setNewPassword(password);
            }

            rePassword = newRepassword.getText().toString().trim();
            if (TextUtils.isEmpty(rePassword)) {
                Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (!password.equals(rePassword)) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                return;
            } else {
                updateOrResetPwdInfoParam.setConfirmPassword(rePassword);
            }
        }
        // The type travels with the request, so the single call serves all three modes.
        modifyViewModel.modify(updateOrResetPwdInfoParam, type);
    }

    /**
     * In mode 1, the cached person info gets the confirmed new password and is saved back under
     * "personInfo", so the stored copy matches the account. Other modes just show the message and
     * close.
     */
    @Override
    public void onSuccess(String msg) {
        ToastUtils.showShort(msg);
        if (1 == type) {
            applyInfoParam.setPassword(rePassword);
            SharedPreferencesUtil.putData("personInfo", applyInfoParam);
        }
        finish();
    }

    /**
     * Ignores the message and opens the login screen in a fresh task, clearing every activity
     * beneath it, then closes this screen.
     */
    @Override
    public void onFailed(String msg) {
        Intent intent = new Intent(ModificationActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
