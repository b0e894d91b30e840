package com.wh2007.base.memory;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Byte array pools by key. acquire always answers an array of exactly the asked length: a free
 * one of that length from the key's pool, else a new one. release keeps at most count arrays per
 * pool (of blockSize bytes when blockSize is not 0) and drops the rest, and arrays of keys with no
 * pool.
 */
public class ByteArrayPoolManager {
    private static final ByteArrayPoolManager instance = new ByteArrayPoolManager();

    private final HashMap<String, Pool> pools = new HashMap<>();

    public static ByteArrayPoolManager getInstance() {
        return instance;
    }

    public synchronized void addFixedPool(String key, int count, int blockSize, boolean fixed) {
        if (!pools.containsKey(key)) {
            pools.put(key, new Pool(count, blockSize));
        }
    }

    public synchronized boolean hasPool(String key) {
        return pools.containsKey(key);
    }

    public synchronized void removePool(String key) {
        pools.remove(key);
    }

    public synchronized byte[] acquire(String key, int length) {
        Pool pool = pools.get(key);
        if (pool != null) {
            Iterator<byte[]> iter = pool.free.iterator();
            while (iter.hasNext()) {
                byte[] buf = iter.next();
                if (buf.length == length) {
                    iter.remove();
                    return buf;
                }
            }
        }
        return new byte[length];
    }

    public synchronized void release(String key, byte[] buf) {
        Pool pool = pools.get(key);
        if (pool == null || buf == null || pool.free.size() >= pool.count
                || (pool.blockSize != 0 && buf.length != pool.blockSize)) {
            return;
        }
        for (byte[] item : pool.free) {
            if (item == buf) {
                return;
            }
        }
        pool.free.add(buf);
    }

    private static class Pool {
        final int count;
        final int blockSize;
        final ArrayDeque<byte[]> free = new ArrayDeque<>();

        Pool(int count, int blockSize) {
            this.count = count;
            this.blockSize = blockSize;
        }
    }
}
