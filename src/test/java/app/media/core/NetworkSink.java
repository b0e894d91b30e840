package app.media.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wh2007.include.data.Info;
import com.wh2007.media.inter.IDecoder;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network side of the media layer in the tests: what ConfManager sends on, kept per command.
 */
public class NetworkSink implements IDecoder {
    final long localUserId;
    final List<Object[]> sent = new CopyOnWriteArrayList<>();

    public NetworkSink(long localUserId) {
        this.localUserId = localUserId;
    }

    public List<byte[]> packets(int command) {
        List<byte[]> list = new CopyOnWriteArrayList<>();
        for (Object[] one : sent) {
            if ((Integer) one[0] == command) list.add((byte[]) one[1]);
        }
        return list;
    }

    @Override
    public int decodeWithInfo(char type, short from, short command, byte[] data, int length, boolean reliable, Info info) {
        return onSendData(type, from, command, data, length, reliable);
    }

    @Override
    public int onSendData(char type, short from, short command, byte[] data, int length, boolean reliable) {
        sent.add(new Object[]{(int) command, java.util.Arrays.copyOf(data, length)});
        return 0;
    }

    @Override
    public int getRoomId() {
        return 1;
    }

    @Override
    public int sendMessage(int what, int length, byte[] data) {
        return 0;
    }

    @Override
    public long getLocalUserId() {
        return localUserId;
    }

    @Override
    public boolean isActive(long userId) {
        return false;
    }

    @Override
    public boolean isValid(long userId) {
        return false;
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.call()) throw new AssertionError("timed out");
    }
}
