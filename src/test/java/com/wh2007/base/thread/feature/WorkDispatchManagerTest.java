package com.wh2007.base.thread.feature;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkDispatchManagerTest {
    @Test
    public void startingTwiceThenStoppingLeavesNoSecondRunBehind() throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        try {
            WorkDispatchManager.start();
            WorkDispatchManager.start();
            WorkDispatchManager.stop();
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(thrown[0]);
    }
}
