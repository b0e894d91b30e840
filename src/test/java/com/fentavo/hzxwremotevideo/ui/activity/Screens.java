package com.fentavo.hzxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.ui.Host;
import com.fentavo.hzxwremotevideo.model.ApplyViewModel;
import com.fentavo.hzxwremotevideo.model.BindingCriViewModel;
import com.fentavo.hzxwremotevideo.model.LoginViewModel;
import com.fentavo.hzxwremotevideo.model.RegisterViewModel;
import com.fentavo.hzxwremotevideo.navigator.IApplyInterface;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriInterface;
import com.fentavo.hzxwremotevideo.navigator.ILoginInterface;
import com.fentavo.hzxwremotevideo.navigator.IRegisterInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.hzxwremotevideo.network.Param.ApplyInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.BindingCriParam;
import com.fentavo.hzxwremotevideo.network.Param.CriminalLoginInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.LoginInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.RegisterInfoParam;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.visits.VisitsServer;

/**
 * What the screen tests share: the visits stand-in reached through the app's server setting, a
 * family and a prisoner signed in as their login screens sign them in, the main looper run until
 * the screen shows something, and the camera app's part in taking a photo.
 */
final class Screens {
    static final String TEL = "13800000001";
    static final String ID_CARD = "110105199001011234";
    static final String PRISONER = "0320170001";

    private Screens() {
    }

    static VisitsServer startServer() throws Exception {
        Host.resetLibraries();
        VisitsServer server = new VisitsServer(0, new File("stubs/data/visits.txt"), "127.0.0.1");
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication(), "UserData");
        SharedPreferencesUtil.putString("ip", "127.0.0.1:" + server.getPort());
        CommonNetWorkConfig.COMMON_IP = "http://127.0.0.1:" + server.getPort();
        return server;
    }

    /** Registers and signs in the family, and stores its account as LoginActivity does. */
    static PersonInfoBean.BodyBean.AccountBean family(VisitsServer server) throws Exception {
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        RegisterViewModel register = new RegisterViewModel();
        register.setRegisterNavigator(navigator(IRegisterInterface.class, answers));
        register.codeup(TEL);
        next(answers);
        RegisterInfoParam registration = new RegisterInfoParam();
        registration.setFamilyName("王芳");
        registration.setIdCard(ID_CARD);
        registration.setGender("2");
        registration.setPassword("pw1");
        registration.setTel(TEL);
        registration.setCode(server.smsCode(TEL));
        registration.setFcid("cid-" + TEL);
        registration.setPersonPhotoImage(photo());
        registration.setIdPhotoImage(photo());
        register.register(registration);
        next(answers);
        LoginViewModel login = new LoginViewModel();
        login.setLoginNavigator(navigator(ILoginInterface.class, answers));
        LoginInfoParam param = new LoginInfoParam();
        param.setTel(TEL);
        param.setPassword("pw1");
        param.setLoginState("1");
        param.setFcid("cid-" + TEL);
        login.login(param);
        PersonInfoBean person = (PersonInfoBean) next(answers);
        XwVideoApp.token = person.getBody().getToken();
        SharedPreferencesUtil.putData("personInfo", person.getBody().getAccount());
        SharedPreferencesUtil.setPersonInfoBean();
        return person.getBody().getAccount();
    }

    /** Binds the signed-in family to a prisoner, as BindingCriActivity sends it. */
    static void bind(String number, String name) throws Exception {
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        BindingCriParam param = new BindingCriParam();
        param.setIdcard(ID_CARD);
        param.setUserno(number);
        param.setUsername(name);
        param.setRelation("配偶");
        param.setRelationImage(photo());
        param.setRelationImageTwo(photo());
        param.setRelationImageThere(photo());
        new BindingCriViewModel(navigator(IBindingCriInterface.class, answers)).bindingCri(param);
        assertEquals("绑定成功", next(answers));
    }

    /** Books, for the signed-in family, a visit with the bound prisoner that starts at once. */
    static void bookVisit() throws Exception {
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        ApplyInfoParam apply = new ApplyInfoParam();
        apply.setFamilyname("王芳");
        apply.setUserno(PRISONER);
        apply.setPhone(TEL);
        apply.setCertno(ID_CARD);
        apply.setUsername("张伟");
        apply.setTimeLong("30分钟");
        apply.setPassword("pw1");
        ApplyViewModel model = new ApplyViewModel();
        model.setApplyNavigator(navigator(IApplyInterface.class, answers));
        model.apply(apply);
        assertEquals("预约成功", next(answers));
    }

    /** Signs in the prisoner terminal as CriminalLoginActivity does. */
    static CriminalInfoBean prisoner(String number) throws Exception {
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        LoginViewModel login = new LoginViewModel();
        login.setLoginNavigator(navigator(ILoginInterface.class, answers));
        CriminalLoginInfoParam param = new CriminalLoginInfoParam();
        param.setUserno(number);
        param.setPassword("123456");
        param.setCid("cid-prisoner");
        login.criminalLogin(param);
        CriminalInfoBean prisoner = (CriminalInfoBean) next(answers);
        XwVideoApp.token = prisoner.getToken();
        return prisoner;
    }

    /** A navigator that queues the first argument of each call. */
    @SuppressWarnings("unchecked")
    static <T> T navigator(Class<T> type, LinkedBlockingQueue<Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : (Object) System.identityHashCode(proxy);
            }
            answers.add(args == null || args[0] == null ? method.getName() : args[0]);
            return null;
        });
    }

    static Object next(LinkedBlockingQueue<Object> answers) throws Exception {
        await(() -> !answers.isEmpty());
        return answers.poll();
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts, as the program does, the screen that was last asked for (the camera app aside). */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("nothing started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens a test opened, as leaving them does (their clocks and rings stop). */
    static void closeAll() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Plays the camera app: writes a photo where the screen asked for it and answers, or cancels. */
    static void takePhoto(Activity screen, boolean cancel) throws Exception {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(screen).getNextStartedActivityForResult();
            assertNotNull("no camera started", request);
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        Uri uri = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        Files.copy(photo().toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(request.intent, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
    }

    static File photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 0, (byte) 0xff, (byte) 0xd9});
        return file;
    }

    /**
     * Taps the view as a user does: one tap, then the screen runs (ButterKnife takes one tap a
     * frame). Toasts shown before the tap are forgotten.
     */
    static void tap(View view) {
        ShadowToast.reset();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at this position, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    /** A plain activity to start screens from, standing for the one that opens them. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
