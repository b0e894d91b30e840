package com.wh2007.base.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ByteArrayPoolManagerTest {
    @Test
    public void buffersComeBackAtTheAskedLengthAndAreReusedOnlyFromTheirPool() {
        ByteArrayPoolManager pools = ByteArrayPoolManager.getInstance();
        assertEquals(100, pools.acquire("pool_key_test_none", 100).length);

        pools.addFixedPool("pool_key_test_draw", 1, 0, true);
        byte[] first = pools.acquire("pool_key_test_draw", 64);
        pools.release("pool_key_test_draw", first);
        pools.release("pool_key_test_draw", new byte[64]);
        assertEquals(32, pools.acquire("pool_key_test_draw", 32).length);
        assertSame(first, pools.acquire("pool_key_test_draw", 64));
        assertNotSame(first, pools.acquire("pool_key_test_draw", 64));
    }
}
