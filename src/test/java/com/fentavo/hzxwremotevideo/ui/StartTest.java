package com.fentavo.hzxwremotevideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;


import java.util.Arrays;

import stubs.conf.ConfServer;


/**
 * The two starts (the family app from WelcomeActivity, the prisoner terminal on its login screen), the
 * family's way into a booked visit and a prisoner's call reaching the family through push, against the
 * visits and conference stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String TEL = "13800000002";
    private Host host;
    private Backend visits;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        visits = new Backend();
        XwVideoApp.fcid = null;
        XwVideoApp.token = null;
    }

    @After
    public void tearDown() {
        host.close();
        visits.stop();
    }

    @Test
    public void familyFirstRunAgreesGetsItsPushClientIdAndOpensLogin() throws Exception {
        WelcomeActivity welcome = host.launch(WelcomeActivity.class);
        host.run(100);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("服务协议和隐私政策", ((TextView) popup.findViewById(R.id.title_tv)).getText().toString());

        popup.findViewById(R.id.sure_btn).performClick();
        assertEquals(LoginActivity.class.getName(), host.next(welcome).getComponent().getClassName());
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
        assertEquals(BindingActivity.class.getName(), host.next(welcome).getComponent().getClassName());
        assertNotNull(XwVideoApp.token);
        assertEquals("pw1", SharedPreferencesUtil.getPersonInfoBean().getPassword());
    }

    @Test
    public void fastLoginKeepsThePasswordForTheNextStart() throws Exception {
        storeRegisteredAccount();
        LoginActivity login = host.launch(LoginActivity.class);
        login.findViewById(R.id.tv_fast_login).performClick();
        assertEquals(BindingActivity.class.getName(), host.next(login).getComponent().getClassName());
        assertEquals("pw1", SharedPreferencesUtil.getPersonInfoBean().getPassword());
    }

    @Test
    public void fastLoginTappedAgainWhileLoggingInLogsInOnce() throws Exception {
        storeRegisteredAccount();
        LoginActivity login = host.launch(LoginActivity.class);
        login.findViewById(R.id.tv_fast_login).performClick();
        Host.resetLibraries(); // a later tap, past ButterKnife's same-frame guard
        login.findViewById(R.id.tv_fast_login).performClick();
        assertEquals(BindingActivity.class.getName(), host.next(login).getComponent().getClassName());
        host.run(1000);
        for (Intent again; (again = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNull("a second login opened " + again, again.getComponent());
        }
    }

    /** A registered family whose account an earlier login stored. */
    private void storeRegisteredAccount() throws Exception {
        visits.register(TEL, "110105199001011235", "pw1");
        storeAccount();
    }

    private void storeAccount() {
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
        PersonInfoBean person = visits.boundFamily(TEL, "110105199001011235", "pw1");
        visits.post("phone/approval/addApproval", "userno=0320170001&username=张伟&password=pw1&timeLong=15分钟");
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
        Intent room = host.next(main);
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("2", room.getStringExtra("voiceOrVideo"));
        // the conference link is the process's; it ends with this test
        ConfManager.getInstance().disAuthenticate();
        conf.close();
    }

    @Test
    public void familyOnItsHomeScreenIsRungByThePrisonerThroughPush() throws Exception {
        PersonInfoBean person = visits.boundFamily(TEL, "110105199001011235", "pw1");
        storeAccount();
        SharedPreferencesUtil.putBoolean("isFirst", false);
        ShadowSettings.setCanDrawOverlays(true);

        WelcomeActivity welcome = host.launch(WelcomeActivity.class);
        assertEquals(MainActivity.class.getName(), host.next(welcome).getComponent().getClassName());
        MainActivity main = host.launch(MainActivity.class);
        XwVideoApp.token = new JsonParser().parse(visits.post("phone/login/criminalLogin", "userno=0320170001&password=123456"))
                .getAsJsonObject().get("token").getAsString();
        visits.post("phone/meet/sponsorMeet", "userNo=0320170001&familyInfoIds=" + person.getBody().getAccount().getId() + "&voiceOrvideo=2");
        assertEquals(VideoRoomActivity.class.getName(), host.next(main).getComponent().getClassName());
    }

    @Test
    public void prisonerRefusingThePermissionsIsSentToTheirSettings() throws Exception {
        CriminalLoginActivity login = host.launch(CriminalLoginActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        host.run(100);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(login.getString(R.string.permission_state_location), ((TextView) popup.findViewById(R.id.content_tv)).getText().toString());

        popup.findViewById(R.id.sure_btn).performClick();
        Intent settings;
        do {
            settings = shadowOf(login).getNextStartedActivity();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertEquals("package:" + login.getPackageName(), settings.getDataString());
        assertTrue(login.isFinishing());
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
        assertEquals(CriVideoRoomActivity.class.getName(), host.next(login).getComponent().getClassName());
        assertNotNull(XwVideoApp.token);
    }
}
