package app.media.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import app.device.MsgBuffer;
import app.device.TimeUtil;
import app.runtime.AppContextHolder;

import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.impl.CameraManager2;
import com.wh2007.hardware.inter.ILocalEventSink;
import com.wh2007.include.WHVideoSize;
import com.wh2007.include.data.Info;
import com.wh2007.include.data.Record;
import com.wh2007.media.stream.H264Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {
    /** The preview view, with the streams that registered on it in reach. */
    static class Preview extends WHSurfaceView {
        Preview(Application app) {
            super(app);
        }

        Camera.PreviewCallback stream() {
            for (ISurfaceViewCallback callback : callbacks) return (Camera.PreviewCallback) callback;
            return null;
        }
    }

    @Test
    public void cameraFrameBecomesAnEncodedPacketAtTheSink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        NetworkSink network = new NetworkSink(7);
        final MediaManager media = new MediaManager();
        media.initial(network);
        long localKey = TimeUtil.makeKey(7, (byte) 1, (byte) 0);
        byte[] watch = new byte[16];
        MsgBuffer writer = new MsgBuffer(watch, 16, false);
        writer.writeLong(8);
        writer.writeLong(localKey);
        media.onNotification(45204, watch, 16); // a peer subscribes to our video

        CameraManager2 cameras = new CameraManager2();
        cameras.initial(new ILocalEventSink() {
            @Override
            public void onHandleLocalPdu(int type, byte[] data, int length) {
            }

            @Override
            public void onHandlerLocalData(int id, int type, byte[] data, int size, int width, int height, boolean changed, int fps) {
                media.onHandlerLocalData(id, type, data, size, width, height, changed, fps);
            }
        });
        final Preview preview = new Preview(app);
        CameraInfo info = new CameraInfo.Builder().setCameraID(0).setCameraType(0).setPreSurfaceView(preview)
                .setVideoSize(WHVideoSize.SIZE_240P).setFps(20).build();
        assertEquals(0, cameras.startCamera(info));
        NetworkSink.await(() -> preview.stream() != null);
        preview.surfaceCreated(preview.getHolder());

        // NV21 320x240: Y 100, then V 200 and U 50 interleaved
        final byte[] nv21 = new byte[320 * 240 * 3 / 2];
        Arrays.fill(nv21, 0, 320 * 240, (byte) 100);
        for (int i = 320 * 240; i < nv21.length; i += 2) {
            nv21[i] = (byte) 200;
            nv21[i + 1] = 50;
        }
        NetworkSink.await(() -> {
            preview.stream().onPreviewFrame(nv21.clone(), null);
            return !network.packets(3001).isEmpty();
        });

        byte[] sent = network.packets(3001).get(0);
        MsgBuffer packet = new MsgBuffer(sent, sent.length, true);
        packet.readInt();
        assertEquals(localKey, packet.readLong());
        assertEquals(3, packet.readByte());
        assertTrue("the first packet is a key frame", packet.readBool());
        packet.readShort();
        packet.readInt();
        int width = packet.readShort(), height = packet.readShort();
        assertEquals(320 * 240, width * height);
        Record frame = new Record();
        frame.header = new Info();
        frame.header.enabled = true;
        frame.body = Arrays.copyOfRange(sent, packet.getPosition(), sent.length);
        frame.count = frame.body.length;
        final Record[] picture = new Record[1];
        H264Decoder decoder = new H264Decoder(localKey);
        decoder.logHardDecode();
        decoder.setListener((id, record) -> picture[0] = record);
        decoder.decode(frame);
        byte[] i420 = new byte[320 * 240 * 3 / 2];
        Arrays.fill(i420, 0, 320 * 240, (byte) 100);
        Arrays.fill(i420, 320 * 240, 320 * 240 * 5 / 4, (byte) 50);
        Arrays.fill(i420, 320 * 240 * 5 / 4, i420.length, (byte) 200);
        assertTrue(Arrays.equals(i420, Arrays.copyOf(picture[0].body, picture[0].count)));
        cameras.unInitial();
        media.unInitial();
    }

    @Test
    public void cameraWithoutPermissionReportsItsError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        CameraManager2 cameras = new CameraManager2();
        cameras.initial(new ILocalEventSink() {
            @Override
            public void onHandleLocalPdu(int type, byte[] data, int length) {
                if (type == 47004) errors.add(new MsgBuffer(data, length, true).readInt());
            }

            @Override
            public void onHandlerLocalData(int id, int type, byte[] data, int size, int width, int height, boolean changed, int fps) {
            }
        });
        CameraInfo info = new CameraInfo.Builder().setCameraID(0).setCameraType(0).setPreSurfaceView(new Preview(app))
                .setVideoSize(WHVideoSize.SIZE_240P).setFps(20).build();
        cameras.startCamera(info);
        NetworkSink.await(() -> !errors.isEmpty());
        assertEquals(Arrays.asList(-4431), errors);
        cameras.unInitial();
    }
}
