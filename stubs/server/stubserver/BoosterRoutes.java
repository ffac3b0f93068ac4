// Stand-in for the booster server, which can't be had here: every path the app's Backend
// (com.baidu.gamebooster.boosterengine.data.backend) calls, answered from the data file
// stubs/server/data/booster.json, plus the update check of the client-update SDK stand-in and the
// event sink of the statistics SDK stand-in.
//
// /booster/** (but files and images) needs the X-Auth-* headers of the app's AuthInterceptor:
// X-Auth-Sign = Base64(HmacSHA1(secret, "X-Auth-Access-Key=<ak>&X-Auth-Timestamp=<ts>&X-Client-Uuid=<cuid>")),
// the secret being the app key's (data "appKeys") or the one issued to a user by GET /booster/user/info.
// A missing or wrong signature answers 401. Answers use the app's beans: BaseResponse
// {"success","server_time","errors":{"code","message","message_cn"},"result"}, or {"code","response"}
// for the game list, the ID card and the acce-app/vpn-status reports (code 0 = success); configs are the
// config beans themselves. Times in seconds (order times as "yyyy-MM-dd'T'HH:mm:ss+08:00", which the
// app parses). "{server}" in the data stands for this server's address.
//
//   POST /booster/user/{init,login,logout}   GET /booster/user/info?bduss=   GET /booster/user/goods
//   GET  /booster/pay/packages   GET /booster/notices   GET /booster/activities
//   GET  /booster/coupons?status=valid|invalid   GET /booster/coupons/plan?sku=
//   POST /booster/coupons/bind (code)   POST /booster/coupons/exchange (JSON {name: coupon id})
//   POST /booster/orders (JSON OrderRequest)   POST /booster/orders/{id}/cancel
//   GET  /booster/orders/unpaid?plan_id=   GET /booster/orders/unpaid/latest
//   GET  /booster/client-pops   PATCH /booster/client-pops/{id}
//   GET  /booster/messages   PATCH /booster/messages[/{id}]
//   GET  /booster/tasks   POST /booster/tasks/report (JSON TaskRequest)
//   POST /booster/report/{active,deme,acce-app,vpn-status} (form; stored)
//   POST /booster/id-card/{find,submit} (form; stored per accessToken, else cuid)
//   POST /booster/game/node (form packageNames=a,b,..): the data's "games" whose package was sent
//   GET  /booster/config/{support,running,apps,download,location/cn,location/g}
//   GET  /booster/files/<name> (data "files": {"size": n} bytes, {"text": ..}, {"path": file beside the data} or
//        {"zip": {entry name: entry of these forms}}, e.g. the xapk; sent at FILE_RATE, so a download shows progress)
//   GET  /booster/images/<name>.png (a generated square in a colour of the name)
//   GET  /booster/pay/<order no> (a page; billing is not rebuilt, orders stay unpaid)
//   GET  /update/check?versionCode=.. (ClientUpdater stand-in: data "update" when its versionCode is newer)
//   POST /stat/event (StatService stand-in: stored)
//
// Orders and goods answer unpaid: only markPaid, which tests alone call, pays an order.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BoosterRoutes implements StubServer.Routes {
    private static final Path DATA = Path.of("stubs", "server", "data", "booster.json");
    /** Bytes a second that files are sent at, as over a slow line. */
    private static final int FILE_RATE = 32 * 1024;
    private static volatile BoosterRoutes current;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final JsonObject data;
    /** access key -> secret: the app's keys and the ones issued to users. */
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** What each signer (access key) did: orders, goods, coupons, reads, tasks. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> idCards = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    private final List<String> statEvents = new CopyOnWriteArrayList<>();
    private final AtomicInteger orderIds = new AtomicInteger();

    private static final class Account {
        final List<JsonObject> orders = new CopyOnWriteArrayList<>();
        final List<JsonObject> goods = new CopyOnWriteArrayList<>();
        final List<JsonObject> bound = new CopyOnWriteArrayList<>();
        final Set<Integer> usedCoupons = ConcurrentHashMap.newKeySet();
        final Set<Integer> readMessages = ConcurrentHashMap.newKeySet();
        final Set<Integer> readPops = ConcurrentHashMap.newKeySet();
        final Map<Integer, Integer> taskFinish = new ConcurrentHashMap<>();
    }

    public BoosterRoutes() throws IOException {
        data = JsonParser.parseString(Files.readString(DATA)).getAsJsonObject();
        data.getAsJsonObject("appKeys").entrySet().forEach(e -> secrets.put(e.getKey(), e.getValue().getAsString()));
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            secrets.put(user.get("access_key").getAsString(), user.get("secret_key").getAsString());
        }
        current = this;
    }

    /** The routes of the server started last (for tests). */
    public static BoosterRoutes current() {
        return current;
    }

    /** Pays an order as a payment would (tests only): the order is paid and its package becomes the signer's goods. */
    public void markPaid(String orderNo) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            for (JsonObject order : e.getValue().orders) {
                if (!orderNo.equals(order.get("order_no").getAsString())) continue;
                order.addProperty("order_status", 1);
                order.addProperty("paid_amount", order.get("pay_amount").getAsInt());
                JsonObject pkg = payPackage(order.get("plan_id").getAsInt());
                long days = "Y".equals(str(pkg, "unit")) ? 365 : "M".equals(str(pkg, "unit")) ? 30 : 1;
                JsonObject good = new JsonObject();
                good.addProperty("id", e.getValue().goods.size() + 1);
                good.addProperty("spu", pkg.get("spu").getAsInt());
                good.addProperty("end_time", now() + days * 86400 * pkg.get("number").getAsLong());
                e.getValue().goods.add(good);
            }
        }
    }

    /** The stored reports of one kind: active, deme, acce-app, vpn-status (for tests). */
    public List<Map<String, String>> reports(String kind) {
        return reports.getOrDefault(kind, List.of());
    }

    /** The bodies POSTed to /stat/event (for tests). */
    public List<String> statEvents() {
        return statEvents;
    }

    @Override
    public StubServer.Response handle(StubServer.Request r) throws Exception {
        String p = r.path;
        String server = "http://" + r.header("Host");
        if (p.equals("/update/check")) return update(r, server);
        if (p.equals("/stat/event") && r.method.equals("POST")) {
            statEvents.add(r.text());
            return json(ok(), server);
        }
        if (!p.startsWith("/booster/")) return null;
        if (p.startsWith("/booster/images/")) return png(p.substring(p.lastIndexOf('/') + 1));
        if (p.startsWith("/booster/files/")) return file(p.substring("/booster/files/".length()), server);
        if (p.startsWith("/booster/pay/") && !p.equals("/booster/pay/packages")) {
            return new StubServer.Response(200, "text/html; charset=utf-8",
                    "<html><body>支付暂不可用，订单未支付</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String signer = signer(r);
        if (signer == null) {
            JsonObject denied = fail(401, "bad signature", "签名错误");
            return new StubServer.Response(401, "application/json; charset=utf-8", gson.toJson(denied).getBytes(StandardCharsets.UTF_8));
        }
        Account account = accounts.computeIfAbsent(signer, k -> new Account());
        Object answer = answer(r, p.substring("/booster/".length()), account);
        return answer == null ? null : json(answer, server);
    }

    private Object answer(StubServer.Request r, String p, Account account) {
        Map<String, String> form = r.form();
        String[] part = p.split("/");
        switch (r.method + " " + p) {
            case "POST user/init":
            case "POST user/login":
            case "POST user/logout":
                return ok();
            case "GET user/info": {
                for (JsonElement u : data.getAsJsonArray("users")) {
                    if (u.getAsJsonObject().get("bduss").getAsString().equals(r.query.getOrDefault("bduss", ""))) {
                        return ok(u);
                    }
                }
                return fail(1001, "unknown bduss", "用户未登录");
            }
            case "GET user/goods":
                return ok(list(account.goods));
            case "GET pay/packages":
                return ok(data.get("payPackages"));
            case "GET notices":
                return ok(data.get("notices"));
            case "GET activities":
                return ok(data.get("activities"));
            case "GET coupons":
                return ok(coupons(account, r.query.getOrDefault("status", "valid"), null));
            case "GET coupons/plan":
                return ok(coupons(account, "valid", Integer.valueOf(r.query.getOrDefault("sku", "0"))));
            case "POST coupons/bind": {
                String code = form.getOrDefault("code", "");
                JsonObject coupon = data.getAsJsonObject("couponCodes").getAsJsonObject(code);
                if (coupon == null) return fail(2001, "unknown code", "兑换码无效");
                for (JsonObject b : account.bound) {
                    if (b.get("id").equals(coupon.get("id"))) return fail(2002, "code used", "兑换码已使用");
                }
                JsonObject bound = coupon.deepCopy();
                bound.addProperty("status", "valid");
                account.bound.add(bound);
                return ok(bound);
            }
            case "POST coupons/exchange": {
                JsonObject body = JsonParser.parseString(r.text()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                    JsonElement id = entry.getValue();
                    for (JsonElement c : coupons(account, "valid", null)) {
                        if (c.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                            account.usedCoupons.add(id.getAsInt());
                            return ok();
                        }
                    }
                }
                return fail(2003, "coupon not usable", "优惠券不可用");
            }
            case "POST orders":
                return createOrder(JsonParser.parseString(r.text()).getAsJsonObject(), account);
            case "GET orders/unpaid": {
                JsonArray result = new JsonArray();
                for (JsonObject o : account.orders) {
                    if (o.get("order_status").getAsInt() == 0
                            && o.get("plan_id").getAsString().equals(r.query.getOrDefault("plan_id", ""))) result.add(o);
                }
                return ok(result);
            }
            case "GET orders/unpaid/latest": {
                JsonArray result = new JsonArray();
                for (JsonObject o : account.orders) {
                    if (o.get("order_status").getAsInt() == 0) {
                        result = new JsonArray();
                        result.add(o);
                    }
                }
                return ok(result);
            }
            case "GET client-pops": {
                JsonArray result = new JsonArray();
                for (JsonElement pop : data.getAsJsonArray("clientPops")) {
                    if (!account.readPops.contains(pop.getAsJsonObject().get("id").getAsInt())) result.add(pop);
                }
                return ok(result);
            }
            case "GET messages": {
                JsonArray result = new JsonArray();
                for (JsonElement m : data.getAsJsonArray("messages")) {
                    JsonObject message = m.getAsJsonObject().deepCopy();
                    if (account.readMessages.contains(message.get("id").getAsInt())) message.addProperty("status", 1);
                    result.add(message);
                }
                return ok(result);
            }
            case "PATCH messages":
                data.getAsJsonArray("messages").forEach(m -> account.readMessages.add(m.getAsJsonObject().get("id").getAsInt()));
                return ok();
            case "GET tasks": {
                JsonArray result = new JsonArray();
                for (JsonElement t : data.getAsJsonArray("tasks")) {
                    JsonObject task = t.getAsJsonObject().deepCopy();
                    task.getAsJsonObject("detail").addProperty("finish", account.taskFinish.getOrDefault(task.get("id").getAsInt(), 0));
                    result.add(task);
                }
                return ok(result);
            }
            case "POST tasks/report": {
                int id = JsonParser.parseString(r.text()).getAsJsonObject().get("task").getAsInt();
                for (JsonElement t : data.getAsJsonArray("tasks")) {
                    JsonObject task = t.getAsJsonObject();
                    if (task.get("id").getAsInt() != id) continue;
                    JsonObject detail = task.getAsJsonObject("detail");
                    int finish = account.taskFinish.getOrDefault(id, 0);
                    if (finish >= detail.get("max").getAsInt()) return fail(3001, "task done", "任务已完成");
                    account.taskFinish.put(id, finish + 1);
                    JsonObject award = new JsonObject();
                    award.addProperty("award", detail.getAsJsonObject("award").entrySet().iterator().next().getValue().getAsInt());
                    award.addProperty("unit", str(detail, "award_unit"));
                    return ok(award);
                }
                return fail(3002, "unknown task", "任务不存在");
            }
            case "POST report/active":
            case "POST report/deme":
                reports.computeIfAbsent(part[1], k -> new CopyOnWriteArrayList<>()).add(form);
                return ok();
            case "POST report/acce-app":
            case "POST report/vpn-status":
                reports.computeIfAbsent(part[1], k -> new CopyOnWriteArrayList<>()).add(form);
                return red(0, JsonNull.INSTANCE);
            case "POST id-card/find":
                return red(0, idCards.getOrDefault(idCardKey(form), null));
            case "POST id-card/submit": {
                String idCard = form.getOrDefault("idCard", "");
                String name = form.getOrDefault("idCardName", "");
                if (!idCard.matches("\\d{17}[\\dXx]") || name.isBlank()) return red(1, JsonNull.INSTANCE);
                JsonObject card = new JsonObject();
                card.addProperty("idCard", idCard);
                card.addProperty("idCardName", name);
                idCards.put(idCardKey(form), card);
                return red(0, card);
            }
            case "POST game/node": {
                Set<String> sent = new HashSet<>(Arrays.asList(form.getOrDefault("packageNames", "").split(",")));
                JsonArray result = new JsonArray();
                for (JsonElement g : data.getAsJsonArray("games")) {
                    if (sent.contains(g.getAsJsonObject().get("packageName").getAsString())) result.add(g);
                }
                return red(0, result);
            }
            case "GET config/support":
                return config("support");
            case "GET config/running":
                return config("running");
            case "GET config/apps":
                return config("apps");
            case "GET config/download":
                return config("download");
            case "GET config/location/cn":
                return config("locationCN");
            case "GET config/location/g":
                return config("locationG");
            default:
                break;
        }
        if (r.method.equals("POST") && part.length == 3 && part[0].equals("orders") && part[2].equals("cancel")) {
            for (JsonObject o : account.orders) {
                if (o.get("id").getAsString().equals(part[1]) && o.get("order_status").getAsInt() == 0) o.addProperty("order_status", -1);
            }
            return ok();
        }
        if (r.method.equals("PATCH") && part.length == 2 && part[0].equals("client-pops")) {
            account.readPops.add(Integer.valueOf(part[1]));
            return ok();
        }
        if (r.method.equals("PATCH") && part.length == 2 && part[0].equals("messages")) {
            account.readMessages.add(Integer.valueOf(part[1]));
            return ok();
        }
        return null;
    }

    private Object createOrder(JsonObject request, Account account) {
        JsonObject pkg = payPackage(request.get("plan_id").getAsInt());
        if (pkg == null) return fail(4001, "unknown plan", "套餐不存在");
        int pay = pkg.get("sale_price").getAsInt();
        JsonObject order = new JsonObject();
        int id = orderIds.incrementAndGet();
        order.addProperty("id", String.valueOf(id));
        order.addProperty("order_no", "SI" + now() + id);
        order.addProperty("plan_id", pkg.get("id").getAsInt());
        order.addProperty("title", str(pkg, "name"));
        order.addProperty("unit", str(pkg, "unit"));
        order.addProperty("unit_count", pkg.get("number").getAsInt());
        order.addProperty("original_amount", pkg.get("price").getAsInt());
        order.addProperty("total_amount", pay);
        order.addProperty("pay_amount", pay);
        order.addProperty("paid_amount", 0);
        order.addProperty("order_status", 0);
        order.addProperty("order_create_time", iso(now()));
        order.addProperty("order_expire_time", iso(now() + 900));
        order.addProperty("return_url", request.has("return_url") && !request.get("return_url").isJsonNull() ? request.get("return_url").getAsString() : "");
        order.addProperty("pay_url", "{server}/booster/pay/" + order.get("order_no").getAsString());
        if (request.has("coupon") && !request.get("coupon").isJsonNull()) {
            for (JsonElement c : coupons(account, "valid", pkg.get("id").getAsInt())) {
                if (c.getAsJsonObject().get("id").getAsInt() == request.get("coupon").getAsInt()) order.add("coupon", c);
            }
        }
        account.orders.add(order);
        return ok(order);
    }

    private JsonArray coupons(Account account, String status, Integer sku) {
        List<JsonElement> all = new ArrayList<>();
        data.getAsJsonArray("coupons").forEach(all::add);
        all.addAll(account.bound);
        JsonArray result = new JsonArray();
        for (JsonElement c : all) {
            JsonObject coupon = c.getAsJsonObject();
            String state = account.usedCoupons.contains(coupon.get("id").getAsInt()) ? "invalid" : str(coupon, "status");
            if (!status.equals(state)) continue;
            if (sku != null && !coupon.getAsJsonArray("skus").contains(new JsonPrimitive(sku))) continue;
            result.add(coupon);
        }
        return result;
    }

    private JsonObject payPackage(int id) {
        for (JsonElement p : data.getAsJsonArray("payPackages")) {
            if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        }
        return null;
    }

    private JsonElement config(String name) {
        return data.getAsJsonObject("config").get(name);
    }

    private static String idCardKey(Map<String, String> form) {
        String token = form.getOrDefault("accessToken", "");
        return token.isEmpty() ? "cuid:" + form.getOrDefault("cuid", "") : "token:" + token;
    }

    /** The access key of a correctly signed request, or null. */
    private String signer(StubServer.Request r) throws Exception {
        String ak = r.header("X-Auth-Access-Key");
        String ts = r.header("X-Auth-Timestamp");
        String cuid = r.header("X-Client-Uuid");
        String sign = r.header("X-Auth-Sign");
        if (ak == null || ts == null || cuid == null || sign == null || !secrets.containsKey(ak)) return null;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secrets.get(ak).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String canonical = "X-Auth-Access-Key=" + ak + "&X-Auth-Timestamp=" + ts + "&X-Client-Uuid=" + cuid;
        byte[] expected = Base64.getEncoder().encode(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(expected, sign.getBytes(StandardCharsets.UTF_8)) ? ak : null;
    }

    private StubServer.Response update(StubServer.Request r, String server) {
        JsonObject update = data.getAsJsonObject("update");
        long asked;
        try {
            asked = Long.parseLong(r.query.getOrDefault("versionCode", "0"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        JsonObject answer;
        if (update.get("versionCode").getAsLong() > asked) {
            answer = update.deepCopy();
            answer.addProperty("status", "1");
            answer.addProperty("versionCode", update.get("versionCode").getAsString());
        } else {
            answer = new JsonObject();
            answer.addProperty("status", "0");
        }
        return json(answer, server);
    }

    private StubServer.Response file(String name, String server) throws IOException {
        JsonObject entry = data.getAsJsonObject("files").getAsJsonObject(name);
        if (entry == null) return StubServer.Response.status(404, "no such file: " + name);
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new StubServer.Response(200, type, bytes(name, entry, server), FILE_RATE);
    }

    private byte[] bytes(String name, JsonObject entry, String server) throws IOException {
        if (entry.has("path")) return Files.readAllBytes(DATA.resolveSibling(entry.get("path").getAsString()));
        if (entry.has("text")) return entry.get("text").getAsString().replace("{server}", server).getBytes(StandardCharsets.UTF_8);
        if (entry.has("zip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.setLevel(Deflater.NO_COMPRESSION); // as big as its parts, as packages are
                for (Map.Entry<String, JsonElement> e : entry.getAsJsonObject("zip").entrySet()) {
                    zip.putNextEntry(new ZipEntry(e.getKey()));
                    zip.write(bytes(e.getKey(), e.getValue().getAsJsonObject(), server));
                }
            }
            return out.toByteArray();
        }
        byte[] body = new byte[entry.get("size").getAsInt()];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + name.hashCode());
        return body;
    }

    /** A 48x48 PNG in one colour taken from the name. */
    private static StubServer.Response png(String name) throws IOException {
        int size = 48;
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(name);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private StubServer.Response json(Object answer, String server) {
        return StubServer.Response.json(gson.toJson(answer).replace("{server}", server));
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("server_time", now());
        return o;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    private static JsonObject fail(int code, String message, String messageCn) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("server_time", now());
        JsonObject errors = new JsonObject();
        errors.addProperty("code", code);
        errors.addProperty("message", message);
        errors.addProperty("message_cn", messageCn);
        o.add("errors", errors);
        return o;
    }

    private static JsonObject red(int code, JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("response", response);
        return o;
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** An order time as the app reads it (Utils.getDateTime2): "yyyy-MM-dd'T'HH:mm:ss+08:00". */
    private static String iso(long seconds) {
        return java.time.Instant.ofEpochSecond(seconds).atOffset(java.time.ZoneOffset.ofHours(8))
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
    }
}
