/*
 * Stand-in for the app's backend, which can't be had: a small working server on the JDK's
 * com.sun.net.httpserver that answers the calls the app makes (see /work/shared/API.md).
 * State lives in memory, seeded from a JSON data file (default stubs/server/data.json); every
 * reply is computed from that state (paging, balances, bills, task counts and rules).
 *
 * It has no RSA private key for the app's fixed public key (util/RsaEncrypter), so the encrypted
 * bodies (login, cash-out) and the `member_rsa_key` header are taken as opaque and never read:
 * login answers the data file's member, and a cash-out keeps the account the member has in data.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    static final int PAGE_SIZE = 10;

    static final String LOGIN = "/cyad/apiCommon/c543bb79f9504779a69ea733cda9a79d";
    static final String API = "/cyad/api/";
    /** Special error messages the app's screens recognise. */
    static final String STALE_DATE = "46980011503447729b1d16fb29839005";
    static final String GAME_GONE = "3e162f14207042979b877ec52c3b518c";
    static final String MORE_GAMES = "_ad25ae8205dd4305a0e2bedaa0e1e97e";
    static final String MORE_VIDEOS = "_aca912c300ed4c9b9fe4e17d1007a6af";
    static final String UPDATE = "_2828c376ccea42b58c68d32ebf0bb492";
    static final String RELOGIN = "请重新登录";

    /** A rule broken: answered as {"status":-11,"message":...}. */
    static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    interface Route { Object answer(Map<String, String> query, String body); }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final JSONObject data;
    private final JSONObject member;
    private final JSONArray bills;
    private int videosWatched;
    private String taskDay;

    private BackendServer(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        data = JSON.parseObject(text, Feature.OrderedField);
        member = data.getJSONObject("member");
        bills = orEmpty(data.getJSONArray("bills"));
        videosWatched = member.getIntValue("videosWatched");
        taskDay = today();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 picks a free port), serves, and returns the running server. */
    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer server = new BackendServer(port, dataFile != null ? dataFile : DEFAULT_DATA);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    /** The API base URL answered by /url: no trailing slash, the app appends "/cyad/...". */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("backend stand-in on " + server.baseUrl());
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"POST".equals(method)) {
                send(ex, 405, "text/plain", "method not allowed");
                return;
            }
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = readBody(ex.getRequestBody());
            if (path.equals("/version")) {
                send(ex, 200, "text/plain", data.getString("version"));
            } else if (path.equals("/url")) {
                send(ex, 200, "text/plain", baseUrl());
            } else if (!path.equals(LOGIN) && !routes.containsKey(path)) {
                send(ex, 404, "application/json", error("接口不存在"));
            } else {
                String reply;
                synchronized (this) {
                    reply = api(path, query, body, ex.getRequestHeaders().getFirst("token"));
                }
                send(ex, 200, "application/json", reply);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", error("服务器错误：" + e));
        } finally {
            ex.close();
        }
    }

    private String api(String path, Map<String, String> query, String body, String token) {
        try {
            if (path.equals(LOGIN)) return ok(login());
            if (token == null || !tokens.contains(token)) throw new Fail(RELOGIN);
            return ok(routes.get(path).answer(query, body));
        } catch (Fail f) {
            return error(f.getMessage());
        }
    }

    private static String ok(Object value) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", 1);
        reply.put("data", value);
        return reply.toJSONString();
    }

    private static String error(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", -11);
        reply.put("message", message);
        return reply.toJSONString();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                throw new Fail("参数错误");
            }
        }
        return map;
    }

    // ---- endpoints --------------------------------------------------------------------------

    private void routes() {
        routes.put(API + "cf582a36fd734cd2a1f30abd3814dfd5", (q, b) -> orEmpty(data.getJSONArray("feed")));
        routes.put(API + "1a0e4c31653c4fe09678a585af145872", (q, b) -> giftTasks());
        routes.put(API + "b980c8316af7443eb3f1d16aa069876e", (q, b) -> giftWatched(b));
        routes.put(API + "2411dcc304cd41af8fd05dc6e0bac6f0", (q, b) -> giftClaim(b));
        routes.put(API + "e5728e464eae4a9aa6ab4579167e6117", (q, b) -> orEmpty(data.getJSONArray("gameTypes")));
        routes.put(API + "gamePage", (q, b) -> gamePage(q));
        routes.put(API + "gameGroups", (q, b) -> gameDetail(q));
        routes.put(API + "gameStatus", (q, b) -> gameStatus(q));
        routes.put(API + "08cf7d99b5ca48c0a0f4eab916e35ff6", (q, b) -> member.getString("inviteCode"));
        routes.put(API + "billPage", (q, b) -> page(newestFirst(bills), pageNo(q)));
        routes.put(API + "memberPage", (q, b) -> invitees(q));
        routes.put(API + "3aa8aea1e1cc4eed95a45a1b8df14586", (q, b) -> cashOutInfo());
        routes.put(API + "83850bfebf7644e0b886f88b94e21946", (q, b) -> rebind());
        routes.put(API + "cashOutCheck", (q, b) -> cashOutCheck(q));
        routes.put(API + "cashOut", (q, b) -> cashOut(q));
    }

    private JSONObject login() {
        String updateUrl = data.getString("updateUrl");
        if (updateUrl != null && !updateUrl.isEmpty()) throw new Fail(updateUrl + UPDATE);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        JSONObject reply = pick(member, "memberId", "parentId", "marking", "qq", "qqGroup", "isQq",
                "isDeleteFate", "isDeleteGift", "bugLy");
        reply.put("token", token);
        reply.put("adInfo", data.getJSONObject("adInfo"));
        return reply;
    }

    // Gift tasks: counts are per day; a new day starts them over.
    private JSONArray tasks() {
        JSONArray items = orEmpty(data.getJSONObject("giftTask").getJSONArray("giftTaskItems"));
        if (!today().equals(taskDay)) {
            taskDay = today();
            for (int i = 0; i < items.size(); i++) {
                items.getJSONObject(i).put("finishTimes", 0);
                items.getJSONObject(i).put("isOrderNo", false);
            }
        }
        return items;
    }

    private JSONObject giftTasks() {
        JSONObject reply = new JSONObject(true);
        reply.put("giftTaskTitle", data.getJSONObject("giftTask").getString("giftTaskTitle"));
        reply.put("curDate", today());
        reply.put("giftTaskItems", tasks());
        return reply;
    }

    /** The task named by a body "id,curDate" of today's list. */
    private JSONObject task(String body) {
        String[] parts = body == null ? new String[0] : body.split(",");
        if (parts.length != 2) throw new Fail("参数错误");
        JSONArray items = tasks();
        if (!parts[1].trim().equals(today())) throw new Fail(STALE_DATE);
        for (int i = 0; i < items.size(); i++) {
            if (items.getJSONObject(i).getString("id").equals(parts[0].trim())) return items.getJSONObject(i);
        }
        throw new Fail("任务不存在");
    }

    private Object giftWatched(String body) {
        JSONObject task = task(body);
        if (task.getBooleanValue("isOrderNo")) throw new Fail("该任务今天已领取奖励");
        int done = task.getIntValue("finishTimes");
        if (done >= task.getIntValue("times")) throw new Fail("今日观看次数已满，请领取奖励");
        task.put("finishTimes", done + 1);
        videosWatched++;
        return task.get("id");
    }

    private Object giftClaim(String body) {
        JSONObject task = task(body);
        if (task.getBooleanValue("isOrderNo")) throw new Fail("奖励已领取，请明天再来");
        if (task.getIntValue("finishTimes") < task.getIntValue("times")) {
            throw new Fail("任务未完成（" + task.getIntValue("finishTimes") + "/" + task.getIntValue("times") + "）");
        }
        task.put("isOrderNo", true);
        BigDecimal price = task.getBigDecimal("price");
        member.put("balance", money("balance").add(price));
        addBill("已到账", "福利任务", price, false);
        return task.get("id");
    }

    private JSONObject gamePage(Map<String, String> q) {
        String type = param(q, "gameTypeId");
        List<Object> list = new ArrayList<>();
        for (Object o : orEmpty(data.getJSONArray("games"))) {
            JSONObject game = (JSONObject) o;
            if (type.isEmpty() || type.equals("null") || type.equals(game.getString("gameTypeId"))) {
                list.add(pick(game, "gameId", "name", "period", "amount", "endTime", "slogan", "iconPath", "isFull"));
            }
        }
        return page(list, pageNo(q));
    }

    /** The game named by gameId, unless unknown or its endTime has passed. */
    private JSONObject liveGame(Map<String, String> q) {
        String id = param(q, "gameId");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Object o : orEmpty(data.getJSONArray("games"))) {
            JSONObject game = (JSONObject) o;
            if (game.getString("gameId").equals(id)) {
                String end = game.getString("endTime");
                if (end != null && !end.isEmpty() && end.compareTo(now) < 0) break;
                return game;
            }
        }
        throw new Fail(GAME_GONE);
    }

    private JSONObject gameDetail(Map<String, String> q) {
        JSONObject game = liveGame(q);
        JSONObject reply = pick(game, "name", "iconPath", "appSize", "amount", "dayNum", "downloadUrl", "packageName");
        JSONArray groups = game.getJSONArray("gameGroups");
        reply.put("gameGroups", groups != null ? groups : orEmpty(data.getJSONArray("defaultGameGroups")));
        return reply;
    }

    private JSONObject gameStatus(Map<String, String> q) {
        JSONObject game = liveGame(q);
        JSONObject status = data.getJSONObject("defaultGameStatus");
        JSONObject own = game.getJSONObject("status");
        JSONObject reply = new JSONObject(true);
        for (String key : new String[] {"vipNumber", "msg", "isSuccess", "isDownload"}) {
            reply.put(key, own != null && own.containsKey(key) ? own.get(key) : status == null ? null : status.get(key));
        }
        reply.put("isFull", game.getBooleanValue("isFull"));
        return reply;
    }

    private JSONObject invitees(Map<String, String> q) {
        String id = param(q, "memberId");
        boolean own = id.isEmpty() || id.equals("null") || id.equals(member.getString("memberId"));
        return page(own ? newestFirst(orEmpty(data.getJSONArray("invitees"))) : new ArrayList<>(), pageNo(q));
    }

    private JSONObject cashOutInfo() {
        JSONObject reply = pick(member, "aliPayName", "aliPayAccount");
        reply.put("price", money("balance"));
        reply.put("cashOutPrice", money("cashOutPrice"));
        JSONArray configs = new JSONArray();
        for (Object o : orEmpty(data.getJSONArray("cashOutConfigs"))) {
            configs.add(pick((JSONObject) o, "id", "price", "description"));
        }
        reply.put("configs", configs);
        return reply;
    }

    private JSONObject rebind() {
        member.put("aliPayName", "");
        member.put("aliPayAccount", "");
        return cashOutInfo();
    }

    /** The config named by configId, once the member has done the games and videos it asks. */
    private JSONObject reachableConfig(Map<String, String> q) {
        String id = param(q, "configId");
        for (Object o : orEmpty(data.getJSONArray("cashOutConfigs"))) {
            JSONObject config = (JSONObject) o;
            if (!config.getString("id").equals(id)) continue;
            int games = config.getIntValue("gameTimes") - member.getIntValue("gamesFinished");
            if (games > 0) throw new Fail(games + MORE_GAMES);
            int videos = config.getIntValue("videoTimes") - videosWatched;
            if (videos > 0) throw new Fail(videos + MORE_VIDEOS);
            return config;
        }
        throw new Fail("提现项目不存在");
    }

    private Object cashOutCheck(Map<String, String> q) {
        return reachableConfig(q).get("id");
    }

    /** The body (payee and account, RSA-encrypted) and the key are opaque; see the top. */
    private Object cashOut(Map<String, String> q) {
        JSONObject config = reachableConfig(q);
        BigDecimal price = config.getBigDecimal("price");
        if (price.compareTo(money("balance")) > 0) throw new Fail("余额不足，请继续做任务");
        member.put("balance", money("balance").subtract(price));
        member.put("cashOutPrice", money("cashOutPrice").add(price));
        addBill("审核中", "提现", price, true);
        return config.get("id");
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Page {pageNo, pageSize, totalPage, datas}; a pageNo past totalPage gets no rows. */
    static JSONObject page(List<Object> rows, int pageNo) {
        int totalPage = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = (pageNo - 1) * PAGE_SIZE;
        JSONObject page = new JSONObject(true);
        page.put("pageNo", pageNo);
        page.put("pageSize", PAGE_SIZE);
        page.put("totalPage", totalPage);
        page.put("datas", new JSONArray(from < rows.size()
                ? new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)))
                : new ArrayList<>()));
        return page;
    }

    private static int pageNo(Map<String, String> q) {
        try {
            return Math.max(1, Integer.parseInt(param(q, "pageNo").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Rows by addTime ("yyyy-MM-dd HH:mm:ss", so text order is time order), newest first. */
    private static List<Object> newestFirst(JSONArray rows) {
        List<Object> list = new ArrayList<>(rows);
        list.sort((a, b) -> String.valueOf(((JSONObject) b).getString("addTime"))
                .compareTo(String.valueOf(((JSONObject) a).getString("addTime"))));
        return list;
    }

    private void addBill(String status, String type, BigDecimal price, boolean isPay) {
        JSONObject bill = new JSONObject(true);
        bill.put("status", status);
        bill.put("type", type);
        bill.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        bill.put("price", price);
        bill.put("isPay", isPay);
        bills.add(0, bill);
    }

    private BigDecimal money(String key) {
        BigDecimal value = member.getBigDecimal(key);
        return value != null ? value : BigDecimal.ZERO;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject to = new JSONObject(true);
        for (String key : keys) to.put(key, from.get(key));
        return to;
    }

    private static String param(Map<String, String> q, String name) {
        String value = q.get(name);
        return value != null ? value : "";
    }

    private static JSONArray orEmpty(JSONArray array) {
        return array != null ? array : new JSONArray();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
