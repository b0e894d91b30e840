package com.fentavo.hzxwremotevideo.ui.activity;

import static com.fentavo.hzxwremotevideo.ui.activity.Screens.ID_CARD;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.PRISONER;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.await;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.awaitToast;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.follow;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.host;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.next;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.row;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.model.ApplyViewModel;
import com.fentavo.hzxwremotevideo.model.BindingCriViewModel;
import com.fentavo.hzxwremotevideo.navigator.IApplyInterface;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriInterface;
import com.fentavo.hzxwremotevideo.network.Param.ApplyInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.BindingCriParam;
import com.fentavo.hzxwremotevideo.service.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.LinkedBlockingQueue;

import stubs.visits.VisitsServer;

/**
 * The prisoner terminal's home (the scheduled visit) and its video phone, against the visits
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrisonerScreensTest {
    private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private VisitsServer server;
    private String familyToken;

    @Before
    public void familyBindsBothPrisoners() throws Exception {
        server = Screens.startServer();
        Screens.family(server);
        familyToken = XwVideoApp.token;
        String[][] prisoners = {{PRISONER, "张伟"}, {"0320170002", "李强"}};
        for (String[] prisoner : prisoners) {
            BindingCriParam param = new BindingCriParam();
            param.setIdcard(ID_CARD);
            param.setUserno(prisoner[0]);
            param.setUsername(prisoner[1]);
            param.setRelation("配偶");
            param.setRelationImage(Screens.photo());
            param.setRelationImageTwo(Screens.photo());
            param.setRelationImageThere(Screens.photo());
            new BindingCriViewModel(Screens.navigator(IBindingCriInterface.class, answers)).bindingCri(param);
            assertEquals("绑定成功", next(answers));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsTheVisitOnceBookedCountsDownAndEnters() throws Exception {
        CriminalInfoBean prisoner = Screens.prisoner(PRISONER);
        Activity host = host();
        CriVideoRoomActivity.newInstance(host, prisoner);
        CriVideoRoomActivity home = follow(host, CriVideoRoomActivity.class);
        await(() -> home.remindTv.getVisibility() == View.VISIBLE);
        assertEquals("zuifan", XwVideoApp.userType);

        ApplyInfoParam apply = new ApplyInfoParam();
        apply.setFamilyname("王芳");
        apply.setUserno(PRISONER);
        apply.setPhone(Screens.TEL);
        apply.setCertno(ID_CARD);
        apply.setUsername("张伟");
        apply.setTimeLong("30分钟");
        apply.setPassword("pw1");
        ApplyViewModel model = new ApplyViewModel();
        model.setApplyNavigator(Screens.navigator(IApplyInterface.class, answers));
        String prisonerToken = XwVideoApp.token;
        XwVideoApp.token = familyToken;
        model.apply(apply);
        assertEquals("预约成功", next(answers));
        XwVideoApp.token = prisonerToken;

        tap(home.refreshBtn);
        await(() -> home.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals("张伟", home.criNameTv.getText().toString());
        assertEquals("王芳", home.familyNameTv.getText().toString());
        // the visit starts at once, so the countdown ends at once
        assertEquals("会见已开始，请尽快进入会见！", home.titleContent.getText().toString());
        tap(home.receiveBtn);
        await(() -> home.progressContainer.getVisibility() == View.VISIBLE);
    }

    @Test
    public void videoPhoneCallsTheFamilyRingsAndHangsUp() throws Exception {
        CriminalInfoBean prisoner = Screens.prisoner(PRISONER);
        Activity host = host();
        ReceiveActivity.newInstance(host, prisoner);
        ReceiveActivity phone = follow(host, ReceiveActivity.class);
        assertEquals("4", phone.countContent.getText().toString());
        await(() -> phone.titleTv.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d"));
        tap(row(phone.receiveRecycler, 0));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(choice.getButton(AlertDialog.BUTTON_NEGATIVE));
        await(() -> "3".equals(phone.countContent.getText().toString()));
        VideoRoomActivity call = follow(phone, VideoRoomActivity.class);
        assertEquals("王芳", call.nameTv.getText().toString());
        Intent ring;
        do {
            ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ring.getComponent().getClassName().equals(MusicServer.class.getName()));
        tap(call.overTv);
        await(call::isFinishing);
        phone.finish();
    }

    @Test
    public void videoPhoneRefusesACallBelowTheLeastBalance() throws Exception {
        CriminalInfoBean prisoner = Screens.prisoner("0320170002");
        Activity host = host();
        ReceiveActivity.newInstance(host, prisoner);
        ReceiveActivity phone = follow(host, ReceiveActivity.class);
        tap(row(phone.receiveRecycler, 0));
        awaitToast("余额不足，拨打失败！");
        phone.finish();
    }
}
