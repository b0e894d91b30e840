/*
 * Start screen that restarts the push service, then waits for its client id before either sending
 * the user to login or logging in again with the stored account. On first launch it shows the
 * service-agreement popup on window focus and starts waiting only after the user agrees; later
 * launches start waiting at once. A one-second timer task polls XwVideoApp.fcid, warns at fifteen
 * ticks and exits the app at eighteen. Once the id is there it calls replaceActivity, which
 * chooses the login screen or a quick login from the stored person info. login stores the returned
 * token and account and routes on the account's aviliable value.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.LoginInfoParam;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.service.PushService;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.igexin.sdk.PushManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity implements IPopupInterface {
    private static final String TAG = "WelcomeActivity";
    private String mPassword;
    private boolean isFirstLoad;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private LoginInfoParam loginInfoParam;
    /**
     * Number of timer ticks so far, used as a count of seconds waited.
     */
    private int loadCid;
    public static boolean isLoadMainActivity = false;
    private PopupWindowUtils popupWindowUtils;
    private boolean isGetCid = false;
    private Timer timer;
    /**
     * Runs on the Timer's background thread. With delay 0 and period 1000, tick 1 runs at once, so
     * the warning at loadCid 15 comes after about 14 s and the exit at 18 after about 17 s.
     */
    TimerTask task = new TimerTask() { //定时任务，每1秒执行一次，等待获取个推服务的ClientId
        @Override
        public void run() {
            loadCid++;
            Log.e(TAG, "onReceiveClientId -> " + "clientid = " + XwVideoApp.fcid);
            // The task cancels itself once the id has come, and isGetCid limits replaceActivity
            // to a single call.
            if (!TextUtils.isEmpty(XwVideoApp.fcid) && !isGetCid) {
                isGetCid = true;
                cancel();
                replaceActivity();
            } else if (loadCid == 15)
                ToastUtils.showShort("网络异常，连接服务器失败，建议改用4G网络后重启软件！");
            else if (loadCid == 18) {
                XwVideoApp.getInstance().exit();
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_welcome);
        // The push service is restarted before anything waits for its client id. setPersonInfoBean
        // is the same call login makes after saving an account, and it runs before replaceActivity
        // reads getPersonInfoBean.
        openGT();
        SharedPreferencesUtil.setPersonInfoBean();
        // One param object reused by replaceActivity and filled only when stored info exists.
        loginInfoParam = new LoginInfoParam();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A popup needs an attached window, so it is shown here on focus gain rather than in
        // onCreate; once, as the timer is started once, however often the focus comes back.
        if (hasFocus && timer == null && popupWindowUtils == null) {
            //首次启动时显示服务协议和隐私政策
            isFirstLoad = SharedPreferencesUtil.getBoolean("isFirst", true);
            if (isFirstLoad) {
                popupWindowUtils = new PopupWindowUtils(this);
                popupWindowUtils.setiPopupInterface(this);
                popupWindowUtils.showMenu("服务协议和隐私政策", R.string.permission_tv, Gravity.BOTTOM);
            } else {
                timer = new Timer();
                timer.schedule(task, 0, 1000);
            }
        }
    }

    //开启个推服务
    private void openGT() {
        // Stopping first and then initializing restarts the push service, with PushService as its
        // service and IntentService registered to receive its messages.
        PushManager.getInstance().stopService(getApplicationContext());
        PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
        Log.v(TAG, "服务开启了  ------>");
    }

    private void replaceActivity() {
        // Both family name and photo empty is read as no stored account, so the user goes to
        // login. Otherwise the user is logged in again with the stored phone, password and login
        // ip plus the new client id.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getPersonInfoBean().getFamilyName())
                && TextUtils.isEmpty(SharedPreferencesUtil.getPersonInfoBean().getPersonPhoto())) {
            LoginActivity.newInstance(WelcomeActivity.this);
            finish();
        } else {
            // mPassword is kept because login's onSuccess writes it back into the account it
            // stores.
            mPassword = SharedPreferencesUtil.getPersonInfoBean().getPassword();
            loginInfoParam.setTel(SharedPreferencesUtil.getPersonInfoBean().getTel());
            loginInfoParam.setPassword(mPassword);
            loginInfoParam.setLoginIp(SharedPreferencesUtil.getPersonInfoBean().getLoginIp());
            loginInfoParam.setFcid(XwVideoApp.fcid);
            loginInfoParam.setLoginState("1");
            loginInfoParam.setType(2);
            login(loginInfoParam);
        }
    }


    /**
     * Resolves the class to a component, then checks whether it is the base activity of any of the
     * 10 most recent running tasks, and also shows the result as a toast. Returns false when the
     * class does not resolve.
     */
    private boolean isExistMainActivity(Class<?> activity) {
        Intent intent = new Intent(WelcomeActivity.this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); //获取从栈顶开始往下查找的10个activity
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {  // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        ToastUtils.showShort("" + flag);
        return flag;
    }

    //快速登录
    public void login(LoginInfoParam loginInfoParam) {
        CommonNetWorkManager.login(loginInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<PersonInfoBean>() {
            @Override
            public void onSuccess(PersonInfoBean personInfoBean) {
                // A null response does nothing and leaves this screen open.
                if (personInfoBean != null) {
                    XwVideoApp.token = personInfoBean.getBody().getToken();
                    PersonInfoBean.BodyBean.AccountBean accountBean = personInfoBean.getBody().getAccount();
                    accountBean.setPassword(mPassword);//回显密码
                    // The account is saved under personInfo with the password put back, and
                    // setPersonInfoBean runs again before getPersonInfoBean is read for the id
                    // card.
                    SharedPreferencesUtil.putData("personInfo", accountBean);
                    SharedPreferencesUtil.setPersonInfoBean();
                    // aviliable 0 opens binding with the stored id card, 1 opens the main screen,
                    // and 2 shows the under-review toast and returns to login. Any other value
                    // opens nothing, but finish still runs.
                    if (accountBean.getAviliable() == 0) {
                        BindingActivity.newInstance(WelcomeActivity.this,
                                SharedPreferencesUtil.getPersonInfoBean().getIdCard(), 1);
                    } else if (accountBean.getAviliable() == 1) {//去主界面
                        MainActivity.newInstance(WelcomeActivity.this);
                    } else if (accountBean.getAviliable() == 2) {
                        ToastUtils.showShort("在押人员审核中，请等待通过后重新登录！");
                        LoginActivity.newInstance(WelcomeActivity.this);
                    }
                    finish();
                }
            }

            @Override
            public void onError(String text) {
                // An empty error text leaves everything as it is. Otherwise the stored personInfo
                // is deleted, the error is shown and the login screen opens.
                if (!TextUtils.isEmpty(text)) {
                    SharedPreferencesUtil.deleteObject("personInfo");
                    ToastUtils.showShort(text + ",快速登录失败！");
                    LoginActivity.newInstance(WelcomeActivity.this);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the task and timer so no tick runs after the screen is gone.
        isGetCid = false;
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onFinishActivity(int type) {
        // Closing the popup without agreeing finishes the screen whatever type is passed. isFirst
        // stays true, so the popup shows on the next launch.
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
        finish();
    }

    @Override
    public void onAgreePremission(int type) {
        // Only type 80 is acted on; any other type leaves the popup open and starts nothing.
        if (80 == type) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            // isFirst is stored as false before waiting starts, so later launches skip the popup
            // and start the timer from onWindowFocusChanged.
            SharedPreferencesUtil.putBoolean("isFirst", false);
            // The timer is started here, and because popupWindowUtils is now null and timer is
            // set, the check in onWindowFocusChanged keeps a later focus gain from starting a
            // second one.
            timer = new Timer();
            timer.schedule(task, 0, 1000);
        }
    }
}
