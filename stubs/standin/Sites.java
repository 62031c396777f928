// Stand-in for the third-party novel, comic and video sites the app scrapes (and for the parse service
// that reads their pages): a small made-up data set rendered as HTML that the served rules can scrape.
// Each instance is one set of sites, a novel, a comic and a video site; set 1 is a second site of each
// kind under its own path, carrying some of set 0's titles with chapters of its own.
package standin;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Sites {

    /** A novel (parts = chapters, each one or more pages of paragraphs split by \n), a comic (parts =
     *  chapters, count = images) or a video (parts = episodes, count = segments). For novels type 1 marks
     *  the girls' list; for videos type is the category (VOD_TYPES). */
    static final class Title {
        final String kind, name, author, category, state, updated, extra, intro;
        final int id, type;
        final List<Part> parts = new ArrayList<>();
        int hits;

        Title(String kind, int id, String name, String author, String category, int type, String state,
              String updated, String extra, String intro) {
            this.kind = kind; this.id = id; this.name = name; this.author = author; this.category = category;
            this.type = type; this.state = state; this.updated = updated; this.extra = extra; this.intro = intro;
        }

        Title part(String name, int count, String... pages) {
            parts.add(new Part(name, count, pages));
            return this;
        }
    }

    static final class Part {
        final String name;
        final int count;
        final String[] pages;

        Part(String name, int count, String[] pages) {
            this.name = name; this.count = count; this.pages = pages;
        }
    }

    static final String MORE = "（本章未完，请点击下一页继续阅读）";
    static final List<String> KINDS = Arrays.asList("novel", "comic", "vod");
    static final String[][] SITE_NAMES = {{"悦读小站", "拾页漫画", "小窗影院"}, {"书海驿站", "漫游画馆", "星光放映厅"}};
    static final String[] SEARCH_KEYS = {"q", "kw", "wd"};
    static final int[][] WEB_IDS = {{11, 21, 31}, {12, 22, 32}};
    static final String[] VOD_TYPES = {"", "剧集", "动画"};
    private static final String[] SELECTOR_KEYS = {"list_rules", "title_url_rule", "title_rule", "pic_rule", "author_rule",
        "title_type_rule", "state_rule", "update_time_rule", "new_chapter_rule", "intro_rule", "chapter_list_rule"};
    private static final String[][] SELECTORS = {
        {"ul.result li", "a.name", "div.info h1", "div.cover img", "div.info p.author span", "div.info p.type span",
            "div.info p.state span", "div.info p.time span", "div.info p.newest a", "div.intro", "ul.chapters li"},
        {"div.list div.item", "a.title", "h1.comic-name", "div.comic-cover img", "p.author", "p.tags", "p.state",
            "p.update", "", "div.desc", "ul#chapters li"},
        {"ul.vlist li", "a", "div.detail h1", "div.poster img", "p.director span", "p.type span", "p.actors span",
            "p.year span", "p.remark span", "div.summary", "ul.playlist li"}};

    final String base;
    /** Which set of sites: 0, or 1 for the second site of each kind (paths /novel2/, /comic2/, /vod2/). */
    final int set;
    /** What follows the kind in this set's paths: "" or "2". */
    private final String suffix;
    final Map<String, List<Title>> titles = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    Sites(String base, int set) {
        this.base = base;
        this.set = set;
        suffix = set == 0 ? "" : "2";
        if (set == 1) {
            secondSet();
            return;
        }
        titles.put("novel", Arrays.asList(
            new Title("novel", 1, "星河旧梦", "林远舟", "玄幻", 0, "连载中", "2024-05-12 20:30", "",
                "北境少年沈望收到一封只写着“归”字的信，从此踏上横渡星河的旅程。")
                .part("第一章 北境来信", 0, "北境的雪下了整整三天，驿站的灯却一直亮着。\n少年沈望接过那封泛黄的信，信封上只写着一个字：归。\n他不知道，这一个字会让他走过整片星河。")
                .part("第二章 渡口", 0, "渡口的船夫说，往南的船一月只有一班。\n沈望把仅有的三枚铜钱放在船头，船夫却摇了摇头。" + MORE,
                    "“钱不够，故事来凑。”船夫笑着说，“讲一个我没听过的故事，就载你过河。”\n沈望想了想，讲起了那封信。")
                .part("第三章 星落之夜", 0, "船行到河心时，天上的星星一颗接一颗落进水里。\n船夫放下桨，低声说：“这是三十年来的第一次。”"),
            new Title("novel", 2, "青石巷的猫", "苏晚", "都市", 1, "已完结", "2023-11-02 09:15", "",
                "刚毕业的许棠搬进老城青石巷，一只橘猫成了她和整条巷子之间的信使。")
                .part("第一章 搬家", 0, "许棠拖着两只行李箱走进青石巷时，天刚下过雨。\n巷口的面馆飘出葱油的香气。")
                .part("第二章 橘猫阿黄", 0, "第二天清晨，一只橘猫蹲在她的窗台上，毫不客气地打量着她。\n隔壁的奶奶说，它叫阿黄，谁家都算它的家。")
                .part("第三章 巷口的面馆", 0, "面馆老板记得每位熟客的口味。\n许棠第三次去的时候，碗里已经多了一个荷包蛋。"),
            new Title("novel", 3, "星火长歌", "周行", "历史", 0, "连载中", "2024-04-28 18:00", "",
                "边城小吏周砚在烽火中守住一座城，也守住一首无人记得的长歌。")
                .part("第一章 烽燧", 0, "边城的烽燧三年没有点过火。\n周砚每天清晨都会去擦一遍火石。")
                .part("第二章 来客", 0, "那天傍晚，城门外来了一个背着琴的旅人。")
                .part("第三章 长歌", 0, "旅人弹起琴，唱的是一首边城人都没听过的歌。")));
        titles.put("comic", Arrays.asList(
            new Title("comic", 1, "山海小记", "青禾", "冒险", 0, "连载中", "2024-05-10", "",
                "背着画板的少女阿鹿沿着古书里的地图，一页一页画下山海间的奇遇。")
                .part("第1话 启程", 4).part("第2话 林中怪鸟", 3).part("第3话 海边灯塔", 5),
            new Title("comic", 2, "机械少女", "铁盒工作室", "科幻", 0, "已完结", "2023-12-24", "",
                "废品站里醒来的机械少女零号，想弄清楚自己为什么会做梦。")
                .part("第1话 醒来", 3).part("第2话 齿轮之心", 4).part("第3话 告别", 3).part("第4话 彩蛋", 1)));
        titles.put("vod", Arrays.asList(
            new Title("vod", 1, "夏日来信", "陈一川", "剧集", 1, "林夏 / 许知远", "2023", "全3集",
                "一封寄错的信，让海边小镇的两个年轻人在一个夏天里慢慢靠近。")
                .part("第1集", 3).part("第2集", 3).part("第3集", 3),
            new Title("vod", 2, "纸飞机", "周小鹿", "动画", 2, "小满 / 阿树", "2022", "全4集",
                "一架会说话的纸飞机，带着小满飞过城市的屋顶去找走失的弟弟。")
                .part("第1集", 2).part("第2集", 2).part("第3集", 2).part("第4集", 2)));
    }

    /** The second sites' titles: the same books under the same names, with chapters of their own, one more each. */
    private void secondSet() {
        titles.put("novel", Arrays.asList(
            new Title("novel", 1, "星河旧梦", "林远舟", "玄幻", 0, "连载中", "2024-05-20 21:00", "",
                "北境少年沈望收到一封只写着“归”字的信，从此踏上横渡星河的旅程。")
                .part("第一章 雪夜驿站", 0, "驿站的炉火噼啪作响，沈望把信贴在胸口取暖。\n门外的风声里，像有人在喊他的名字。")
                .part("第二章 南行", 0, "天亮时，沈望跟着商队往南走。\n商队的老掌柜说，星河的尽头有一座不落的城。")
                .part("第三章 河心", 0, "船到河心，水面映出满天星斗。\n沈望第一次觉得，自己离那封信的主人很近。")
                .part("第四章 归处", 0, "对岸的灯火一盏盏亮起。\n沈望终于明白，“归”不是一个地方，而是一个人。")));
        titles.put("comic", Arrays.asList(
            new Title("comic", 1, "山海小记", "青禾", "冒险", 0, "连载中", "2024-05-18", "",
                "背着画板的少女阿鹿沿着古书里的地图，一页一页画下山海间的奇遇。")
                .part("第1话 旧地图", 2).part("第2话 山路", 3).part("第3话 云中鹿", 2).part("第4话 归途", 3),
            new Title("comic", 2, "机械少女", "铁盒工作室", "科幻", 0, "已完结", "2024-01-06", "",
                "废品站里醒来的机械少女零号，想弄清楚自己为什么会做梦。")
                .part("第1话 零号", 2).part("第2话 废品站", 2).part("第3话 梦", 3).part("第4话 番外", 2).part("第5话 新生", 2)));
        titles.put("vod", Arrays.asList(
            new Title("vod", 1, "夏日来信", "陈一川", "剧集", 1, "林夏 / 许知远", "2023", "全4集",
                "一封寄错的信，让海边小镇的两个年轻人在一个夏天里慢慢靠近。")
                .part("第1集", 2).part("第2集", 2).part("第3集", 2).part("第4集", 2)));
    }

    /** A LinkedHashMap from alternating keys and values. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    String siteUrl(String kind) {
        return base + "/" + kind + suffix + "/";
    }

    static String detailPath(Title t) {
        return (t.kind.equals("vod") ? "detail/" : "book/") + t.id + ".html";
    }

    static String coverPath(Title t) {
        return (t.kind.equals("vod") ? "poster/" : "cover/") + t.id + ".png";
    }

    /** Path, relative to the site root, of page {@code page} of part {@code n} (both from 1). */
    static String partPath(Title t, int n, int page) {
        if (t.kind.equals("novel")) return "book/" + t.id + "/" + n + (page > 1 ? "_" + page : "") + ".html";
        return (t.kind.equals("comic") ? "chapter/" : "play/") + t.id + "/" + n + ".html";
    }

    private Title find(String kind, String id) {
        for (Title t : titles.get(kind)) if (String.valueOf(t.id).equals(id)) return t;
        return null;
    }

    /** Titles whose name or author contains the keyword (ignoring case); none for an empty keyword. */
    List<Title> search(String kind, String keyword) {
        List<Title> out = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (Title t : titles.get(kind)) {
            if (!k.isEmpty() && (t.name.toLowerCase(Locale.ROOT).contains(k) || t.author.toLowerCase(Locale.ROOT).contains(k))) {
                out.add(t);
            }
        }
        return out;
    }

    /** Titles of a kind, most viewed detail pages first. */
    synchronized List<Title> popular(String kind) {
        List<Title> out = new ArrayList<>(titles.get(kind));
        out.sort(Comparator.comparingInt((Title t) -> -t.hits).thenComparingInt(t -> t.id));
        return out;
    }

    // ---------------------------------------------------------------- what the backend serves about the sites

    /** The scraping rule (WebsiteRuleBean keys) for one site. */
    Map<String, Object> rule(String kind) {
        int k = KINDS.indexOf(kind);
        boolean novel = k == 0;
        Map<String, Object> r = map("id", WEB_IDS[set][k], "name", SITE_NAMES[set][k], "url", siteUrl(kind), "h5Url", siteUrl(kind),
            "star", 5 - k - set, "charset", "utf-8", "chapter_list_xid", 0, "init", 1, "search_uri", "search",
            "search_parameter", SEARCH_KEYS[k] + "=%t", "search_type", "",
            "header", Map.of("User-Agent", "Mozilla/5.0 (Linux; Android 10) YueLai", "Referer", siteUrl(kind)),
            "pic_type", "get", "new_chapter_url", "", "chapter_title_rule", "h1", "chapter_url_rule", "a",
            "content_url_rule", "", "content_rule", novel ? "div#content" : "", "content_period_rule", novel ? "p" : "",
            "content_next_rule", novel ? "div.nav a#next" : "", "content_replace_rule", novel ? new String[]{MORE} : new String[0]);
        for (int i = 0; i < SELECTOR_KEYS.length; i++) r.put(SELECTOR_KEYS[i], SELECTORS[k][i]);
        return r;
    }

    /** The site as the Find pages show it (WebSiteBean keys). */
    Map<String, Object> web(String kind) {
        int k = KINDS.indexOf(kind);
        List<Map<String, String>> types = new ArrayList<>();
        // Only the first video site sorts its titles into categories; the second lists none.
        for (int t = 1; k == 2 && set == 0 && t < VOD_TYPES.length; t++) {
            types.add(Map.of("name", VOD_TYPES[t], "url", siteUrl(kind) + "type/" + t + ".html"));
        }
        return map("id", WEB_IDS[set][k], "webId", WEB_IDS[set][k], "url", siteUrl(kind), "web_add_url", "", "name", SITE_NAMES[set][k],
            "web_state", 1, "type_arr", types, "header", Map.of(), "female_url", k == 0 ? siteUrl(kind) + "?g=f" : "",
            "hide", "var a=document.getElementById('ad');if(a){a.style.display='none';}",
            "href", "/" + kind + suffix + (k == 2 ? "/detail/" : "/book/") + "\\d+\\.html", "title_rule", "meta[property=og:title]");
    }

    /** A title as recommendations list it (BookBean keys). */
    Map<String, Object> bookBean(Title t) {
        int k = KINDS.indexOf(t.kind);
        return map("id", t.id, "name", t.name, "pic", siteUrl(t.kind) + coverPath(t), "author", t.author,
            "classify", t.category, "describe", t.intro, "book_state", k == 2 ? t.extra : t.state, "web_id", WEB_IDS[set][k],
            "web_url", siteUrl(t.kind), "book_source", SITE_NAMES[set][k], "chapter_list_url", siteUrl(t.kind) + detailPath(t),
            "new_chapter", t.parts.get(t.parts.size() - 1).name, "newest_time", t.updated);
    }

    // ---------------------------------------------------------------- pages

    /** Answers a request for the sites, or null when there is no such page. */
    Resp serve(String path, Map<String, String> q) {
        if (path.equals("/")) {
            String list = "";
            for (String kind : KINDS) list += "<li><a href='" + siteUrl(kind) + "'>" + SITE_NAMES[set][KINDS.indexOf(kind)] + "</a></li>";
            return Resp.html(doc("", "替身站点", "", "<ul>" + list + "</ul>"));
        }
        Matcher m = Pattern.compile("/(novel|comic|vod)" + suffix + "/(.*)").matcher(path);
        if (!m.matches()) return null;
        String kind = m.group(1), rest = m.group(2);
        int k = KINDS.indexOf(kind);
        if (rest.isEmpty()) return Resp.html(home(kind, "f".equals(q.get("g")) ? 1 : 0));
        if (rest.equals("search")) return Resp.html(searchPage(kind, q.getOrDefault(SEARCH_KEYS[k], "")));
        if (k == 2 && (m = Pattern.compile("type/(\\d)\\.html").matcher(rest)).matches()) {
            return Resp.html(home(kind, Integer.parseInt(m.group(1))));
        }
        if ((m = Pattern.compile("(?:book|detail|cover|poster)/(\\d+)\\.(html|png)").matcher(rest)).matches()) {
            Title t = find(kind, m.group(1));
            if (t == null || !rest.equals(m.group(2).equals("png") ? coverPath(t) : detailPath(t))) return null;
            return m.group(2).equals("png") ? Resp.png(image(path, 90, 120, k * 0.33f + t.id * 0.13f + set * 0.5f)) : Resp.html(detail(t));
        }
        m = Pattern.compile("(?:book|chapter|play|img|m3u8)/(\\d+)/(\\d+)(?:_(\\d+)\\.html|\\.html|/(\\d+)\\.png|/index\\.m3u8|/seg(\\d+)\\.ts)")
            .matcher(rest);
        Title t = m.matches() ? find(kind, m.group(1)) : null;
        int n = t == null ? 0 : Integer.parseInt(m.group(2));
        if (n < 1 || n > t.parts.size()) return null;
        Part p = t.parts.get(n - 1);
        int page = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
        if (rest.endsWith(".html")) {
            if (!rest.equals(partPath(t, n, page))) return null;
            if (k == 0) return page <= p.pages.length ? Resp.html(chapter(t, n, page)) : null;
            return Resp.html(k == 1 ? comicChapter(t, n) : play(t, n));
        }
        if (k == 1 && rest.startsWith("img/") && m.group(4) != null) {
            int i = Integer.parseInt(m.group(4));
            return i >= 1 && i <= p.count ? Resp.png(image(path, 240, 320, t.id * 0.29f + n * 0.11f + i * 0.07f + set * 0.5f)) : null;
        }
        if (k != 2 || !rest.startsWith("m3u8/") || m.group(4) != null) return null;
        if (m.group(5) == null) return new Resp(200, "application/vnd.apple.mpegurl", playlist(p.count));
        int s = Integer.parseInt(m.group(5));
        return s < p.count ? new Resp(200, "video/mp2t", tsSegment(s)) : null;
    }

    private String doc(String kind, String title, String meta, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'>" + (kind.isEmpty() ? "" : "<base href='" + siteUrl(kind) + "'>")
            + "<title>" + esc(title) + "</title>" + meta + "</head><body>"
            + (kind.isEmpty() ? "" : "<div id='ad'>（站点广告位）</div>") + body + "</body></html>";
    }

    /** The site's front page (filter 0), girls' list for novels (1) or one video category (1, 2). */
    private String home(String kind, int filter) {
        int k = KINDS.indexOf(kind);
        String list = "";
        for (Title t : titles.get(kind)) {
            if (filter > 0 && t.type != filter) continue;
            list += "<li><a href='" + detailPath(t) + "'><img src='" + coverPath(t) + "' alt='" + esc(t.name) + "'>"
                + esc(t.name) + "</a> " + esc(t.author) + "</li>";
        }
        return doc(kind, SITE_NAMES[set][k], "", "<h2>" + SITE_NAMES[set][k] + "</h2><form action='search'><input name='"
            + SEARCH_KEYS[k] + "'><button>搜索</button></form><ul class='home'>" + list + "</ul>");
    }

    private String searchPage(String kind, String keyword) {
        List<Title> found = search(kind, keyword);
        String items = "";
        for (Title t : found) {
            String a = "href='" + detailPath(t) + "'>" + esc(t.name) + "</a>";
            items += kind.equals("novel") ? "<li><a class='name' " + a + "<span class='author'>" + esc(t.author) + "</span></li>"
                : kind.equals("comic") ? "<div class='item'><img src='" + coverPath(t) + "'><a class='title' " + a + "</div>"
                : "<li><a " + a + "</li>";
        }
        String list = kind.equals("novel") ? "<ul class='result'>" + items + "</ul>"
            : kind.equals("comic") ? "<div class='list'>" + items + "</div>" : "<ul class='vlist'>" + items + "</ul>";
        return doc(kind, "搜索结果", "", "<h2>搜索：" + esc(keyword) + "</h2>"
            + (found.isEmpty() ? "<p class='empty'>没有找到相关作品</p>" : "") + list);
    }

    private String detail(Title t) {
        synchronized (this) {
            t.hits++;
        }
        String head, list = "";
        if (t.kind.equals("novel")) {
            head = "<div class='book'><div class='cover'><img src='" + coverPath(t) + "' alt='" + esc(t.name) + "'></div>"
                + "<div class='info'><h1>" + esc(t.name) + "</h1>" + line("author", "作者", t.author) + line("type", "分类", t.category)
                + line("state", "状态", t.state) + line("time", "更新", t.updated) + "<p class='newest'>最新：<a href='"
                + partPath(t, t.parts.size(), 1) + "'>" + esc(t.parts.get(t.parts.size() - 1).name) + "</a></p></div>"
                + "<div class='intro'><p>" + esc(t.intro) + "</p></div></div><h3>目录</h3><ul class='chapters'>";
        } else if (t.kind.equals("comic")) {
            head = "<div class='comic-cover'><img src='" + coverPath(t) + "' data-src='" + coverPath(t) + "'></div>"
                + "<h1 class='comic-name'>" + esc(t.name) + "</h1><p class='author'>" + esc(t.author) + "</p><p class='tags'>"
                + esc(t.category) + "</p><p class='state'>" + esc(t.state) + "</p><p class='update'>" + esc(t.updated)
                + "</p><div class='desc'>" + esc(t.intro) + "</div><ul id='chapters'>";
        } else {
            head = "<div class='detail'><div class='poster'><img src='" + coverPath(t) + "'></div><h1>影片名称:" + esc(t.name)
                + "</h1>" + line("director", "导演", t.author) + line("actors", "主演", t.state) + line("type", "类型", t.category)
                + line("year", "年份", t.updated) + line("remark", "状态", t.extra) + "<div class='summary'>" + esc(t.intro)
                + "</div></div><ul class='playlist'>";
        }
        for (int n = 1; n <= t.parts.size(); n++) {
            String href = partPath(t, n, 1);
            list += "<li><a href='" + href + "'" + (t.kind.equals("comic") ? " data-hreflink='" + href + "'" : "") + ">"
                + esc(t.parts.get(n - 1).name) + "</a></li>";
        }
        return doc(t.kind, t.name, "<meta property='og:title' content='" + esc(t.name) + "'>", head + list + "</ul>");
    }

    private static String line(String cls, String label, String value) {
        return "<p class='" + cls + "'>" + label + "：<span>" + esc(value) + "</span></p>";
    }

    private String chapter(Title t, int n, int page) {
        Part p = t.parts.get(n - 1);
        String text = "";
        for (String para : p.pages[page - 1].split("\n")) text += "<p>" + esc(para) + "</p>";
        String next = page < p.pages.length ? "<a id='next' href='" + partPath(t, n, page + 1) + "'>下一页</a>"
            : n < t.parts.size() ? "<a id='next' href='" + partPath(t, n + 1, 1) + "'>下一章</a>" : "";
        return doc(t.kind, t.name + " " + p.name, "", "<h1>" + esc(p.name) + (p.pages.length > 1 ? "（" + page + "/"
            + p.pages.length + "）" : "") + "</h1><div id='content'>" + text + "</div><div class='nav'><a href='"
            + detailPath(t) + "'>目录</a>" + next + "</div>");
    }

    /** A comic chapter page: its images are listed in a script only (hence the parse service). */
    private String comicChapter(Title t, int n) {
        List<String> pics = new ArrayList<>();
        for (int i = 1; i <= t.parts.get(n - 1).count; i++) pics.add("img/" + t.id + "/" + n + "/" + i + ".png");
        return doc(t.kind, t.name, "", "<h1>" + esc(t.name + " " + t.parts.get(n - 1).name) + "</h1><div id='viewer'></div>"
            + "<script>var pages = " + gson.toJson(pics) + ";pages.forEach(function(p){var i=document.createElement('img');"
            + "i.src=p;document.getElementById('viewer').appendChild(i);});</script>");
    }

    private String play(Title t, int n) {
        return doc(t.kind, t.name, "", "<h1>" + esc(t.name + " " + t.parts.get(n - 1).name) + "</h1><div id='player'></div>"
            + "<script>var player_data = {url:'m3u8/" + t.id + "/" + n + "/index.m3u8',from:'standin'};</script>");
    }

    // ---------------------------------------------------------------- parse service: reads the pages above

    private String pageAt(String url) {
        if (url == null || !url.startsWith(base + "/")) return null;
        String path = url.substring(base.length());
        int i = path.indexOf('?');
        Resp r = serve(i < 0 ? path : path.substring(0, i), StandInServer.query(i < 0 ? null : path.substring(i + 1)));
        return r == null || !r.type.startsWith("text/html") ? null : new String(r.body, StandardCharsets.UTF_8);
    }

    private static String absolute(String html, String href) {
        Matcher m = Pattern.compile("<base href='([^']+)'>").matcher(html);
        return href.startsWith("http") || !m.find() ? href : m.group(1) + href;
    }

    /** Episodes {name, url} listed on a video page, or null when the page cannot be read. */
    List<Map<String, String>> episodes(String url) {
        String html = pageAt(url);
        if (html == null) return null;
        List<Map<String, String>> out = new ArrayList<>();
        Matcher list = Pattern.compile("<ul class='playlist'>(.*?)</ul>").matcher(html);
        Matcher a = Pattern.compile("<a href='([^']+)'>([^<]*)</a>").matcher(list.find() ? list.group(1) : "");
        while (a.find()) out.add(Map.of("name", a.group(2), "url", absolute(html, a.group(1))));
        return out;
    }

    /** What a chapter or episode page shows: {url: "", list: images} for comics, {url: playlist, list: []} for
     *  videos; null when the page cannot be read. */
    Map<String, Object> analyse(String url) {
        String html = pageAt(url);
        Matcher pics = Pattern.compile("var pages = (\\[.*?\\]);").matcher(html == null ? "" : html);
        Matcher play = Pattern.compile("var player_data = \\{url:'([^']+)'").matcher(html == null ? "" : html);
        List<String> list = new ArrayList<>();
        if (pics.find()) {
            for (String p : gson.fromJson(pics.group(1), String[].class)) list.add(absolute(html, p));
            return map("url", "", "list", list);
        }
        return play.find() ? map("url", absolute(html, play.group(1)), "list", list) : null;
    }

    // ---------------------------------------------------------------- media

    /** A small PNG of one solid colour (the given hue, fixed saturation and brightness), cached by key. */
    byte[] image(String key, int w, int h, float hue) {
        return images.computeIfAbsent(key, x -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(hue % 1f, 0.45f, 0.85f);
            for (int y = 0; y < h; y++) for (int i = 0; i < w; i++) img.setRGB(i, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    static byte[] playlist(int segs) {
        String b = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n";
        for (int s = 0; s < segs; s++) b += "#EXTINF:2.0,\nseg" + s + ".ts\n";
        return (b + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
    }

    /** A tiny MPEG-TS segment: program tables (PAT; PMT naming one H.264 stream) and null packets. */
    static byte[] tsSegment(int seq) {
        byte[] out = new byte[188 * 6];
        Arrays.fill(out, (byte) 0xFF);
        packet(out, 0, 0x0000, section(0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00), seq);
        packet(out, 188, 0x1000, section(0x02, 0xB0, 0x12, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00,
            0x1B, 0xE1, 0x00, 0xF0, 0x00), seq);
        for (int i = 2; i < 6; i++) packet(out, 188 * i, 0x1FFF, new byte[0], seq);
        return out;
    }

    /** Pointer field, the section bytes, then their CRC-32/MPEG-2. */
    private static byte[] section(int... s) {
        byte[] b = new byte[1 + s.length + 4];
        int crc = -1;
        for (int i = 0; i < s.length; i++) {
            b[i + 1] = (byte) s[i];
            crc ^= (s[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int k = 0; k < 4; k++) b[s.length + 1 + k] = (byte) (crc >>> (24 - 8 * k));
        return b;
    }

    private static void packet(byte[] out, int o, int pid, byte[] payload, int cc) {
        out[o] = 0x47;
        out[o + 1] = (byte) ((payload.length > 0 ? 0x40 : 0) | pid >> 8);
        out[o + 2] = (byte) pid;
        out[o + 3] = (byte) (0x10 | cc & 0x0F);
        System.arraycopy(payload, 0, out, o + 4, payload.length);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** An HTTP answer: status, content type and body. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status; this.type = type; this.body = body;
        }

        static Resp html(String s) {
            return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Resp png(byte[] b) {
            return new Resp(200, "image/png", b);
        }
    }
}
