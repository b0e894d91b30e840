package com.wh2007.open.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Description : HTTP 工具: 表单 POST 与 multipart 文件上传
 */
public class HttpUtil {
    private static final String CHARSET = "UTF-8";

    private HttpUtil() {
    }

    /**
     * 以 application/x-www-form-urlencoded 提交 params
     */
    public static HttpResponse sendPost(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), CHARSET));
        }
        HttpURLConnection conn = open(url);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.getOutputStream().write(body.toString().getBytes(CHARSET));
        return new HttpResponse(conn);
    }

    /**
     * 以 multipart/form-data 提交 params 与文件
     */
    public static HttpResponse uploadFile(String url, Map<String, String> params, FormFile file) throws IOException {
        String boundary = "----WHFormBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = open(url);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(0);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(CHARSET));
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.paramName
                + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: " + file.contentType
                + "\r\n\r\n").getBytes(CHARSET));
        try (InputStream in = new FileInputStream(file.file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
        out.flush();
        return new HttpResponse(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * 应答正文
     */
    public static class HttpResponse {
        private final String content;

        HttpResponse(HttpURLConnection conn) throws IOException {
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            content = bytes.toString(CHARSET);
            conn.disconnect();
            if (code >= 400) {
                throw new IOException("HTTP " + code + ": " + content);
            }
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * 上传的文件: 文件名, 文件, 表单字段名, 类型
     */
    public static class FormFile {
        final String fileName;
        final File file;
        final String paramName;
        final String contentType;

        public FormFile(String fileName, File file, String paramName, String contentType) {
            this.fileName = fileName;
            this.file = file;
            this.paramName = paramName;
            this.contentType = contentType;
        }
    }
}
