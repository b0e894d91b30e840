package com.fentavo.hzxwremotevideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.hzxwremotevideo.ui.activity.BindingActivity;
import com.fentavo.hzxwremotevideo.ui.activity.CriVideoRoomActivity;
import com.fentavo.hzxwremotevideo.ui.activity.CriminalLoginActivity;
import com.fentavo.hzxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.hzxwremotevideo.ui.activity.MainActivity;
import com.fentavo.hzxwremotevideo.ui.activity.RoomActivity;
import com.fentavo.hzxwremotevideo.ui.activity.VideoRoomActivity;
import com.fentavo.hzxwremotevideo.ui.activity.WelcomeActivity;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.google.gson.JsonParser;

import com.wh2007.conf.impl.ConfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubs.conf.ConfServer;

import stubs.visits.VisitsServer;

/**
 * The two starts (the family app from WelcomeActivity, the prisoner terminal on its login screen), the
 * family's way into a booked visit and a prisoner's call reaching the family through push, against the
 * visits and conference stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String TEL = "13800000002";
    private final Host host = new Host();
    private VisitsServer visits;

    @Before
    public void setUp() throws Exception {
        visits = new VisitsServer(0, new File("stubs/data/visits.txt"), "127.0.0.1");
        CommonNetWorkConfig.COMMON_IP = "http://127.0.0.1:" + visits.getPort();
        XwVideoApp.fcid = null;
        XwVideoApp.token = null;
    }

    @After
    public void tearDown() {
        host.close();
        visits.stop();
    }

    /** Runs the app until it starts another screen. */
    private Intent nextScreen(Activity from) throws Exception {
        for (int i = 0; i < 100; i++) {
            host.run(100);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        throw new AssertionError("no next screen");
    }

    @Test
    public void familyFirstRunAgreesGetsItsPushClientIdAndOpensLogin() throws Exception {
        WelcomeActivity welcome = host.launch(WelcomeActivity.class);
        host.run(100);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("服务协议和隐私政策", ((TextView) popup.findViewById(R.id.title_tv)).getText().toString());

        popup.findViewById(R.id.sure_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
        assertFalse(TextUtils.isEmpty(XwVideoApp.fcid));
        assertFalse(SharedPreferencesUtil.getBoolean("isFirst", true));
    }

    @Test
    public void familyWithStoredAccountLogsInAndOpensBinding() throws Exception {
        storeRegisteredAccount();
        SharedPreferencesUtil.putBoolean("isFirst", false);

        WelcomeActivity welcome = host.launch(WelcomeActivity.class);
        // the focus comes back once more, as after pulling the notification shade down and up
        welcome.onWindowFocusChanged(false);
        welcome.onWindowFocusChanged(true);
        // no prisoner is bound to the account yet
        assertEquals(BindingActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
        assertNotNull(XwVideoApp.token);
        assertEquals("pw1", SharedPreferencesUtil.getPersonInfoBean().getPassword());
    }

    @Test
    public void fastLoginKeepsThePasswordForTheNextStart() throws Exception {
        storeRegisteredAccount();
        LoginActivity login = host.launch(LoginActivity.class);
        login.findViewById(R.id.tv_fast_login).performClick();
        assertEquals(BindingActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals("pw1", SharedPreferencesUtil.getPersonInfoBean().getPassword());
    }

    /** A registered family whose account an earlier login stored. */
    private void storeRegisteredAccount() throws Exception {
        post("account/family/getPhoneCode/" + TEL + "/1", "");
        post("account/family/register", "familyName=王芳&idCard=110105199001011235&gender=2&password=pw1&tel=" + TEL
                + "&code=" + visits.smsCode(TEL));
        PersonInfoBean.BodyBean.AccountBean stored = new PersonInfoBean.BodyBean.AccountBean();
        stored.setTel(TEL);
        stored.setPassword("pw1");
        stored.setFamilyName("王芳");
        SharedPreferencesUtil.putData("personInfo", stored);
        SharedPreferencesUtil.setPersonInfoBean();
    }

    @Test
    public void familyJoinsTheBookedVisitFromTheVideoTab() throws Exception {
        ConfServer conf = new ConfServer(6501);
        conf.start();
        post("account/family/getPhoneCode/" + TEL + "/1", "");
        post("account/family/register", "familyName=王芳&idCard=110105199001011235&gender=2&password=pw1&tel=" + TEL
                + "&code=" + visits.smsCode(TEL));
        PersonInfoBean person = LoganSquare.parse(post("phone/login/familyLogin", "tel=" + TEL + "&password=pw1&loginState=1"),
                PersonInfoBean.class);
        XwVideoApp.token = person.getBody().getToken();
        post("phone/family/bind", "idcard=110105199001011235&userno=0320170001&username=张伟&relation=配偶");
        post("phone/approval/addApproval", "userno=0320170001&username=张伟&password=pw1&timeLong=15分钟");
        SharedPreferencesUtil.putData("personInfo", person.getBody().getAccount());
        SharedPreferencesUtil.setPersonInfoBean();
        // the user allows the overlay, the camera and the microphone
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        MainActivity main = host.launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bbl)).getChildAt(3).performClick();
        host.run(1000);
        assertEquals("0320170001", ((TextView) main.findViewById(R.id.custody_id_tv)).getText().toString());
        main.findViewById(R.id.add_btn).performClick();
        Intent room = nextScreen(main);
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("2", room.getStringExtra("voiceOrVideo"));
        // the conference link is the process's; it ends with this test
        ConfManager.getInstance().disAuthenticate();
        conf.close();
    }

    @Test
    public void familyOnItsHomeScreenIsRungByThePrisonerThroughPush() throws Exception {
        storeRegisteredAccount();
        SharedPreferencesUtil.putBoolean("isFirst", false);
        PersonInfoBean person = LoganSquare.parse(post("phone/login/familyLogin", "tel=" + TEL + "&password=pw1&loginState=1"),
                PersonInfoBean.class);
        XwVideoApp.token = person.getBody().getToken();
        post("phone/family/bind", "idcard=110105199001011235&userno=0320170001&username=张伟&relation=配偶");
        ShadowSettings.setCanDrawOverlays(true);

        WelcomeActivity welcome = host.launch(WelcomeActivity.class);
        assertEquals(MainActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
        MainActivity main = host.launch(MainActivity.class);
        XwVideoApp.token = new JsonParser().parse(post("phone/login/criminalLogin", "userno=0320170001&password=123456"))
                .getAsJsonObject().get("token").getAsString();
        post("phone/meet/sponsorMeet", "userNo=0320170001&familyInfoIds=" + person.getBody().getAccount().getId() + "&voiceOrvideo=2");
        assertEquals(VideoRoomActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void prisonerStartsOnItsLoginScreenAndLogsIn() throws Exception {
        CriminalLoginActivity login = host.launch(CriminalLoginActivity.class);
        EditText number = login.findViewById(R.id.et_phone);
        assertEquals("请输入罪犯编号", number.getHint().toString());

        XwVideoApp.fcid = "cid-terminal";
        number.setText("0320170001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(CriVideoRoomActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertNotNull(XwVideoApp.token);
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(CommonNetWorkConfig.COMMON_IP + "/remote/a/" + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (XwVideoApp.token != null) {
            conn.setRequestProperty("token", XwVideoApp.token);
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
