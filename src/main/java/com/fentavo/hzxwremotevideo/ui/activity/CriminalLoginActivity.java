/*
 * Signs a user in by user number and password, after asking for the overlay permission and the
 * runtime permissions. A tap on the login button builds a CriminalLoginInfoParam from the input
 * fields and the app-wide XwVideoApp.fcid and XwVideoApp.ip, then passes it to
 * LoginViewModel.criminalLogin. The view model reports back through onSuccess or onFailed. The
 * isLoad flag and the progress overlay are shared across these callbacks so that only one request
 * runs at a time. A separate button saves a typed server address that replaces
 * CommonNetWorkConfig.COMMON_IP for later requests.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.model.LoginViewModel;
import com.fentavo.hzxwremotevideo.navigator.ILoginInterface;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.hzxwremotevideo.network.Param.CriminalLoginInfoParam;
import com.fentavo.hzxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.hzxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.wh2007.base.log.WHLog;

import java.util.List;

public class CriminalLoginActivity extends BaseActivity implements ILoginInterface, IPopupInterface {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.first)
    LinearLayout first;
    @BindView(R.id.et_ip)
    EditText etIp;
    @BindView(R.id.sure_btn)
    TextView sureBtn;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;

    private LoginViewModel viewModel;
    private Context context = this;
    private Intent intent;
    private static final String TAG = "CriminalLoginActivity";
    /**
     * True while no login request is pending. onViewClicked clears it just before calling
     * criminalLogin, and onSuccess, onFailed and onDestroy set it back, so a second tap while
     * waiting only shows a toast.
     */
    private boolean isLoad = true;
    private String account = null, password = null;
    private CriminalInfoBean criminalInfoBean;
    private CriminalLoginInfoParam criminalLoginInfoParam;
    private PopupWindowUtils popupWindowUtils;
    private PermissionPageUtils permissionPageUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the stored login state to false every time this screen is created, before any
        // login has succeeded.
        SharedPreferencesUtil.putBoolean("loginState",false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Both requests go out in the same pass without waiting for each other: the overlay check
        // may open system settings under request code 10 while the runtime permission dialog for
        // AuthorizationUtils.allpermissions is also requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取悬浮窗权限
            requestSettingCanDrawOverlays();
            //请求权限
            XXPermissions.with(this).permission(AuthorizationUtils.allpermissions).request(new OnPermission() {

                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    // Only a full grant is logged; a partial grant leads to no action in this
                    // callback.
                    if (isAll) {
                        Log.d(TAG, "权限获取成功");
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    showPopup();
                }
            });
        }

        // The layout is set and bound only after the permission requests, and initHead must follow
        // ButterKnife.bind because it writes to etPhone.
        setContentView(R.layout.activity_criminallogin);
        ButterKnife.bind(this);
        initHead();
    }

    //提示弹窗
    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        // Type code 82 is echoed back to onAgreePremission, which acts only on that value.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_state_location, 82);
    }


    @Override
    protected void onResume() {
        super.onResume();
        WHLog.uploadLog("https://log-upload.example");
    }

    private void requestSettingCanDrawOverlays() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Does nothing when drawing over other apps is already allowed.
        if (sdkInt >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            } catch (ActivityNotFoundException e) {
                showToast("请去设置中打开应用悬浮窗权限");
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay request (code 10) is handled; if the permission is still missing, the
        // user only gets a toast and this screen stays open.
        switch(requestCode) {
            case 10:
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        ToastUtils.showShort("悬浮窗开启失败，请手动到设置界面设置！");
                    }
                }
                break;
        }
    }

    private void initHead() {
        permissionPageUtils = new PermissionPageUtils(this);
        Display mDisplay = getWindowManager().getDefaultDisplay();
        mDisplay.getWidth();
        mDisplay.getHeight();
        etPhone.setHint("请输入罪犯编号");
        viewModel = new LoginViewModel();
        viewModel.setLoginNavigator(this);
    }

    @OnClick({R.id.sure_btn, R.id.tv_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sure_btn:
                String testIp = etIp.getText().toString().trim();
                if (!StringUtils.isEmpty(testIp)) {
                    ToastUtils.showShort("设置IP成功！");
                    SharedPreferencesUtil.putString("ip", testIp);
                    CommonNetWorkConfig.COMMON_IP = "http://" + testIp;
                }

                break;
            case R.id.tv_login:
                if (isLoad) {
                    // Login is refused until XwVideoApp.fcid has a value; isLoad is still true
                    // here, so the user can tap again later.
                    if (StringUtils.isEmpty(XwVideoApp.fcid)){
                        ToastUtils.showShort("cid获取中，请稍后登录！");
                        break;
                    }
                    progressContainer.setVisibility(View.VISIBLE);
                    isLoad = false;
                    account = etPhone.getText().toString().trim();
                    password = etPassword.getText().toString().trim();
                    criminalLoginInfoParam = new CriminalLoginInfoParam();
                    criminalLoginInfoParam.setUserno(account);
                    criminalLoginInfoParam.setPassword(password);
                    criminalLoginInfoParam.setCid(XwVideoApp.fcid);
                    criminalLoginInfoParam.setLoginIp(XwVideoApp.ip);
                    // The outcome arrives in onSuccess or onFailed, and each one clears the
                    // overlay and re-enables login.
                    viewModel.criminalLogin(criminalLoginInfoParam);
                } else {
                    ToastUtils.showShort("请勿重复操作");
                }
                break;
        }
    }
    @Override
    public void onSuccess(Object bodyBean) {

        // bodyBean is cast to CriminalInfoBean, and its token is kept in XwVideoApp.token before
        // the inputs are cleared and the video room is opened.
        criminalInfoBean = (CriminalInfoBean)bodyBean;
        XwVideoApp.token = criminalInfoBean.getToken();
        progressContainer.setVisibility(View.GONE);
        isLoad = true;
        etPhone.setText("");
        etPassword.setText("");
        CriVideoRoomActivity.newInstance(this, criminalInfoBean);
    }

    @Override
    public void onFailed(String msg) {
        ToastUtils.showShort(msg);
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessCode(String msg) {

    }

    @Override
    public void onFailedCode(String msg) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the spinner and flag only if the view was bound.
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
            isLoad = true;
        }

    }

    @Override
    public void onFinishActivity( int type) {
        // Closes this screen whatever type is passed.
        finish();
    }

    @Override
    public void onAgreePremission(int type) {
        // For type 82 from showPopup, closes the popup, opens the app's permission page through
        // PermissionPageUtils and finishes this activity.
        if (82 == type){
            if (null != popupWindowUtils){
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
            finish();
        }
    }
}
