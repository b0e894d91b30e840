package stubs.log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's log server that WHLog uploads to. POST /Open/Vendor/getuploadtoken
 * issues a token; POST /Open/Vendor/android_upload takes a multipart form and, when its
 * access_token is one it issued, stores the "file" part as dir/username/filename.
 * Serves HTTPS with the JVM's default key store (javax.net.ssl.keyStore) when one is set, else HTTP.
 * Usage: java stubs.log.LogServer port dir
 */
public class LogServer {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final File dir;

    private LogServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        start(new InetSocketAddress(Integer.parseInt(args[0])), new File(args[1]));
    }

    public static HttpServer start(InetSocketAddress address, File dir) throws IOException, GeneralSecurityException {
        final LogServer logs = new LogServer(dir);
        HttpServer server;
        if (System.getProperty("javax.net.ssl.keyStore") != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/Open/Vendor/", exchange -> {
            try {
                logs.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.endsWith("/getuploadtoken")) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            String token = new java.math.BigInteger(1, bytes).toString(16);
            tokens.add(token);
            answer(exchange, 200, "{\"access_token\":\"" + token + "\"}");
        } else if (path.endsWith("/android_upload")) {
            Matcher m = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            Map<String, String> fields = new HashMap<>();
            String fileName = null;
            byte[] file = null;
            if (m.find()) {
                String text = new String(body, LATIN1);
                String delimiter = "--" + m.group(1);
                for (int start = text.indexOf(delimiter); start >= 0; ) {
                    int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
                    int head = text.indexOf("\r\n\r\n", start);
                    if (next < 0 || head < 0 || head > next) {
                        break;
                    }
                    String headers = text.substring(start, head);
                    String value = text.substring(head + 4, next);
                    Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
                    if (name.find()) {
                        if (name.group(3) != null) {
                            fileName = new File(name.group(3)).getName();
                            file = value.getBytes(LATIN1);
                        } else {
                            fields.put(name.group(1), new String(value.getBytes(LATIN1), "UTF-8"));
                        }
                    }
                    start = next + 2;
                }
            }
            if (!tokens.contains(fields.get("access_token"))) {
                answer(exchange, 401, "{\"error\":\"invalid token\"}");
            } else if (file == null || fields.get("username") == null) {
                answer(exchange, 400, "{\"error\":\"no file\"}");
            } else {
                File target = new File(new File(dir, new File(fields.get("username")).getName()), fileName);
                target.getParentFile().mkdirs();
                // written under another name first, so a reader sees only whole files
                File part = new File(target.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(file);
                }
                part.renameTo(target);
                answer(exchange, 200, "{\"code\":0}");
            }
        } else {
            answer(exchange, 404, "{}");
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
