// Stand-in for the app's backend (base path /appv1/, net/ServiceApi.kt) and its parse service (/jx/),
// serving also the stand-in novel, comic and video sites the app reads (Sites: two of each kind). State lives in memory.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Sites.Resp;

import static standin.Sites.map;

public final class StandInServer {

    private static final List<String> KINDS = Arrays.asList("book", "comic", "vod");
    private static final String SHARE_TEXT = "我在用YueLai看小说、漫画和影视，一起来吧！";
    private static final String PRIVACY = "隐私政策（替身服务）：本服务只在内存中保存你注册时填写的手机号、邮箱和书架记录，重启后即清空，不向任何第三方提供。";
    private static final String COPYRIGHT = "版权声明（替身服务）：站点中的作品、图片和视频均为测试用的虚构内容，与任何真实作品无关。";
    private static final String[][] FAQ = {
        {"字体", "在阅读页打开“设置-字体”，下载后即可切换字体。"},
        {"书源", "可在“站源管理”中开关书源；换源后请下拉刷新目录。"}};
    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private static final String[] FONTS = {"DIN_Condensed", "DejaVu_Sans"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Sites sites, second;
    private final Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> byTel = new LinkedHashMap<>();
    private final Map<Integer, Account> byUid = new HashMap<>();
    private final Map<Long, Map<String, Object>> feedback = new LinkedHashMap<>();
    private final Map<String, String[]> mailCodes = new HashMap<>();
    private final Set<String> parseTokens = new HashSet<>();
    private final Map<String, byte[]> fontCache = new HashMap<>();
    private int nextUid = 1001;
    private long nextFeedbackId = 1;
    private String newVersion;
    private boolean forceUpdate;
    private String updateText = "";
    private final Map<String, Integer> modules = new HashMap<>(Map.of("book", 1, "comic", 1, "vod", 1, "music", 0));

    private static final class Account {
        int uid, inviter;
        String tel, pass, email, token = "", addtime, logtime = "", rmb = "0.00";
        final Map<String, LinkedHashMap<String, Map<String, Object>>> shelves = new HashMap<>();
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        sites = new Sites(base, 0);
        second = new Sites(base, 1);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port) and returns it running. */
    private Map<String, Object> refusal;

    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The backend base address the app's setting should hold, e.g. http://127.0.0.1:18080/appv1/. */
    public String backendUrl() {
        return base + "/appv1/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Answers a feedback entry as the staff would; false when there is no such entry. */
    public synchronized boolean setFeedbackReply(long id, String reply) {
        Map<String, Object> f = feedback.get(id);
        if (f == null) return false;
        f.put("reply", 1);
        f.put("reply_text", reply);
        return true;
    }

    /** Offers a newer app version in init/index to apps reporting an older one (null = none). */
    public synchronized void setNewVersion(String version, boolean force, String text) {
        newVersion = version;
        forceUpdate = force;
        updateText = text == null ? "" : text;
    }

    /** Switches a kind (book, comic, vod, music) on or off in init's module switch, as the backend's operator does. */
    public synchronized void setModule(String kind, boolean on) {
        modules.put(kind, on ? 1 : 0);
    }

    /** Refuses the next backend request with this code and message, as the backend does when a login is no longer valid. */
    public synchronized void refuseNext(int code, String msg) {
        refusal = map("code", code, "msg", msg);
    }

    /** The code user/pass_code would have mailed for this phone number, or null. */
    public synchronized String mailedCode(String tel) {
        String[] c = mailCodes.get(tel);
        return c == null ? null : c[0];
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in backend: " + s.backendUrl() + "  sites: " + s.base + "/  (run the app with -Dyuelai.backend="
            + s.backendUrl() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> q = query(uri.getRawQuery());
            if (path.startsWith("/appv1/")) {
                r = backend(path.substring(7), q);
            } else if (path.equals("/jx") || path.startsWith("/jx/")) {
                r = json(parse(path.substring(3), q));
            } else {
                r = sites.serve(path, q);
                if (r == null) r = second.serve(path, q);
            }
        } catch (RuntimeException e) {
            r = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (r == null) r = new Resp(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(r.body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Resp json(Object reply) {
        return reply == null ? null : new Resp(200, "application/json; charset=utf-8",
            gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 1, "msg", "", "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 0, "msg", msg);
    }

    private static Map<String, Object> page(List<?> all, Map<String, String> q) {
        int size = Math.max(1, num(q.get("size"), 100)), p = Math.max(0, num(q.get("page"), 0));
        return map("total", all.size(), "page", p, "pagejs", (all.size() + size - 1) / size,
            "list", all.subList(Math.min(all.size(), p * size), Math.min(all.size(), (p + 1) * size)));
    }

    private static int num(String s, int dflt) {
        try {
            return s == null || s.isEmpty() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---------------------------------------------------------------- backend

    private Resp backend(String ep, Map<String, String> q) {
        if (ep.equals("share.html")) {
            return Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>YueLai</title></head><body><h2>YueLai</h2><p>"
                + SHARE_TEXT + "</p></body></html>");
        }
        if (ep.equals("pay.html")) {
            return Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>开通会员</title></head><body>"
                + "<p>替身服务不提供支付，会员状态保持未开通。</p></body></html>");
        }
        Matcher m = Pattern.compile("fonts/(\\w+)\\.(ttf|png)").matcher(ep);
        if (m.matches() && Arrays.asList(FONTS).contains(m.group(1))) {
            if (m.group(2).equals("png")) return Resp.png(sites.image(ep, 160, 48, m.group(1).length() * 0.07f % 1f));
            byte[] b = fontBytes(m.group(1));
            return b == null ? null : new Resp(200, "font/ttf", b);
        }
        if (ep.equals("balance.html")) return balancePage(q);
        synchronized (this) {
            if (newVersion != null && ep.equals("download/yuelai-" + newVersion + ".apk")) {
                return new Resp(200, "application/vnd.android.package-archive", updatePackage(newVersion));
            }
        }
        return json(api(ep, q));
    }

    /** The account's balance page (the user's txurl). */
    private synchronized Resp balancePage(Map<String, String> q) {
        Account a = signedIn(q);
        if (a == null) return Resp.html("<p>请先登录</p>");
        return Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>余额</title></head><body><p>账户：" + a.tel
            + "</p><p>余额：<span id=\"rmb\">" + a.rmb + "</span> 元</p></body></html>");
    }

    /** The update the stand-in offers: a zip (as an apk is) holding only a note of its version; no installer takes it. */
    private static byte[] updatePackage(String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("standin-update.txt"));
            zip.write(("stand-in update " + version).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private synchronized Map<String, Object> api(String ep, Map<String, String> q) {
        if (refusal != null) {
            Map<String, Object> r = refusal;
            refusal = null;
            return r;
        }
        switch (ep) {
            case "init/index": return ok(init(q.get("version")));
            case "init/open": return ok(open());
            case "init/txt": return ok(Collections.singletonMap("txt",
                Arrays.asList("copyright", "2").contains(q.get("type")) ? COPYRIGHT : PRIVACY));
            case "init/jiexi": return ok(jiexi());
            case "user/reg": return register(q);
            case "user/login": return login(q);
            case "user/pass_code": return passCode(q);
            case "user/pass_edit": return passEdit(q);
            case "book/fonts": return ok(page(fonts(), q));
            default:
        }
        String[] p = ep.split("/");
        if (p.length != 2) return null;
        boolean shelf = KINDS.contains(p[0]) && Arrays.asList("cases", "read", "add", "del").contains(p[1]);
        if (KINDS.contains(p[0])) {
            String site = p[0].equals("book") ? "novel" : p[0];
            switch (p[1]) {
                case "web": return ok(page(Arrays.asList(sites.web(site), second.web(site)), q));
                case "source": return ok(page(Arrays.asList(sites.rule(site), second.rule(site)), q));
                case "reco": {
                    List<Object> list = new ArrayList<>();
                    for (Sites.Title t : sites.popular(site)) list.add(sites.bookBean(t));
                    return ok(page(list, Map.of("size", String.valueOf(num(q.get("size"), 8)))));
                }
                default:
            }
        }
        boolean user = ep.equals("user/index") || ep.equals("user/pass") || ep.equals("user/email") || ep.equals("user/share")
            || p[0].equals("feedback") && Arrays.asList("add", "index", "show").contains(p[1]);
        if (!shelf && !user) return null;
        // A device without a login has nothing on the server to delete.
        if (shelf && p[1].equals("del") && !q.containsKey("token")) return ok(Collections.singletonMap("total", 0));
        Account a = signedIn(q);
        if (a == null) return fail("请先登录");
        if (shelf) return shelf(a, p[0], p[1], q);
        switch (ep) {
            case "user/index": return ok(user(a));
            case "user/pass": {
                if (!a.pass.equals(q.get("pass"))) return fail("原密码错误");
                if (q.getOrDefault("newpass", "").isEmpty()) return fail("新密码不能为空");
                a.pass = q.get("newpass");
                a.token = randomHex(16);
                return ok(user(a));
            }
            case "user/email": {
                if (q.getOrDefault("email", "").isEmpty()) return fail("邮箱不能为空");
                a.email = q.get("email");
                return ok(user(a));
            }
            case "user/share": {
                int nums = 0;
                for (Account o : byUid.values()) if (o.inviter == a.uid) nums++;
                return ok(map("nums", nums, "text", SHARE_TEXT + " " + base + "/appv1/share.html?inviter=" + a.uid,
                    "adtime", nums == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(
                        new Date(System.currentTimeMillis() + nums * 86_400_000L))));
            }
            default:
                return feedback(a, p[1], q);
        }
    }

    /** The account whose uid and token the request carries, or null when it carries no valid login. */
    private Account signedIn(Map<String, String> q) {
        Account a = byUid.get(num(q.get("uid"), -1));
        return a == null || a.token.isEmpty() || !a.token.equals(q.get("token")) ? null : a;
    }

    private Map<String, Object> init(String version) {
        String v = version == null ? "" : version;
        boolean newer = newVersion != null && compareVersions(newVersion, v) > 0;
        String ver = newer ? newVersion : v;
        Map<String, Object> ads = new LinkedHashMap<>();
        for (String k : new String[]{"incentive", "banner", "details", "read_down", "read_last", "start"}) {
            ads.put(k, map("type", 0, "pic", "", "url", "", "appid", ""));
        }
        return map("ads_time", 30, "contact_email", "help@example.com",
            "contact_qun", map("id", "100200300", "key", "standin-group"), "share_text", SHARE_TEXT,
            "share_url", base + "/appv1/share.html", "stats_appkey", "", "ads_appid", "", "ads_zjssp_appid", "",
            "update", map("isupdate", newer ? 2 : 0, "force", newer && forceUpdate ? 2 : 1, "ver", ver, "date", now("yyyy-MM-dd"),
                "text", newer ? updateText : "已是最新版本", "downurl", base + "/appv1/download/yuelai-" + ver + ".apk"),
            "open", open(), "adsList", ads,
            "baidu", map("appid", "standin-appid", "appkey", "standin-appkey", "secretkey", "standin-secret"));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "", 0) - num(i < y.length ? y[i] : "", 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private Map<String, Object> open() {
        return map("book", modules.get("book"), "comic", modules.get("comic"), "vod", modules.get("vod"), "music", modules.get("music"),
            "request_url", base + "/jx");
    }

    private Map<String, Object> jiexi() {
        String token = randomHex(12);
        parseTokens.add(token);
        return Map.of("url", base + "/jx", "token", token);
    }

    private Map<String, Object> user(Account a) {
        return map("token", a.token, "uid", a.uid, "id", a.uid, "vip", 0, "tel", a.tel, "email", a.email, "rmb", a.rmb,
            "txurl", base + "/appv1/balance.html?uid=" + a.uid + "&token=" + a.token, "addtime", a.addtime, "logtime", a.logtime, "viptime", "", "payurl", base + "/appv1/pay.html",
            "h5key", "", "shareurl", base + "/appv1/share.html?inviter=" + a.uid);
    }

    private Map<String, Object> register(Map<String, String> q) {
        String tel = q.getOrDefault("tel", ""), pass = q.getOrDefault("pass", ""), email = q.getOrDefault("email", "");
        if (tel.isEmpty() || pass.isEmpty() || email.isEmpty()) return fail("手机号、密码和邮箱不能为空");
        if (byTel.containsKey(tel)) return fail("该手机号已注册");
        Account a = new Account();
        a.uid = nextUid++;
        a.tel = tel;
        a.pass = pass;
        a.email = email;
        a.addtime = now("yyyy-MM-dd HH:mm:ss");
        Account inviter = byUid.get(num(q.get("inviterId"), -1));
        a.inviter = inviter == null ? 0 : inviter.uid;
        byTel.put(tel, a);
        byUid.put(a.uid, a);
        return ok(user(a));
    }

    private Map<String, Object> login(Map<String, String> q) {
        Account a = byTel.get(q.getOrDefault("tel", ""));
        if (a == null || !a.pass.equals(q.get("pass"))) return fail("手机号或密码错误");
        a.token = randomHex(16);
        a.logtime = now("yyyy-MM-dd HH:mm:ss");
        return ok(user(a));
    }

    private Map<String, Object> passCode(Map<String, String> q) {
        Account a = byTel.get(q.getOrDefault("tel", ""));
        if (a == null || !a.email.equals(q.get("email"))) return fail("手机号与注册邮箱不匹配");
        String[] c = {String.format("%06d", random.nextInt(1_000_000)), randomHex(8)};
        mailCodes.put(a.tel, c);
        return ok(Collections.singletonMap("ckey", c[1]));
    }

    private Map<String, Object> passEdit(Map<String, String> q) {
        Account a = byTel.get(q.getOrDefault("tel", ""));
        String[] c = a == null ? null : mailCodes.get(a.tel);
        if (c == null || !c[0].equals(q.get("code"))) return fail("验证码错误");
        boolean byMail = !"2".equals(q.get("type"));
        if (byMail && (!c[1].equals(q.get("ckey")) || !a.email.equals(q.get("email")))) return fail("验证信息不匹配");
        if (q.getOrDefault("pass", "").isEmpty()) return fail("新密码不能为空");
        if (!byMail && !q.getOrDefault("email", "").isEmpty()) a.email = q.get("email");
        a.pass = q.get("pass");
        a.token = "";
        mailCodes.remove(a.tel);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> shelf(Account a, String kind, String action, Map<String, String> q) {
        String type = action.equals("cases") || action.equals("read") ? action : q.getOrDefault("type", "cases");
        if (!type.equals("cases") && !type.equals("read")) return fail("type 只能是 cases 或 read");
        LinkedHashMap<String, Map<String, Object>> list = a.shelves.computeIfAbsent(kind + "/" + type, k -> new LinkedHashMap<>());
        if (action.equals("add")) {
            String name = first(q, "book_name", "comic_name", "vod_name", "name");
            if (name.isEmpty()) return fail("缺少名称");
            Map<String, Object> r = map("web_id", num(q.get("web_id"), 0), "name", name,
                "pic", first(q, "book_pic", "comic_pic", "vod_pic"), "chapter_url", q.getOrDefault("chapter_url", ""),
                "chapter_name", q.getOrDefault("chapter_name", ""), "read_xid", num(q.get("chapter_xid"), 0),
                "read_page", num(q.get("chapter_page"), 0), "addtime", now("yyyy-MM-dd HH:mm:ss"));
            list.remove(name);
            list.put(name, r);
            return ok(shelfItem(kind, r));
        }
        if (action.equals("del")) {
            String raw = q.getOrDefault("name", "");
            String[] names;
            try {
                names = gson.fromJson(raw, String[].class);
            } catch (RuntimeException e) {
                names = new String[]{raw};
            }
            int removed = 0;
            for (String n : names == null ? new String[0] : names) if (n != null && list.remove(n.trim()) != null) removed++;
            return ok(Collections.singletonMap("total", removed));
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : list.values()) out.add(0, shelfItem(kind, r));
        return ok(page(out, q));
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String k : keys) if (!q.getOrDefault(k, "").isEmpty()) return q.get(k);
        return "";
    }

    /** A shelf or history entry with the keys the app reads for this kind (BookBean, or VideoBean for vod). */
    private static Map<String, Object> shelfItem(String kind, Map<String, Object> r) {
        return map("web_id", r.get("web_id"), kind + "_name", r.get("name"), kind + "_pic", r.get("pic"),
            "chapter_url", r.get("chapter_url"), "chapter_name", r.get("chapter_name"), "read_name", r.get("chapter_name"),
            "read_xid", r.get("read_xid"), "read_page", r.get("read_page"), "addtime", r.get("addtime"));
    }

    private Map<String, Object> feedback(Account a, String action, Map<String, String> q) {
        if (action.equals("add")) {
            String text = first(q, "text", "content");
            if (text.isEmpty()) return fail("反馈内容不能为空");
            Map<String, Object> f = map("id", nextFeedbackId, "uid", a.uid, "text", text, "reply", 0, "reply_text", "",
                "addtime", now("yyyy-MM-dd HH:mm:ss"));
            for (String[] faq : FAQ) {
                if (text.contains(faq[0])) {
                    f.put("reply", 1);
                    f.put("reply_text", faq[1]);
                    break;
                }
            }
            feedback.put(nextFeedbackId++, f);
            return ok(feedbackItem(f));
        }
        if (action.equals("show")) {
            Map<String, Object> f = feedback.get((long) num(q.get("id"), -1));
            return f == null || !f.get("uid").equals(a.uid) ? fail("反馈不存在") : ok(feedbackItem(f));
        }
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> f : feedback.values()) if (f.get("uid").equals(a.uid)) mine.add(0, feedbackItem(f));
        return ok(page(mine, q));
    }

    private static Map<String, Object> feedbackItem(Map<String, Object> f) {
        Map<String, Object> m = new LinkedHashMap<>(f);
        m.remove("uid");
        return m;
    }

    private List<Object> fonts() {
        List<Object> out = new ArrayList<>();
        for (String name : FONTS) {
            byte[] b = fontBytes(name);
            if (b == null) continue;
            out.add(map("name", name, "pic", backendUrl() + "fonts/" + name + ".png", "size", (b.length + 1023) / 1024 + "KB",
                "downurl", backendUrl() + "fonts/" + name + ".ttf"));
        }
        return out;
    }

    /** DIN_Condensed: the file named by -Dyuelai.standin.font, else the app asset (class path or
     *  src/main/assets), else DejaVu Sans; DejaVu_Sans: the machine's DejaVu Sans. */
    private synchronized byte[] fontBytes(String name) {
        return fontCache.computeIfAbsent(name, n -> {
            List<String> files = new ArrayList<>();
            if (n.equals("DIN_Condensed")) {
                if (System.getProperty("yuelai.standin.font") != null) files.add(System.getProperty("yuelai.standin.font"));
                for (String res : new String[]{"/din_condensed_bold.ttf", "/assets/din_condensed_bold.ttf"}) {
                    try (InputStream in = StandInServer.class.getResourceAsStream(res)) {
                        if (in != null) return in.readAllBytes();
                    } catch (IOException ignored) {
                    }
                }
                files.add("src/main/assets/din_condensed_bold.ttf");
            }
            files.add(DEJAVU);
            for (String f : files) {
                try {
                    if (new File(f).isFile()) return Files.readAllBytes(new File(f).toPath());
                } catch (IOException ignored) {
                }
            }
            return null;
        });
    }

    // ---------------------------------------------------------------- parse service

    private Map<String, Object> parse(String sub, Map<String, String> q) {
        if (!sub.isEmpty() && !sub.equals("/") && !sub.equals("/lists")) return null;
        synchronized (this) {
            if (!parseTokens.contains(q.getOrDefault("token", ""))) return fail("解析令牌无效，请先请求 init/jiexi");
        }
        String url = q.getOrDefault("url", "");
        if (url.isEmpty()) return fail("缺少 url");
        if (sub.equals("/lists")) {
            List<Map<String, String>> eps = sites.episodes(url);
            if (eps == null) eps = second.episodes(url);
            if (eps == null) return fail("无法读取该页面");
            return ok(map("total", eps.size(), "list", eps));
        }
        Map<String, Object> d = sites.analyse(url);
        if (d == null) d = second.analyse(url);
        if (d == null) return fail("无法解析该地址");
        d.put("token", q.get("token"));
        return ok(d);
    }
}
