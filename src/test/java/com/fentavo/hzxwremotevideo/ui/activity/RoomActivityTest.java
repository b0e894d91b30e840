package com.fentavo.hzxwremotevideo.ui.activity;

import static com.fentavo.hzxwremotevideo.ui.activity.Screens.await;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.MeetingBean;
import com.fentavo.hzxwremotevideo.model.CriVideoRoomViewModel;
import com.fentavo.hzxwremotevideo.navigator.ICriVideoRoomInterface;
import com.wh2007.conf.impl.ConfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.conf.ConfServer;
import stubs.visits.VisitsServer;

/**
 * The room screen in a meeting on the conference stand-in: the prisoner terminal's room of a booked
 * visit, entered as CriVideoRoomActivity enters it, and the family member, who joins and leaves
 * through a second client.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {
    private ConfServer server;
    private ConfManager family;
    private ConfManager program;

    @Before
    public void signIn() throws Exception {
        server = new ConfServer(0);
        server.start();
        // a terminal with one camera: the program's ConfManager made after the camera is there
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        program = ConfManager.getInstance();
        Field instance = ConfManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, client());
        ConfManager.getInstance().startConf();
        XwVideoApp.userType = "zuifan";
    }

    @After
    public void close() throws Exception {
        if (family != null) {
            family.stopConf();
        }
        ConfManager.getInstance().stopConf();
        Field instance = ConfManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, program);
        server.close();
    }

    /** Another client, as the SDK's own tests make one. */
    private static ConfManager client() throws Exception {
        Constructor<ConfManager> client = ConfManager.class.getDeclaredConstructor();
        client.setAccessible(true);
        return client.newInstance();
    }

    private RoomActivity enter() {
        return enter("2").get();
    }

    private ActivityController<RoomActivity> enter(String voiceOrVideo) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("meetInfoId", "1")
                .putExtra("endTimelong", 1800L).putExtra("voiceOrVideo", voiceOrVideo);
        return Robolectric.buildActivity(RoomActivity.class, intent).setup();
    }

    @Test
    public void roomShowsTheFamilyWhileThereAndQuitsOnConfirm() throws Exception {
        // the accounts and room of a booked visit, as the visits stand-in gives them to both ends
        VisitsServer visits = Screens.startServer();
        Screens.family(visits);
        Screens.bind(Screens.PRISONER, "张伟");
        Screens.bookVisit();
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        new CriVideoRoomViewModel(Screens.navigator(ICriVideoRoomInterface.class, answers)).getMeetingInfo(null, 2, Screens.PRISONER);
        MeetingBean visit = (MeetingBean) Screens.next(answers);
        visits.stop();
        ConfManager.getInstance().authenticate(visit.getZF(), "PASSWORD_PLACEHOLDER", "127.0.0.1", server.getPort());
        await(() -> ConfManager.getInstance().getID() != 0);
        int roomId = Integer.valueOf(visit.getMeetno());
        ConfManager.getInstance().joinRoom(roomId, "PASSWORD_PLACEHOLDER");
        await(() -> ConfManager.getInstance().getAttenderByID(ConfManager.getInstance().getID()) != null);
        RoomActivity room = enter();
        await(() -> room.mSpeaker);
        family = client();
        family.startConf();
        family.authenticate(visit.getJS(), "PASSWORD_PLACEHOLDER", "127.0.0.1", server.getPort());
        await(() -> family.getID() != 0);
        family.joinRoom(roomId, "PASSWORD_PLACEHOLDER");
        // the speaker asks for the family's video: it fills the screen, the room's own goes small
        await(() -> room.mOtherID == family.getID());
        assertEquals(View.VISIBLE, room.findViewById(R.id.fl_small).getVisibility());

        family.leaveConfRoom();
        await(() -> room.mOtherID == 0 && room.findViewById(R.id.fl_small).getVisibility() == View.GONE);

        tap(room.findViewById(R.id.rl_title_right));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        await(room::isFinishing);
    }

    @Test
    public void roomWithNoCameraChosenShowsTheSizeMenuAndTakesItsPreviewWindowAlong() throws Exception {
        ConfManager.getInstance().authenticate("zf1", "PASSWORD_PLACEHOLDER", "127.0.0.1", server.getPort());
        await(() -> ConfManager.getInstance().getID() != 0);
        ConfManager.getInstance().joinRoom(7, "PASSWORD_PLACEHOLDER");
        await(() -> ConfManager.getInstance().getAttenderByID(ConfManager.getInstance().getID()) != null);
        ActivityController<RoomActivity> screen = enter("3");
        RoomActivity room = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View preview = (View) room.mCameraPreview.getParent();
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().contains(preview));

        tap(room.findViewById(R.id.rl_two_title_right));
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_menu).getVisibility());
        room.finish();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(preview));
    }

    @Test
    public void roomThatWasNotJoinedEndsAtOnce() throws Exception {
        ConfManager.getInstance().authenticate("zf1", "PASSWORD_PLACEHOLDER", "127.0.0.1", server.getPort());
        await(() -> ConfManager.getInstance().getID() != 0);
        RoomActivity room = enter();
        Screens.awaitToast("会议已结束");
        assertTrue(room.isFinishing());
    }
}
