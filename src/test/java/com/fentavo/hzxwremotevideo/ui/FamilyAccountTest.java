package com.fentavo.hzxwremotevideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.ui.activity.BindingActivity;
import com.fentavo.hzxwremotevideo.ui.activity.BindingCriActivity;
import com.fentavo.hzxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.hzxwremotevideo.ui.activity.ModificationActivity;
import com.fentavo.hzxwremotevideo.ui.activity.RegisterActivity;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


/** The family's account screens: registration, login with an SMS code, password reset. */
@RunWith(RobolectricTestRunner.class)
public class FamilyAccountTest {
    private static final String TEL = "13800000004";
    private static final String ID_CARD = "110105199001011237";
    private Host host;
    private Backend visits;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        visits = new Backend();
        // the push client id has come
        XwVideoApp.fcid = "cid-family";
        XwVideoApp.token = null;
    }

    @After
    public void tearDown() {
        host.close();
        visits.stop();
    }

    @Test
    public void registrationInThreePagesOpensBinding() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RegisterActivity register = host.launch(RegisterActivity.class);
        type(register, R.id.name_et, "王芳");
        type(register, R.id.id_et, ID_CARD);
        type(register, R.id.password_et, "pw1pw1");
        type(register, R.id.re_password_et, "pw1pw1");
        tap(register, R.id.register_btn);
        tap(register, R.id.personal_img_one);
        takePhoto(register);
        tap(register, R.id.id_img);
        takePhoto(register);
        tap(register, R.id.register_btn);
        type(register, R.id.telephone_et, TEL);
        tap(register, R.id.validateNum_btn);
        type(register, R.id.code_et, visits.server.smsCode(TEL));
        tap(register, R.id.register_btn);

        // the binding screen it opens, before any login, finds the prisoner and binds him
        BindingActivity binding = host.launch(host.next(register));
        type(binding, R.id.search_content, "张伟");
        tap(binding, R.id.img_search);
        ((RecyclerView) binding.findViewById(R.id.binding_recycler)).getLayoutManager().findViewByPosition(0).performClick();
        BindingCriActivity form = host.launch(host.next(binding));
        for (int photo : new int[]{R.id.personal_img_one, R.id.id_img, R.id.relation_img}) {
            tap(form, photo);
            takePhoto(form);
        }
        tap(form, R.id.add_btn);
        host.run(1000);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(visits.post("phone/login/familyLogin", "tel=" + TEL + "&password=pw1pw1&loginState=1").contains("\"aviliable\":1"));
    }

    @Test
    public void loginWithSmsCodeStoresTheAccountAndOpensBinding() throws Exception {
        visits.register(TEL, ID_CARD, "pw1pw1");
        LoginActivity login = host.launch(LoginActivity.class);
        type(login, R.id.et_phone, TEL);
        type(login, R.id.et_password, "pw1pw1");
        tap(login, R.id.validateNum_btn);
        type(login, R.id.code_et, visits.server.smsCode(TEL));
        tap(login, R.id.tv_login);

        assertEquals(BindingActivity.class.getName(), host.next(login).getComponent().getClassName());
        assertEquals(ID_CARD, SharedPreferencesUtil.getPersonInfoBean().getIdCard());
        assertEquals("pw1pw1", SharedPreferencesUtil.getPersonInfoBean().getPassword());
    }

    @Test
    public void forgottenPasswordIsResetFromLogin() throws Exception {
        visits.register(TEL, ID_CARD, "pw1pw1");
        LoginActivity login = host.launch(LoginActivity.class);
        tap(login, R.id.find_tv);
        ModificationActivity reset = host.launch(host.next(login));
        type(reset, R.id.family_name_edt, "王芳");
        type(reset, R.id.tel_edt, TEL);
        type(reset, R.id.id_edt, ID_CARD);
        type(reset, R.id.psd_edt, "newpw1");
        type(reset, R.id.new_psd_edt, "newpw1");
        tap(reset, R.id.register_btn);

        host.run(1000);
        assertTrue(reset.isFinishing());
        assertEquals("登录成功", field(visits.post("phone/login/familyLogin", "tel=" + TEL + "&password=newpw1&loginState=1"), "msg"));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void tap(Activity screen, int id) throws Exception {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        host.run(300);
    }

    /** Plays the camera app: writes a photo where the screen asked for it and answers. */
    private void takePhoto(Activity screen) throws Exception {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(screen).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        Uri uri = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()).toPath(),
                new byte[]{(byte) 0xff, (byte) 0xd8, 0, (byte) 0xff, (byte) 0xd9});
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        host.run(300);
    }

    private static String field(String json, String name) {
        return new com.google.gson.JsonParser().parse(json).getAsJsonObject().get(name).getAsString();
    }
}
