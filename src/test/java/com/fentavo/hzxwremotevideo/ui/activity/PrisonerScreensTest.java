package com.fentavo.hzxwremotevideo.ui.activity;

import static com.fentavo.hzxwremotevideo.ui.activity.Screens.ID_CARD;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.PRISONER;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.await;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.awaitToast;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.follow;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.host;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.row;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.bean.RoomInfoBean;
import com.fentavo.hzxwremotevideo.service.IntentService;
import com.fentavo.hzxwremotevideo.service.MusicServer;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.visits.VisitsServer;

/**
 * The prisoner terminal's home (the scheduled visit) and its video phone, against the visits
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrisonerScreensTest {
    private VisitsServer server;
    private String familyToken;

    @Before
    public void familyBindsTwoPrisoners() throws Exception {
        server = Screens.startServer();
        Screens.family(server);
        familyToken = XwVideoApp.token;
        Screens.bind(PRISONER, "张伟");
        Screens.bind("0320170002", "李强");
    }

    @After
    public void stopServer() {
        Screens.closeAll();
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

        String prisonerToken = XwVideoApp.token;
        XwVideoApp.token = familyToken;
        Screens.bookVisit();
        XwVideoApp.token = prisonerToken;

        tap(home.refreshBtn);
        await(() -> home.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals("张伟", home.criNameTv.getText().toString());
        assertEquals("王芳", home.familyNameTv.getText().toString());
        // the visit starts at once, so the countdown ends at once
        assertEquals("会见已开始，请尽快进入会见！", home.titleContent.getText().toString());
        tap(home.receiveBtn);
        await(() -> home.progressContainer.getVisibility() == View.VISIBLE);
        // no conference server runs here, so signing in to it fails and the spinner goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> home.progressContainer.getVisibility() == View.GONE);
    }

    @Test
    public void homeReopenedAfterTheProcessWasKilledAsksToLogInAgain() throws Exception {
        // a killed process loses the static prisoner; the system reopens the screen from its intent
        Field prisoner = CriVideoRoomActivity.class.getDeclaredField("mCriminalInfoBean");
        prisoner.setAccessible(true);
        prisoner.set(null, null);
        CriVideoRoomActivity home = Robolectric.buildActivity(CriVideoRoomActivity.class).setup().get();
        awaitToast("数据获取错误，请重新登录！");
        assertTrue(home.isFinishing());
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
    }

    @Test
    public void familyJoiningPushedWhileAnotherScreenIsOnTopIsNotMarkedHandled() throws Exception {
        IntentService.meetingID = null;
        host();
        IntentService push = Robolectric.buildService(IntentService.class).create().get();
        byte[] joined = "{\"status\":\"1\",\"meetId\":\"M1\"}".getBytes(StandardCharsets.UTF_8);
        push.onReceiveMessageData(push, new GTTransmitMessage("m1", push.getPackageName(), "cid-prisoner", joined));
        // a later push for this meeting, with the call screen on top, still reaches it
        assertNull(IntentService.meetingID);
    }

    @Test
    public void videoPhoneCallTurnedStillShowsWhoIsCalled() throws Exception {
        RoomInfoBean room = new RoomInfoBean();
        room.setMeetId("M1");
        room.setShowName("王芳");
        Activity host = host();
        VideoRoomActivity.newInstance(host, room, 4, "2");
        ActivityController<VideoRoomActivity> call = Robolectric.buildActivity(VideoRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // the user turns the device: the system destroys the screen without finishing it and makes it anew
        call.recreate();
        assertEquals("王芳", call.get().nameTv.getText().toString());
        call.get().finish();
        call.pause().stop().destroy();
    }

    @Test
    public void videoPhoneRefusesACallBelowTheLeastBalance() throws Exception {
        CriminalInfoBean prisoner = Screens.prisoner("0320170002");
        Activity host = host();
        ReceiveActivity.newInstance(host, prisoner);
        ReceiveActivity phone = follow(host, ReceiveActivity.class);
        tap(row(phone.receiveRecycler, 0));
        awaitToast("余额不足，拨打失败！");
    }
}
