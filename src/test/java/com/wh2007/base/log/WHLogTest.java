package com.wh2007.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.runtime.AppContextHolder;
import app.storage.CacheDirs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WHLogTest {
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    @Test
    public void startWritesTheLogAndUploadSendsItToTheGivenUrl() throws Exception {
        final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        final BlockingQueue<byte[]> uploads = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            requests.add(exchange.getRequestURI().getPath());
            byte[] answer = "{\"access_token\":\"tok1\"}".getBytes("UTF-8");
            if (exchange.getRequestURI().getPath().endsWith("android_upload")) {
                uploads.add(body);
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            AppContextHolder.init(RuntimeEnvironment.getApplication());
            WHLog.start(url);
            WHLog.collectInfo("js1", "127.0.0.1");
            WHLog.logic("media", "first frame drawn");

            File dir = new File(CacheDirs.getLogDir() + WHLog.getDateSuffix(102));
            for (int i = 0; i < 100 && !new File(dir, "media_" + WHLog.getDateSuffix(103) + ".txt").exists(); i++) {
                Thread.sleep(100);
            }
            assertTrue("no log file in " + dir, new File(dir, "media_" + WHLog.getDateSuffix(103) + ".txt").exists());

            WHLog.uploadLog(url);
            byte[] body = uploads.poll(20, TimeUnit.SECONDS);
            assertNotNull("no upload", body);
            assertEquals("/Open/Vendor/getuploadtoken", requests.poll());
            String text = new String(body, "ISO-8859-1");
            assertTrue(text.contains("name=\"access_token\"\r\n\r\ntok1\r\n"));
            assertTrue(text.contains("name=\"username\"\r\n\r\njs1\r\n"));
            assertTrue(text.contains("filename=\"js1_log_"));

            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, text.indexOf("PK\003\004"), body.length));
            String log = "";
            for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().contains("media_")) {
                    log = new String(readAll(zip), "UTF-8");
                }
            }
            assertTrue(log, log.contains(" - first frame drawn"));
        } finally {
            WHLog.stop();
            server.stop(0);
        }
    }
}
