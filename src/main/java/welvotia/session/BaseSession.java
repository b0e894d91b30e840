package welvotia.session;

import app.device.TimeUtil;

import com.wh2007.welvotia.inter.ShareConfig;

public class BaseSession {
    long sessionId;
    long key;
    WelvoTiaManagerImpl manager;
    ShareConfig config;
    BaseSession(ShareConfig config, long sessionId, byte mode, byte sessionValue,WelvoTiaManagerImpl manager) {
        // sessionId must be non-zero and mode and sessionValue must each lie in 0..15. Range
        // errors are thrown before the null checks, and no field is set on failure.
        if (0 == sessionId || mode < 0 || mode >0x0f || 0>sessionValue || 0x0f<sessionValue) throw new IllegalArgumentException("WelvoTia session create failed with illegal args !");
        if (null == config) throw new NullPointerException("IWelvoTiaCallback can't be null !");
        if (null == manager) throw new NullPointerException("WelvoTiaManager can't be null in session !");
        this.sessionId = sessionId;
        this.key = TimeUtil.makeKey(sessionId,mode,sessionValue);
        this.config = config;
        this.manager = manager;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getKey() {
        return key;
    }
}
