package com.wh2007.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.runtime.AppContextHolder;
import app.storage.CacheDirs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.log.LogServer;

@RunWith(RobolectricTestRunner.class)
public class WHLogTest {
    /** The file, or the first zip in the directory, once it is there (waits up to 20 s). */
    private static File await(File file, boolean zipIn) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            File[] zips = file.listFiles((dir, name) -> name.endsWith(".zip"));
            if (zipIn && zips != null && zips.length > 0) {
                return zips[0];
            } else if (!zipIn && file.exists()) {
                return file;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Starts the log with an account and one record; the record's file, once it is written. */
    private static File startLogging(String url) throws InterruptedException {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        WHLog.start(url);
        WHLog.collectInfo("js1", "127.0.0.1");
        WHLog.logic("media", "first frame drawn");
        File log = new File(CacheDirs.getLogDir() + WHLog.getDateSuffix(102), "media_" + WHLog.getDateSuffix(103) + ".txt");
        assertNotNull("no log file " + log, await(log, false));
        return log;
    }

    @Test
    public void startWritesTheLogAndUploadSendsItToTheGivenUrl() throws Exception {
        File stored = Files.createTempDirectory("logs").toFile();
        HttpServer server = LogServer.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), stored);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            startLogging(url);

            WHLog.uploadLog(url);
            File upload = await(new File(stored, "js1"), true);
            assertNotNull("no upload", upload);
            assertTrue(upload.getName().startsWith("js1_log_"));
            String text = "";
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(upload))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    text += entry.getName() + ":" + bytes.toString("UTF-8");
                }
            }
            assertTrue(text, text.contains("media_") && text.contains(" - first frame drawn"));
            assertTrue(text, text.contains("info.txt:") && text.contains("js1"));
        } finally {
            WHLog.stop();
            server.stop(0);
        }
    }

    @Test
    public void aFailedUploadKeepsTheLogs() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            asked.incrementAndGet();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File log = startLogging(url);

            int before = asked.get();
            WHLog.uploadLog(url);
            for (int i = 0; i < 200 && asked.get() == before; i++) {
                Thread.sleep(100);
            }
            assertTrue("no upload tried", asked.get() > before);
            Thread.sleep(1000);
            assertTrue("log deleted " + log, log.exists());
        } finally {
            WHLog.stop();
            server.stop(0);
        }
    }

    @Test
    public void logDirBeforeTheSdkIsInitialisedIsEmpty() throws Exception {
        Field application = AppContextHolder.class.getDeclaredField("application");
        application.setAccessible(true);
        Object installed = application.get(null);
        application.set(null, null);
        try {
            assertEquals("", CacheDirs.getLogDir());
        } finally {
            application.set(null, installed);
        }
    }
}
