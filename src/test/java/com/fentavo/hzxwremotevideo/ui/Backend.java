package com.fentavo.hzxwremotevideo.ui;

import com.bluelinelabs.logansquare.LoganSquare;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubs.visits.VisitsServer;

/**
 * The visits stand-in the screen tests run against, with the app's server setting pointing at it,
 * and what a test asks of it directly, as another device or an earlier session would.
 */
class Backend {
    final VisitsServer server;

    Backend() throws Exception {
        server = new VisitsServer(0, new File("stubs/data/visits.txt"), "127.0.0.1");
        CommonNetWorkConfig.COMMON_IP = "http://127.0.0.1:" + server.getPort();
    }

    /** Posts a form to a path under /remote/a/, with the token of XwVideoApp if any; gives the reply. */
    String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(CommonNetWorkConfig.COMMON_IP + "/remote/a/" + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (XwVideoApp.token != null) {
            conn.setRequestProperty("token", XwVideoApp.token);
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** A family member registered as 王芳 with this phone, ID card and password. */
    void register(String tel, String idCard, String password) throws Exception {
        post("account/family/getPhoneCode/" + tel + "/1", "");
        post("account/family/register", "familyName=王芳&idCard=" + idCard + "&gender=2&password=" + password + "&tel=" + tel
                + "&code=" + server.smsCode(tel));
    }

    /** Such a family, signed in (its token in XwVideoApp) and bound to the prisoner 0320170001 张伟. */
    PersonInfoBean boundFamily(String tel, String idCard, String password) throws Exception {
        register(tel, idCard, password);
        PersonInfoBean person = LoganSquare.parse(post("phone/login/familyLogin", "tel=" + tel + "&password=" + password
                + "&loginState=1"), PersonInfoBean.class);
        XwVideoApp.token = person.getBody().getToken();
        post("phone/family/bind", "idcard=" + idCard + "&userno=0320170001&username=张伟&relation=配偶");
        return person;
    }

    void stop() {
        server.stop();
    }
}
