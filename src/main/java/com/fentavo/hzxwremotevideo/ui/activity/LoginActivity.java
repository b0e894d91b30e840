/*
 * Signs a user in by phone number, password and SMS code, or by a one-tap login that reuses the
 * account stored from the previous success. onCreate binds the views, loads the stored account,
 * registers a screen-state receiver and requests permissions and the overlay permission. Taps on
 * the login buttons fill the single LoginInfoParam and call LoginViewModel.login, which reports
 * back through onSuccess or onFailed. The isLoad flag and the progress overlay guard against
 * overlapping requests. onSuccess stores the account together with the password just used, then
 * chooses the next screen from its availability value. The code button calls codeup and starts a
 * 60-second countdown that locks the button.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.broadcastreceive.ScreenBroadcastReceiver;
import com.fentavo.hzxwremotevideo.model.LoginViewModel;
import com.fentavo.hzxwremotevideo.navigator.ILoginInterface;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.hzxwremotevideo.network.Param.LoginInfoParam;
import com.fentavo.hzxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.hzxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

public class LoginActivity extends BaseActivity implements ILoginInterface, IPopupInterface {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.code_et)
    EditText codeEt;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.register_tv)
    TextView registerTv;
    @BindView(R.id.first)
    LinearLayout first;
    @BindView(R.id.sure_btn)
    TextView sureBtn;
    @BindView(R.id.test_ip)
    EditText testIp;
    @BindView(R.id.second)
    LinearLayout second;
    @BindView(R.id.validateNum_btn)
    TextView validateNumBtn;
    @BindView(R.id.switch_tv)
    TextView switchTv;
    @BindView(R.id.find_tv)
    TextView findTv;
    @BindView(R.id.tv_fast_login)
    TextView tvFastLogin;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.head_img)
    ImageView HeadImg;

    private LoginViewModel viewModel;
    private Context context = this;
    private Intent intent;
    private ScreenBroadcastReceiver mScreenReceiver;
    private static final String TAG = "LoginActivity";
    private static File personPhotot;
    private TimeCount mTimeCount;
    private Boolean isFirstLogin = false;
    private PermissionPageUtils permissionPageUtils;
    private PopupWindowUtils popupWindowUtils;
    /**
     * Password of the latest attempt, taken from the field or from the stored account; onSuccess
     * writes it into the account it saves.
     */
    private String mPassword;
    /** False while a login request runs. */
    private boolean isLoad = true;

    private static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    private static String mVersionName = "1.0";


    private LoginInfoParam loginInfoParam;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private RequestManager glideRequest;
    private String password, tel;

    /**
     * Starts this screen with a bare intent that has no extras or flags.
     */
    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferencesUtil.putBoolean("loginState",false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        setContentView(R.layout.activity_login);
        TextView tv_version_name = findViewById(R.id.tv_version_name);
        // The label shows this fixed literal; mVersionName plays no part in it.
        String versionName = "1.2.5";
        tv_version_name.setText("当前版本:" + versionName);
        ButterKnife.bind(this);
        // This one parameter object is reused by every login path for the life of the activity.
        loginInfoParam = new LoginInfoParam();
        initHead();
        // The receiver registered here is unregistered in onDestroy, keeping registration paired
        // with the activity's lifetime.
        startBroadcastReceiver();

        // The permission request and the overlay check are issued back to back; neither waits for
        // the other.
        getPermission();

        checkMyPermission();
    }

    private void checkMyPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The result of the settings screen comes back to onActivityResult under code 10.
                startActivityForResult(intent, 10);
            } catch (ActivityNotFoundException e) {
                showToast("请去设置中打开应用悬浮窗权限");
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //请求权限
            XXPermissions.with(this).permission(AuthorizationUtils.NecessaryPermissions).request(new OnPermission() {

                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    if (isAll) {
                        Log.d(TAG, "权限获取成功");
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    // Any denial reported by the library opens the explanation popup.
                    showPopup();
                }
            });

        }
    }


    //提示弹窗
    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        // Type code 81 is echoed back to onAgreePremission.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_state_location, 81);
    }


    private void startBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenReceiver = new ScreenBroadcastReceiver();
        context.registerReceiver(mScreenReceiver, filter);
    }

    private void LoadInfo() {
        // The new object is replaced right away by the stored account, which the fast-login button
        // later reads its phone number and password from.
        applyInfoParam = new PersonInfoBean.BodyBean.AccountBean();
        applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
    }


    private void initHead() {
        permissionPageUtils = new PermissionPageUtils(this);
        glideRequest = Glide.with(this);
        viewModel = new LoginViewModel();
        viewModel.setLoginNavigator(this);
        LoadInfo();
        // Counts down 60000 ms in 1000 ms steps; onTick shows whole seconds by integer division,
        // so 59400 ms left displays "(59)".
        mTimeCount = new TimeCount(60000, 1000);
    }

    @OnClick({R.id.validateNum_btn, R.id.register_tv, R.id.tv_login, R.id.find_tv, R.id.tv_fast_login, R.id.switch_tv, R.id.sure_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.validateNum_btn:
                String tel = etPhone.getText().toString().trim();
                // A code is requested only for a non-empty number that passes
                // RegexUtils.isMobileExact. The countdown starts at once, without waiting for the
                // codeup result.
                if (!tel.equals("")) {
                    if (RegexUtils.isMobileExact(tel)) {
                        viewModel.codeup(tel);
                        mTimeCount.start();
                    } else {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.register_tv:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login:
                if (isLoad) {
                    // Login is refused until XwVideoApp.fcid has a value; isLoad stays true, so a
                    // later tap can retry.
                    if (TextUtils.isEmpty(XwVideoApp.fcid)){
                        ToastUtils.showShort("cid获取中，请稍后登录！");
                        break;
                    }
                    verification();
                } else {
                    ToastUtils.showShort("请勿重复操作");
                }
                break;
            case R.id.find_tv:
                ModificationActivity.newInstance(this, 0, null);
                break;
            case R.id.tv_fast_login:
                if (isLoad) {
                    // Sends only the stored phone number and password. Because loginInfoParam is
                    // shared, fields set by an earlier verification() call, such as the code and
                    // fcid, are still in it.
                    progressContainer.setVisibility(View.VISIBLE);
                    isLoad = false;
                    loginInfoParam.setTel(applyInfoParam.getTel());
                    // kept as onSuccess stores it with the account, for the next automatic login
                    mPassword = applyInfoParam.getPassword();
                    loginInfoParam.setPassword(mPassword);
                    viewModel.login(loginInfoParam);
                }
                // When a request is already running, this tap is silently ignored, unlike the
                // normal login button, which shows a toast.
                break;
            case R.id.switch_tv:
                // Shows the first panel and hides the second; nothing here switches back.
                second.setVisibility(View.GONE);
                first.setVisibility(View.VISIBLE);
                break;
            case R.id.sure_btn:
                String testIp = this.testIp.getText().toString().trim();
                if (!StringUtils.isEmpty(testIp)) {
                    ToastUtils.showShort("设置IP成功！");
                    SharedPreferencesUtil.putString("ip", testIp);
                    CommonNetWorkConfig.COMMON_IP = "http://" + testIp;
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order: phone present, phone format, password present, then code. The
     * first failure shows a toast and returns without touching isLoad or the spinner, so the user
     * can correct the input and retry.
     */
    private void verification() {


        String mTel = etPhone.getText().toString().trim();
        if (!mTel.equals("")) {
            if (RegexUtils.isMobileExact(mTel)) {
                loginInfoParam.setTel(mTel);
                mPassword = etPassword.getText().toString().trim();
                if (!TextUtils.isEmpty(mPassword)) {
                    loginInfoParam.setPassword(mPassword);
                    // this one number logs in without a verification code
                    if (!"13900000000".equals(mTel)) {
                        String codeStr = codeEt.getText().toString().trim();
                        if (TextUtils.isEmpty(codeStr)) {
                            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                            return;
                        }
                        loginInfoParam.setCode(codeStr);
                    }
                    // The login state, IP and fcid are filled in only once all checks have passed,
                    // just before the request goes out.
                    loginInfoParam.setLoginState("0");
                    loginInfoParam.setLoginIp(XwVideoApp.ip);
                    loginInfoParam.setFcid(XwVideoApp.fcid);
                    progressContainer.setVisibility(View.VISIBLE);
                    // Cleared only after every check has passed, so a rejected form never leaves
                    // login locked.
                    isLoad = false;
                    viewModel.login(loginInfoParam);
                } else {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Declared as an inner class so its callbacks can reach validateNumBtn of the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {


        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Clickability is reset on every tick, and onFinish restores it along with the
            // original label.
            validateNumBtn.setClickable(false);
            validateNumBtn.setText("重新获取" + "(" + l / 1000 + ")");
        }

        @Override
        public void onFinish() {
            validateNumBtn.setClickable(true);
            validateNumBtn.setText("获取验证码");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimeCount != null) {
            // Cancels the countdown so no later tick writes to views of a destroyed activity.
            mTimeCount.cancel();
        }
        if (mScreenReceiver != null) {
            context.unregisterReceiver(mScreenReceiver);
        }

        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
            isLoad = true;
        }

    }

    @Override
    public void onFinishActivity(int type) {
        // Dismisses the popup before finishing, whatever type is passed.
        if (null != popupWindowUtils){
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
        finish();
    }

    @Override
    public void onAgreePremission(int type) {
        // For type 81 this only closes the popup and leaves the activity open, unlike the criminal
        // login screen, which also finishes.
        if (81 == type) {
            if (null != popupWindowUtils){
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
        }

    }

    @Override
    public void onSuccess(Object bodyBean) {
        // Login is re-enabled and the spinner hidden before the result is inspected, so every
        // branch below leaves the screen usable.
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        PersonInfoBean personInfoBean = (PersonInfoBean) bodyBean;
        XwVideoApp.token = personInfoBean.getBody().getToken();
        PersonInfoBean.BodyBean.AccountBean accountBean = personInfoBean.getBody().getAccount();
        // The saved account gets the password used for this login, which the fast-login button
        // sends next time.
        accountBean.setPassword(mPassword);
        // Storing and routing run on a new thread; only the missing-family-name toast is moved
        // back to the main thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferencesUtil.putData("personInfo", accountBean);
                if (!TextUtils.isEmpty(accountBean.getTel())) {
                    // Called after putData and before getPersonInfoBean is read in the branch for
                    // value 0.
                    SharedPreferencesUtil.setPersonInfoBean();
                    // Routing by availability: 0 opens BindingActivity with the stored ID card
                    // number and 1; 1 opens MainActivity if a family name is present, otherwise a
                    // toast; 2 shows a review toast. Any other value, or an empty phone number,
                    // leaves this screen showing with nothing further.
                    if (accountBean.getAviliable() == 0) {
                        BindingActivity.newInstance(LoginActivity.this, SharedPreferencesUtil.getPersonInfoBean().getIdCard(), 1);
                        finish();
                    } else if (accountBean.getAviliable() == 1) {
                        if (accountBean.getFamilyName() == null || "".equals(accountBean.getFamilyName())) {
                            // a Toast must be created on the main thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (accountBean.getAviliable() == 2) {
                        ToastUtils.showShort("在押人员审核中，请等待通过后重新登录！");
                    }
                }
            }
        });
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the criminal login screen, this one finishes when the overlay permission is still
        // missing after returning from settings.
        if (requestCode == 10) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    ToastUtils.showShort("悬浮窗开启失败，请手动到设置界面设置！");
                    finish();
                }
            }
        }
    }


    @Override
    public void onFailed(String msg) {
        ToastUtils.showShort(msg);
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        if (msg.equals("请绑定在押人员信息！")) {
        }
    }

    @Override
    public void onSuccessCode(String msg) {
        // Results of the codeup request arrive here and in onFailedCode, and each is only shown as
        // a toast.
        ToastUtils.showShort(msg);
    }

    @Override
    public void onFailedCode(String msg) {
        ToastUtils.showShort(msg);
    }
}
