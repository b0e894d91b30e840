/*
 * Stand-in for the visits backend (the server behind CommonNetWorkConfig, which can't be had): a plain HTTP
 * server on loopback that serves every path the app calls, with the form or multipart fields it sends and the
 * JSON keys its beans read. It keeps real state while it runs: family accounts, prisoners (seeded from
 * stubs/data/visits.txt), bindings, companions, visit applications, notices, balances, orders and refunds,
 * and the calls a prisoner makes, with their conference rooms and temporary accounts on the conference
 * stand-in. SMS codes it issues are printed on standard output; push messages wait per push client id until
 * the GeTui stand-in fetches them with GET /stubPush?clientid=<cid>. Payment itself is the billing
 * stand-in's: an order stays unpaid here. With no staff to approve them, an application is approved as it is
 * made and starts at once.
 * Start, once compiled (mvn -q -o compile):
 * mvn -q -o exec:java -Dexec.mainClass=stubs.visits.VisitsServer -Dexec.args="8080 stubs/data/visits.txt 127.0.0.1"
 * (port, seed file, host of the conference stand-in that meetings point at; all three may be left out).
 */
package stubs.visits;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VisitsServer {
    private static final String BASE = "/remote/a/";
    /** The one number that logs in without an SMS code (LoginActivity). */
    private static final String TEST_TEL = "13900000000";
    /** Seconds a call rings before it counts as not answered. */
    private static final long RING_SECONDS = 60;

    static class Family {
        String id, tel, password, familyName, idCard, gender, loginIp, fcid, personPhoto;
    }

    static class Prisoner {
        String id, userno, username, password, birthday, ward, prison, term, cause, level, cid;
        double balance;
        int meetcount;
    }

    static class Binding {
        String idCard, userno, relation;
    }

    static class Companion {
        String id, createby, userno, name, idcard, relation;
    }

    static class Apply {
        String id, timeLong, note;
        Family family;
        Prisoner prisoner;
        List<Companion> companions = new ArrayList<>();
        long applyTime, startTime, endTime;
        int state, room;
    }

    static class Call {
        String id, voiceOrvideo;
        Family family;
        Prisoner prisoner;
        int room, flag;
        long time;
    }

    private final HttpServer server;
    private final String confHost;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private int nextRoom = 1000;

    private final Map<String, Prisoner> prisoners = new LinkedHashMap<>();
    private final List<String[]> notices = new ArrayList<>();
    private final List<String> relations = new ArrayList<>();
    private final List<String> durations = new ArrayList<>();
    private final List<String> amounts = new ArrayList<>();
    private final List<String> slots = new ArrayList<>();
    private final Map<String, String[]> settings = new HashMap<>();

    private final Map<String, Family> families = new LinkedHashMap<>();
    private final List<Binding> bindings = new ArrayList<>();
    private final Map<String, Companion> companions = new LinkedHashMap<>();
    private final Map<String, Apply> applies = new LinkedHashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final List<Map<String, Object>> refunds = new ArrayList<>();
    private final Map<String, Object> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, List<String>> pushes = new HashMap<>();

    public VisitsServer(int port, File seed, String confHost) throws IOException {
        this.confHost = confHost;
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "prisoner":
                    Prisoner p = new Prisoner();
                    p.id = "C" + (prisoners.size() + 1);
                    p.userno = f[1];
                    p.username = f[2];
                    p.password = f[3];
                    p.balance = Double.parseDouble(f[4]);
                    p.birthday = f[5];
                    p.ward = f[6];
                    p.prison = f[7];
                    p.term = f[8];
                    p.cause = f[9];
                    p.level = f[10];
                    p.meetcount = Integer.parseInt(f[11]);
                    prisoners.put(p.userno, p);
                    break;
                case "notice":
                    notices.add(Arrays.copyOfRange(f, 1, f.length));
                    break;
                case "relation":
                    relations.add(f[1]);
                    break;
                case "duration":
                    durations.add(f[1]);
                    break;
                case "amount":
                    amounts.add(f[1]);
                    break;
                case "slot":
                    slots.add(f[1]);
                    break;
                case "setting":
                    settings.put(f[1], Arrays.copyOfRange(f, 2, f.length));
                    break;
                default:
                    throw new IOException("unknown seed line: " + line);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to a number, as its owner reads it off the phone (also printed). */
    public String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/data/visits.txt");
        VisitsServer visits = new VisitsServer(port, seed, args.length > 2 ? args[2] : "127.0.0.1");
        System.out.println("visits backend stand-in on http://127.0.0.1:" + visits.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            readParams(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
            } else {
                readParams(new String(body, StandardCharsets.UTF_8), params);
            }
            Object reply;
            if (path.equals("/stubPush")) {
                List<String> pending = pushes.remove(params.get("clientid"));
                reply = pending == null ? new ArrayList<String>() : pending;
            } else if (path.equals("/remote/update/heVersion.json") || path.equals("/remote/crudeupdate/heVersion.json")) {
                String[] version = settings.get(path.contains("crude") ? "prisonerVersion" : "familyVersion");
                reply = map("versionCode", Integer.parseInt(version[0]), "apkName", version[1]);
            } else if (files.containsKey(path)) {
                send(exchange, 200, "image/jpeg", files.get(path));
                return;
            } else if (path.startsWith(BASE)) {
                reply = api(path.substring(BASE.length()), params, uploads,
                        sessions.get(exchange.getRequestHeaders().getFirst("token")));
            } else {
                reply = null;
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One reply per path under /remote/a/, or null for a path it doesn't know. */
    private Object api(String path, Map<String, String> p, Map<String, byte[]> up, Object user) {
        if (path.startsWith("account/family/getPhoneCode/")) {
            String[] parts = path.split("/");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(parts[3] + "/" + parts[4], code);
            smsCodes.put(parts[3], code);
            System.out.println("SMS to " + parts[3] + " (type " + parts[4] + "): " + code);
            return ok("验证码已发送");
        }
        switch (path) {
            case "account/family/register":
                return register(p, up);
            case "phone/login/familyLogin":
                return familyLogin(p);
            case "phone/login/criminalLogin":
                return criminalLogin(p);
            case "account/family/resetPwd":
                return resetPwd(p);
            // registration opens the binding screens before any login: the bind names the family by its ID card
            case "phone/family/findCrude":
                return findCrude(p);
            case "phone/approval/relationlist":
                List<Object> relationRecords = new ArrayList<>();
                for (String relation : relations) {
                    relationRecords.add(map("relation", relation));
                }
                return ok("查询成功", "record", relationRecords);
            case "phone/family/bind":
                return bind(p, up);
            default:
                break;
        }
        if (user == null) {
            return refused("登录已失效，请重新登录");
        }
        Family family = user instanceof Family ? (Family) user : null;
        Prisoner prisoner = user instanceof Prisoner ? (Prisoner) user : null;
        switch (path) {
            case "account/family/updatePwd":
            case "account/criminal/updatePwd":
                return updatePwd(p, family != null ? family.password : prisoner.password, family, prisoner);
            case "phone/family/findCrudeList":
                return boundList(p.get("idcard"));
            case "phone/company/findCompanyList":
                return companionList(p);
            case "phone/approval/addCopmany":
                return addCompanion(p, up);
            case "phone/company/updatedelFlagById":
                return companions.remove(p.get("id")) != null ? ok("删除成功") : refused("该陪同人员不存在");
            case "phone/approval/list":
                List<Object> durationRecords = new ArrayList<>();
                for (String duration : durations) {
                    durationRecords.add(map("time", duration));
                }
                return ok("查询成功", "record", durationRecords);
            case "remote/timewheel/meetTime":
                return meetTime();
            case "phone/approval/addApproval":
                return addApply(p, family);
            case "phone/apply/phoneApplySearchResultData1":
                return applyList(p);
            case "phone/apply/phoneApplySearchResultDetailData":
                return applyDetail(p);
            case "remote/login":
                return meeting(p);
            case "notice/remoteNotice/findList":
                List<Object> list = new ArrayList<>();
                for (String[] n : notices) {
                    list.add(map("id", n[0], "title", n[1], "publishtime", n[3]));
                }
                return ok("查询成功", "body", map("list", list));
            case "notice/remoteNotice/findById":
                for (String[] n : notices) {
                    if (n[0].equals(p.get("id"))) {
                        return ok("查询成功", "body", map("list",
                                map("title", n[1], "createname", n[2], "publishtime", n[3], "content", n[4])));
                    }
                }
                return refused("该公告不存在");
            case "phone/company/Money":
                List<Object> money = new ArrayList<>();
                for (String amount : amounts) {
                    money.add(map("money", amount));
                }
                return ok("查询成功", "money", money);
            case "wechat/wechatPay":
            case "phone/pay/startzfb":
                return order(path.startsWith("wechat"), p);
            case "phone/pay/makeOrder":
                Map<String, Object> order = orders.get(p.get("Order_number"));
                if (order == null) {
                    return refused("订单不存在");
                }
                return ok("查询成功", "Total_money", (Boolean) order.get("paid") ? order.get("money") : 0);
            case "phone/pay/findmoney":
                Prisoner payee = prisoners.get(p.get("userNo"));
                return payee == null ? refused("在押人员不存在") : ok("查询成功", "Total_money", payee.balance);
            case "remote/pay/back":
                return refund(p);
            case "phone/meet/sponsorMeet":
                return sponsorMeet(p);
            default:
                return meetCall(path, p, up);
        }
    }

    private Object register(Map<String, String> p, Map<String, byte[]> up) {
        String tel = p.get("tel");
        if (tel == null || p.get("password") == null || p.get("idCard") == null) {
            return map("errorCode", "0", "isSuccess", false, "msg", "注册信息不完整");
        }
        if (!codeMatches(tel, "1", p.get("code"))) {
            return map("errorCode", "0", "isSuccess", false, "msg", "验证码错误");
        }
        for (Family other : families.values()) {
            if (other.tel.equals(tel) || other.idCard.equals(p.get("idCard"))) {
                return map("errorCode", "0", "isSuccess", false, "msg", "该手机号或身份证号已注册");
            }
        }
        Family f = new Family();
        f.id = "F" + nextId++;
        f.tel = tel;
        f.password = p.get("password");
        f.familyName = p.get("familyName");
        f.idCard = p.get("idCard");
        f.gender = p.get("gender");
        f.loginIp = p.get("loginIp");
        f.fcid = p.get("fcid");
        if (up.containsKey("personPhotoImage")) {
            f.personPhoto = "/remote/userfiles/" + f.id + "-face.jpg";
            files.put(f.personPhoto, up.get("personPhotoImage"));
        }
        if (up.containsKey("idPhotoImage")) {
            files.put("/remote/userfiles/" + f.id + "-idcard.jpg", up.get("idPhotoImage"));
        }
        families.put(f.id, f);
        return ok("注册成功");
    }

    private Object familyLogin(Map<String, String> p) {
        Family f = null;
        for (Family other : families.values()) {
            if (other.tel.equals(p.get("tel"))) {
                f = other;
            }
        }
        if (f == null || !f.password.equals(p.get("password"))) {
            return map("errorCode", "0", "isSuccess", false, "msg", "手机号或密码错误");
        }
        if ("0".equals(p.get("loginState")) && !codeMatches(f.tel, "2", p.get("code"))) {
            return map("errorCode", "0", "isSuccess", false, "msg", "验证码错误");
        }
        if (p.get("fcid") != null) {
            f.fcid = p.get("fcid");
        }
        if (p.get("loginIp") != null) {
            f.loginIp = p.get("loginIp");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, f);
        Map<String, Object> account = map("id", f.id, "tel", f.tel, "familyName", f.familyName, "personPhoto",
                f.personPhoto, "loginIp", f.loginIp, "idCard", f.idCard, "aviliable", boundTo(f.idCard).isEmpty() ? 0 : 1);
        return ok("登录成功", "body", map("token", token, "account", account));
    }

    private Object criminalLogin(Map<String, String> p) {
        Prisoner c = prisoners.get(p.get("userno"));
        if (c == null || !c.password.equals(p.get("password"))) {
            return map("errorCode", "0", "isSuccess", false, "msg", "编号或密码错误");
        }
        c.cid = p.get("cid");
        String token = UUID.randomUUID().toString();
        sessions.put(token, c);
        List<Object> bound = new ArrayList<>();
        for (Binding b : bindings) {
            Family f = familyByIdCard(b.idCard);
            if (b.userno.equals(c.userno) && f != null) {
                bound.add(map("id", f.id, "familyname", f.familyName, "relation", b.relation, "telephone", f.tel));
            }
        }
        Map<String, Object> criminal = map("id", c.id, "userno", c.userno, "username", c.username,
                "meetcount", String.valueOf(c.meetcount), "ownArea2", map("name", c.ward), "prisonterm", c.term,
                "cause", c.cause, "tremoteLevelset", map("levelname", c.level), "balance", c.balance,
                "minMoney", minMoney());
        return ok("登录成功", "token", token, "userId", c.userno, "criminal", criminal, "families", bound);
    }

    private Object resetPwd(Map<String, String> p) {
        Family f = familyByIdCard(p.get("idCard"));
        if (f == null || !f.tel.equals(p.get("tel")) || !f.familyName.equals(p.get("familyName"))) {
            return refused("账户信息不符");
        }
        if (p.get("newPassword") == null || !p.get("newPassword").equals(p.get("confirmPassword"))) {
            return refused("两次输入的密码不一致");
        }
        f.password = p.get("newPassword");
        return ok("密码重置成功");
    }

    private Object updatePwd(Map<String, String> p, String old, Family family, Prisoner prisoner) {
        String id = family != null ? family.id : prisoner.id;
        if (!id.equals(p.get("id")) || !old.equals(p.get("password"))) {
            return refused("原密码错误");
        }
        if (p.get("newPassword") == null || !p.get("newPassword").equals(p.get("confirmPassword"))) {
            return refused("两次输入的密码不一致");
        }
        if (family != null) {
            family.password = p.get("newPassword");
        } else {
            prisoner.password = p.get("newPassword");
        }
        return ok("密码修改成功");
    }

    private Object findCrude(Map<String, String> p) {
        String text = p.get("userno") == null ? "" : p.get("userno");
        List<Object> found = new ArrayList<>();
        for (Prisoner c : prisoners.values()) {
            if (!text.isEmpty() && (c.userno.equals(text) || c.username.contains(text))) {
                found.add(map("userno", c.userno, "username", c.username, "birthday", c.birthday,
                        "ownArea2", map("parentname", c.prison)));
            }
        }
        return ok(found.isEmpty() ? "未找到该在押人员" : "查询成功", "record", found);
    }

    private Object bind(Map<String, String> p, Map<String, byte[]> up) {
        Prisoner c = prisoners.get(p.get("userno"));
        if (c == null || !c.username.equals(p.get("username")) || familyByIdCard(p.get("idcard")) == null) {
            return refused("在押人员信息不符");
        }
        if (boundTo(p.get("idcard")).contains(c)) {
            return refused("已绑定该在押人员");
        }
        Binding b = new Binding();
        b.idCard = p.get("idcard");
        b.userno = c.userno;
        b.relation = p.get("relation");
        bindings.add(b);
        for (Map.Entry<String, byte[]> file : up.entrySet()) {
            files.put("/remote/userfiles/" + b.idCard + "-" + c.userno + "-" + file.getKey() + ".jpg", file.getValue());
        }
        return ok("绑定成功");
    }

    private Object boundList(String idCard) {
        List<Object> record = new ArrayList<>();
        for (Prisoner c : boundTo(idCard)) {
            record.add(map("username", c.username, "userno", c.userno, "balance", money(c.balance)));
        }
        return ok("查询成功", "record", record);
    }

    private Object companionList(Map<String, String> p) {
        List<Object> record = new ArrayList<>();
        for (Companion c : companions.values()) {
            if (c.createby.equals(p.get("createby")) && c.userno.equals(p.get("userno"))) {
                record.add(map("id", c.id, "name", c.name, "idcard", c.idcard));
            }
        }
        return ok("查询成功", "record", record);
    }

    private Object addCompanion(Map<String, String> p, Map<String, byte[]> up) {
        if (p.get("name") == null || p.get("idcard") == null || familyByIdCard(p.get("createby")) == null
                || !prisoners.containsKey(p.get("userno"))) {
            return refused("陪同人员信息不完整");
        }
        Companion c = new Companion();
        c.id = "R" + nextId++;
        c.createby = p.get("createby");
        c.userno = p.get("userno");
        c.name = p.get("name");
        c.idcard = p.get("idcard");
        c.relation = p.get("relation");
        companions.put(c.id, c);
        for (Map.Entry<String, byte[]> file : up.entrySet()) {
            files.put("/remote/userfiles/" + c.id + "-" + file.getKey() + ".jpg", file.getValue());
        }
        return ok("添加成功");
    }

    private Object meetTime() {
        List<Object> days = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 1; i <= 7; i++) {
            days.add(map("timewheel", day.format(new Date(System.currentTimeMillis() + i * 86400000L)), "timelist", slots));
        }
        return ok("查询成功", "body", map("timeWheel", days));
    }

    private Object addApply(Map<String, String> p, Family f) {
        Prisoner c = prisoners.get(p.get("userno"));
        if (f == null || c == null || !boundTo(f.idCard).contains(c)) {
            return refused("未绑定该在押人员");
        }
        if (!f.password.equals(p.get("password"))) {
            return refused("密码错误");
        }
        if (p.get("timeLong") == null || !durations.contains(p.get("timeLong"))) {
            return refused("请选择会见时长");
        }
        Apply a = new Apply();
        a.id = "M" + nextId++;
        a.family = f;
        a.prisoner = c;
        a.timeLong = p.get("timeLong");
        for (String key : new String[]{"id1", "id2"}) {
            Companion companion = companions.get(p.get(key));
            if (companion != null) {
                a.companions.add(companion);
            }
        }
        a.applyTime = System.currentTimeMillis();
        a.startTime = a.applyTime;
        a.endTime = a.startTime + Integer.parseInt(a.timeLong.replaceAll("\\D.*", "")) * 60000L;
        a.state = 3;
        a.room = nextRoom++;
        a.note = "已审批";
        applies.put(a.id, a);
        return ok("预约成功");
    }

    private Object applyList(Map<String, String> p) {
        List<Object> record = new ArrayList<>();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Apply a : applies.values()) {
            if (a.family.idCard.equals(p.get("idCard"))) {
                record.add(map("meetID", a.id, "meetFamilyID", a.family.id, "familyName", a.family.familyName,
                        "userName", a.prisoner.username, "state", a.state, "applyTime", time.format(new Date(a.applyTime))));
            }
        }
        return ok("查询成功", "record", record);
    }

    private Object applyDetail(Map<String, String> p) {
        Apply a = applies.get(p.get("meetID"));
        if (a == null || !a.family.id.equals(p.get("meetFamilyID"))) {
            return refused("没有该预约");
        }
        StringBuilder names = new StringBuilder();
        for (Companion c : a.companions) {
            names.append(names.length() == 0 ? "" : "、").append(c.name);
        }
        Binding b = binding(a.family.idCard, a.prisoner.userno);
        return ok("查询成功", "phoneApply", map("familyName", a.family.familyName, "certNO", a.family.idCard,
                "phone", a.family.tel, "relation", b == null ? null : b.relation, "userName", a.prisoner.username,
                "userNO", a.prisoner.userno, "name", names.toString(), "state", String.valueOf(a.state),
                "startTime", a.startTime, "endTime", a.endTime, "note", a.note));
    }

    /** The approved visit not yet over, for a family (type 1, idCard) or a prisoner (type 2, userno). */
    private Object meeting(Map<String, String> p) {
        long now = System.currentTimeMillis();
        Apply due = null;
        for (Apply a : applies.values()) {
            boolean mine = "1".equals(p.get("type")) ? a.family.idCard.equals(p.get("idCard"))
                    : a.prisoner.userno.equals(p.get("userno"));
            if (mine && a.state == 3 && a.endTime > now && (due == null || a.startTime < due.startTime)) {
                due = a;
            }
        }
        if (due == null) {
            return refused("当前没有会见信息");
        }
        // conference accounts begin with js (family) or zf (prisoner): the room shows only such attenders' video
        return ok("查询成功", "JS", "js" + due.room, "ZF", "zf" + due.room, "ip", confHost, "applytime", due.applyTime,
                "starttime", due.startTime, "endtime", due.endTime, "username", due.prisoner.username,
                "userno", due.prisoner.userno, "familyname", due.family.familyName, "certno", due.family.idCard,
                "timelong", Math.max(0, (due.startTime - now) / 1000), "meetno", String.valueOf(due.room),
                "meetInfoId", due.id, "endTimelong", (due.endTime - Math.max(now, due.startTime)) / 1000);
    }

    private Object order(boolean weChat, Map<String, String> p) {
        Prisoner c = prisoners.get(p.get("userNo"));
        if (c == null || !amounts.contains(p.get("money"))) {
            return refused("订单提交失败");
        }
        String number = "P" + System.currentTimeMillis() + nextId++;
        orders.put(number, map("userNo", c.userno, "money", Double.parseDouble(p.get("money")), "paid", false,
                "familyName", p.get("familyName"), "tel", p.get("tel")));
        if (weChat) {
            String nonce = Long.toHexString(random.nextLong());
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            return ok("下单成功", "partnerId", "stub-partner", "prePayId", number, "pack", "Sign=WXPay",
                    "nonceStr", nonce, "timeStamp", stamp, "sign", Integer.toHexString((number + nonce + stamp).hashCode()));
        }
        return ok("下单成功", "orderNumber", number,
                "orderString", "out_trade_no=" + number + "&total_amount=" + p.get("money") + "&subject=recharge");
    }

    private Object refund(Map<String, String> p) {
        Family f = familyByIdCard(p.get("certno"));
        Prisoner c = prisoners.get(p.get("userno"));
        if (f == null || c == null || !boundTo(f.idCard).contains(c)) {
            return refused("未绑定该在押人员");
        }
        if (!codeMatches(f.tel, "3", p.get("code"))) {
            return refused("验证码错误");
        }
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return refused("请输入退款金额");
        }
        if (amount > c.balance) {
            return refused("退款金额超出余额");
        }
        c.balance -= amount;
        refunds.add(map("userno", c.userno, "amount", amount, "account", p.get("account"), "type", p.get("type")));
        return ok("退款申请已提交");
    }

    /** A prisoner calls a bound family: a meeting, its room and temporary accounts, and a push to the family. */
    private Object sponsorMeet(Map<String, String> p) {
        Prisoner c = prisoners.get(p.get("userNo"));
        Family f = families.get(p.get("familyInfoIds"));
        if (c == null || f == null || binding(f.idCard, c.userno) == null) {
            return map("errorCode", "0", "code", "2", "msg", "该家属未绑定");
        }
        if (c.balance < minMoney()) {
            return map("errorCode", "0", "code", "0", "msg", "余额不足，拨打失败");
        }
        if (c.meetcount <= 0) {
            return map("errorCode", "0", "code", "0", "msg", "本月会见次数不足");
        }
        if (f.fcid == null) {
            return map("errorCode", "0", "code", "2", "msg", "家属不在线");
        }
        if (p.get("cid") != null) {
            c.cid = p.get("cid");
        }
        c.meetcount--;
        Call call = new Call();
        call.id = "V" + nextId++;
        call.prisoner = c;
        call.family = f;
        call.room = nextRoom++;
        call.voiceOrvideo = p.get("voiceOrvideo");
        call.time = System.currentTimeMillis();
        calls.put(call.id, call);
        push(f.fcid, map("status", "0", "meetId", call.id, "voiceOrvideo", call.voiceOrvideo, "showName", c.username,
                "tempNo", "js" + call.room, "serviceIp", confHost, "roomId", call.room, "userId", c.userno,
                "privateMapKey", "", "isCall", 0));
        return map("errorCode", "0", "code", "1", "msg", "呼叫成功", "zf", "zf" + call.room, "zfIp", confHost,
                "roomId", call.room, "meetId", call.id);
    }

    /**
     * The calls' states as both sides poll and change them. flag: 0 ringing, 1 answered, 5 refused,
     * 8 not answered in time, 9 ended.
     */
    private Object meetCall(String path, Map<String, String> p, Map<String, byte[]> up) {
        if (path.equals("meet/family/face_detection_remote") || path.equals("meet/family/face_detection")) {
            if (!up.containsKey("personPhotoImage")) {
                return refused("请上传照片");
            }
            files.put("/remote/userfiles/" + p.get("meetInfoId") + "-" + p.get("id") + "-" + System.currentTimeMillis()
                    + ".jpg", up.get("personPhotoImage"));
            return ok("上传成功");
        }
        Call call = calls.get(p.get("id"));
        if (call != null && call.flag == 0 && System.currentTimeMillis() - call.time > RING_SECONDS * 1000) {
            call.flag = 8;
        }
        switch (path) {
            case "phone/meet/familyonlineflag":
            case "phone/meet/crimefindfamilyonlineflag":
            case "phone/meet/familyEnterRoom":
            case "phone/meet/userEnterRoom":
            case "phone/meet/familyQquitMeetAfterReceivingNotice":
            case "phone/meet/quitMeetWaitingFamilyEnter":
            case "phone/meet/familyOverRoom":
            case "phone/meet/quitMeet":
                if (call == null) {
                    return refused("会见不存在");
                }
                break;
            default:
                return null;
        }
        switch (path) {
            case "phone/meet/familyonlineflag":
                return ok("查询成功", "flag", call.flag);
            case "phone/meet/crimefindfamilyonlineflag":
                return ok("查询成功", "flag", call.flag, "tempNo", "zf" + call.room, "zfIp", confHost, "roomId", call.room);
            case "phone/meet/familyEnterRoom":
                if (call.flag != 0) {
                    return refused("会见已结束");
                }
                call.flag = 1;
                if (call.prisoner.cid != null) {
                    push(call.prisoner.cid, map("status", "1", "meetId", call.id, "voiceOrvideo", call.voiceOrvideo,
                            "showName", call.family.familyName, "tempNo", "zf" + call.room, "serviceIp", confHost,
                            "roomId", call.room, "userId", call.prisoner.userno, "privateMapKey", "", "isCall", 1));
                }
                return ok("进入会见");
            case "phone/meet/userEnterRoom":
                return call.flag == 1 ? ok("进入会见") : refused("家属未接听");
            case "phone/meet/familyQquitMeetAfterReceivingNotice":
                call.flag = call.flag == 0 ? 5 : 9;
                return ok("已挂断");
            default:
                call.flag = 9;
                return ok("会见已结束");
        }
    }

    private void push(String clientId, Map<String, Object> payload) {
        List<String> pending = pushes.get(clientId);
        if (pending == null) {
            pending = new ArrayList<>();
            pushes.put(clientId, pending);
        }
        pending.add(gson.toJson(payload));
    }

    private boolean codeMatches(String tel, String type, String code) {
        return TEST_TEL.equals(tel) || (code != null && code.equals(smsCodes.get(tel + "/" + type)));
    }

    private double minMoney() {
        return Double.parseDouble(settings.get("minMoney")[0]);
    }

    private Family familyByIdCard(String idCard) {
        for (Family f : families.values()) {
            if (f.idCard.equals(idCard)) {
                return f;
            }
        }
        return null;
    }

    private Binding binding(String idCard, String userno) {
        for (Binding b : bindings) {
            if (b.idCard.equals(idCard) && b.userno.equals(userno)) {
                return b;
            }
        }
        return null;
    }

    private List<Prisoner> boundTo(String idCard) {
        List<Prisoner> bound = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.idCard.equals(idCard)) {
                bound.add(prisoners.get(b.userno));
            }
        }
        return bound;
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** A reply the app takes as done: errorCode other than "401", isSuccess true, and msg. */
    private static Map<String, Object> ok(String msg, Object... keysAndValues) {
        Map<String, Object> reply = map(keysAndValues);
        reply.put("errorCode", "0");
        reply.put("isSuccess", true);
        reply.put("msg", msg);
        return reply;
    }

    /**
     * A request the server turns down, in the one form that the app's calls answered by it read as a
     * refusal (errorCode "401"); the app shows msg.
     */
    private static Map<String, Object> refused(String msg) {
        return map("errorCode", "401", "isSuccess", false, "msg", msg);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void readParams(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!value.isEmpty() || !params.containsKey(key)) {
                params.put(key, value);
            }
        }
    }

    /** multipart/form-data: text parts into params, file parts (those with a filename) into uploads. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params,
                                      Map<String, byte[]> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(delimiter)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headerValue(headers, "name");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headerValue(headers, "filename") != null) {
                uploads.put(name, bytes);
            } else if (name != null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
