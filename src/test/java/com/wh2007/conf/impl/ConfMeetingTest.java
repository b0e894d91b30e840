package com.wh2007.conf.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wh2007.conf.inter.IConfEventListener;
import com.wh2007.media.videocore.RenderAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import stubs.conf.ConfServer;

/**
 * Two clients, each through its own ConfManager, meet in a room of the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfMeetingTest {
    private ConfServer server;
    private ConfManager first;
    private ConfManager second;

    /** Records every callback as "name[args]". */
    static IConfEventListener recorder(final List<String> events) {
        return (IConfEventListener) Proxy.newProxyInstance(IConfEventListener.class.getClassLoader(),
                new Class[]{IConfEventListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : (Object) System.identityHashCode(proxy);
                    }
                    events.add(method.getName() + Arrays.toString(args));
                    return null;
                });
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws Exception {
        first.disAuthenticate();
        second.stopConf();
        server.close();
    }

    @Test
    public void twoClientsMeetSpeakSeeAndLeave() throws Exception {
        server = new ConfServer(0);
        server.start();
        ConfManager.install(RuntimeEnvironment.getApplication());
        first = ConfManager.getInstance();
        second = new ConfManager();
        List<String> a = new CopyOnWriteArrayList<>();
        List<String> b = new CopyOnWriteArrayList<>();
        first.addConfEventListener(recorder(a));
        second.addConfEventListener(recorder(b));
        first.startConf();
        second.startConf();

        first.authenticate("js_family", "123456", "127.0.0.1", server.getPort());
        second.authenticate("zf_visit", "123456", "127.0.0.1", server.getPort());
        await(() -> a.contains("onAuthenticated[0]") && b.contains("onAuthenticated[0]"));
        long idA = first.getID();
        long idB = second.getID();
        assertTrue(idA != 0 && idB != 0 && idA != idB);

        first.joinRoom(7, "123456");
        await(() -> a.stream().anyMatch(e -> e.startsWith("onJoinConfRoom[0, 7, " + idA + ",")));
        second.joinRoom(7, "123456");
        await(() -> a.stream().anyMatch(e -> e.startsWith("onJoinConfRoom[0, 7, " + idB + ","))
                && b.stream().anyMatch(e -> e.startsWith("onJoinConfRoom[0, 7, " + idA + ",")));
        assertTrue(second.getAttenderList().size() == 2 && "js_family".equals(second.getAttenderByID(idA).getUsername()));
        assertTrue(first.getRoomAttribute().getRoomID() == 7 && first.getRenderAdapter(idA, (byte) 0) != null);

        first.getSrvTime();
        await(() -> a.stream().anyMatch(e -> e.startsWith("onGetSrvTime[")));

        first.tryMakeASpeaker();
        String speaker = "onTryMakeASpeaker[0, " + idA + ", " + idA + "]";
        await(() -> a.contains(speaker) && b.contains(speaker));

        second.queryVideo(idA, (byte) 0);
        await(() -> a.contains("onQueryVideo[0, " + idA + ", 0]") && b.contains("onQueryVideo[0, " + idA + ", 0]"));
        byte[] frame = new byte[64 * 48 * 3 / 2];
        await(() -> {
            first.onHandlerLocalData(0, 0, frame.clone(), frame.length, 64, 48, true, 15);
            RenderAdapter remote = second.getRenderAdapter(idA, (byte) 0);
            return remote != null && remote.getData("test") != null;
        });

        second.leaveConfRoom();
        await(() -> a.stream().anyMatch(e -> e.startsWith("onLeaveConfRoom[0, " + idB + ","))
                && b.stream().anyMatch(e -> e.startsWith("onLeaveConfRoom[0, " + idB + ",")));
        assertTrue(first.getAttenderList().size() == 1);
    }
}
