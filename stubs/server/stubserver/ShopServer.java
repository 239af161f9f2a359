/*
 * The stand-in for the shop's backend server, which cannot be had, written from the shared API
 * contract (API.md). Java 17, com.sun.net.httpserver + Gson, in memory, seeded from shop-data.json beside it
 * (see ShopData). Every answer is computed from its state and the request: no canned replies.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ShopData.Address;
import stubserver.ShopData.CartLine;
import stubserver.ShopData.Order;
import stubserver.ShopData.OrderItem;
import stubserver.ShopData.Product;
import stubserver.ShopData.User;

public class ShopServer {
    public static final String TOKEN_HEADER = "X-LXAPI-Authorization";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    /** The whole state; the fields below are the same lists, for short access from tests. */
    public final ShopData data;
    public final List<User> users;
    public final List<ShopData.Category> categories;
    public final List<Product> products;
    public final List<ShopData.Banner> banners;
    public final List<String> regions;
    public final List<Order> orders;
    public final List<ShopData.Version> versions;
    /** Session tokens → user id. Every sign-in adds one; old ones stay valid. */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** Verification codes by phone (without +34), as AUTH_CODE_2 "sent" them. */
    public final Map<String, String> authCodes = new ConcurrentHashMap<>();

    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] png = makePng();
    private final byte[] apk = makeApk();
    private HttpServer http;
    private ExecutorService pool;

    public ShopServer() {
        this(ShopData.load());
    }

    public ShopServer(ShopData data) {
        this.data = data;
        users = data.users; categories = data.categories; products = data.products; banners = data.banners;
        regions = data.regions; orders = data.orders; versions = data.versions;
        routes.put("version", this::version);
        routes.put("user/signin", this::signIn);
        routes.put("user/register", this::register);
        routes.put("user/authcode", this::authCodeRequest);
        routes.put("user/findpwd", this::findPwd);
        routes.put("user/modifypwd", this::modifyPwd);
        routes.put("category/list", this::categoryList);
        routes.put("banner/list", this::bannerList);
        routes.put("product/main", this::mainPage);
        routes.put("product/list", this::productList);
        routes.put("product/detail", this::productDetail);
        routes.put("cart/list", this::cartList);
        routes.put("cart/add", this::cartAdd);
        routes.put("order/settle", this::settle);
        routes.put("order/pay", this::pay);
        routes.put("order/list", this::orderList);
        routes.put("order/detail", this::orderDetail);
        routes.put("order/cancel", this::cancel);
        routes.put("order/review", this::review);
        routes.put("address/list", this::addressList);
        routes.put("address/add", this::addressAdd);
        routes.put("address/update", this::addressUpdate);
        routes.put("address/default", this::addressDefault);
        routes.put("region/list", this::regionList);
    }

    // ---------------------------------------------------------------- running

    /** Starts a freshly seeded server on 127.0.0.1:port (0 = a free port). */
    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Shop stand-in server at " + s.url());
    }

    // ---------------------------------------------------------------- for tests

    /** The last verification code made for phone (with or without +34), or null. */
    public String authCode(String phone) {
        return authCodes.get(ShopData.normalizePhone(phone));
    }

    /** Plays the payment provider's notification: a status-10 order becomes 20. */
    public synchronized boolean markPaid(long orderId) {
        Order o = data.order(orderId);
        if (o == null || o.status != 10) return false;
        o.status = 20;
        return true;
    }

    /** A new session token for the user, as a sign-in makes. */
    public synchronized String newToken(User u) {
        String t = randomString(32);
        tokens.put(t, u.id);
        return t;
    }

    /** SignatureUtil: the lower-case hex MD5 of the values joined with no separator. */
    public static String md5(String... values) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.join("", values).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A request: its params (query, form or the JSON body's plain values), JSON body and header token. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        String headerToken;
    }

    /** A refusal: answered as {error_code: code, error_desc: message}. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.equals("files/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png);
            } else if (!routes.containsKey(path)) {
                sendJson(ex, 404, fail(1, "unknown path: " + path));
            } else {
                Req r = parse(ex);
                Object answer;
                synchronized (this) {
                    try {
                        answer = routes.get(path).apply(r);
                    } catch (Fail f) {
                        answer = fail(f.code, f.getMessage());
                    }
                }
                sendJson(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, fail(1, "server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.headerToken = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            r.json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            decodeForm(body, r.params);
        }
        return r;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object answer) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- request helpers

    /** The raw value of a param, "" when absent. */
    private static String p(Req r, String key) {
        return r.params.getOrDefault(key, "");
    }

    /** The first of the keys that is sent. */
    private static String first(Req r, String... keys) {
        for (String k : keys) if (!p(r, k).isEmpty()) return p(r, k);
        return "";
    }

    private static String need(Req r, String key) {
        String v = p(r, key).trim();
        if (v.isEmpty()) throw new Fail(1, "missing " + key);
        return v;
    }

    private static long num(Req r, String key) {
        return parseLong(need(r, key), key);
    }

    private static long parseLong(String v, String what) {
        try {
            return (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "bad " + what + ": " + v);
        }
    }

    private static int optInt(Req r, String key, int dflt) {
        return p(r, key).isBlank() ? dflt : (int) parseLong(p(r, key), key);
    }

    /** Where a signature is sent, it must be the MD5 of these values. */
    private static void checkSignature(Req r, String... values) {
        String sig = r.params.get("signature");
        if (sig != null && !sig.equalsIgnoreCase(md5(values))) throw new Fail(1, "signature mismatch");
    }

    /** The user of the token in the header or the token param; none → 99. */
    private User user(Req r) {
        for (String t : new String[]{r.headerToken, r.params.get("token"), r.params.get("Token")}) {
            Long id = t == null ? null : tokens.get(t);
            User u = id == null ? null : data.user(id);
            if (u != null) return u;
        }
        throw new Fail(99, "login invalid, please sign in");
    }

    private Order ownOrder(Req r, User u) {
        Order o = data.order(num(r, "order"));
        if (o == null || o.userId != u.id) throw new Fail(1, "no such order");
        return o;
    }

    private Address ownAddress(Req r, User u) {
        Address a = u.address(num(r, "consignee"));
        if (a == null) throw new Fail(1, "no such address");
        return a;
    }

    // ---------------------------------------------------------------- answer helpers

    /** A success answer with these more keys and values. */
    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("error_code", 0, "error_desc", "");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(int code, String desc) {
        return map("error_code", code, "error_desc", desc);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String image(String name) {
        return url() + "images/" + (name.endsWith(".png") ? name : name + ".png");
    }

    private Map<String, Object> photo(String name) {
        return map("url", image(name), "thumb", image(name));
    }

    private Map<String, Object> goods(Product p) {
        return map("id", p.id, "name", p.name, "price", money(p.price), "default_photo", photo(p.photo));
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private String randomString(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }

    // ---------------------------------------------------------------- version and users

    private Object version(Req r) {
        List<Object> d = new ArrayList<>();
        for (ShopData.Version v : versions) d.add(map("version", v.version, "url", v.url != null ? v.url : url() + "files/app.apk"));
        return map("m", "success", "d", d);
    }

    private Object signIn(Req r) {
        String account = first(r, "email", "username"), pwd = first(r, "passwd", "password");
        try {
            checkSignature(r, account, pwd);
        } catch (Fail f) {
            return map("error_code", 1, "error_desc", f.getMessage(), "token", "", "user", map());
        }
        User u = data.userByAccount(account);
        if (u == null || !u.passwordMd5.equalsIgnoreCase(md5(pwd))) {
            return map("error_code", 1, "error_desc", "wrong account or password", "token", "", "user", map());
        }
        return ok("token", newToken(u), "user", map("id", String.valueOf(u.id), "phoneNumber", u.phone,
                "nickName", u.nickName, "headPortrait", u.headPortrait.isEmpty() ? "" : image(u.headPortrait)));
    }

    private Object register(Req r) {
        String account = first(r, "email", "username").trim(), pwd = first(r, "passwd", "password");
        checkSignature(r, first(r, "email", "username"), pwd);
        if (account.isEmpty() || pwd.isEmpty()) throw new Fail(1, "account and password are required");
        if (data.userByAccount(account) != null) throw new Fail(1, "this account is already registered");
        User u = new User();
        u.id = data.nextUserId();
        if (account.contains("@")) {
            u.email = account;
            u.nickName = account.substring(0, account.indexOf('@'));
        } else {
            u.phone = ShopData.normalizePhone(account);
            u.nickName = u.phone;
        }
        u.passwordMd5 = md5(pwd);
        users.add(u);
        return ok("token", newToken(u), "nickName", u.nickName);
    }

    private Object authCodeRequest(Req r) {
        String phone = need(r, "phonenumber");
        checkSignature(r, p(r, "phonenumber"));
        User u = data.userByAccount(phone);
        if (u == null || u.phone.isEmpty()) throw new Fail(1, "no account has this phone number");
        String code = String.valueOf(100000 + random.nextInt(900000));
        authCodes.put(ShopData.normalizePhone(u.phone), code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok();
    }

    private Object findPwd(Req r) {
        String phone = ShopData.normalizePhone(need(r, "phonenumber"));
        checkSignature(r, p(r, "phonenumber"));
        String code = authCodes.get(phone);
        User u = data.userByAccount(phone);
        if (u == null || code == null || !code.equals(p(r, "authcode").trim())) throw new Fail(1, "wrong verification code");
        authCodes.remove(phone);
        String pwd = randomString(8);
        u.passwordMd5 = md5(pwd);
        return ok("alibaba", randomString(4) + pwd);
    }

    private Object modifyPwd(Req r) {
        User u = user(r);
        checkSignature(r, p(r, "pwd1"), p(r, "pwd2"));
        if (!u.passwordMd5.equalsIgnoreCase(p(r, "pwd1"))) throw new Fail(1, "original password is wrong");
        u.passwordMd5 = need(r, "pwd2").toLowerCase(Locale.ROOT);
        return ok();
    }

    // ---------------------------------------------------------------- catalogue

    private Object categoryList(Req r) {
        List<Object> list = new ArrayList<>();
        categories.forEach(c -> list.add(map("id", c.id, "name", c.name, "desc", c.desc, "photo", image(c.photo))));
        return ok("categories", list);
    }

    private Object bannerList(Req r) {
        List<Object> list = new ArrayList<>();
        for (ShopData.Banner b : banners) list.add(map("photo", image(b.photo), "sort", b.productId));
        return ok("banners", list);
    }

    private Object mainPage(Req r) {
        int start = Math.max(1, optInt(r, "start", 1)), rows = Math.max(0, optInt(r, "rownum", Integer.MAX_VALUE));
        Map<String, List<Object>> kinds = new LinkedHashMap<>();
        for (String k : List.of("hot", "good", "recent")) kinds.put(k, new ArrayList<>());
        products.stream().sorted(Comparator.comparingLong(p -> p.id)).skip(start - 1).limit(rows)
                .forEach(p -> kinds.getOrDefault(p.kind, kinds.get("hot")).add(goods(p)));
        return ok("hot_products", kinds.get("hot"), "good_products", kinds.get("good"),
                "recently_products", kinds.get("recent"));
    }

    private Object productList(Req r) {
        List<Object> list = new ArrayList<>();
        String title;
        if (!p(r, "category").isBlank()) {
            ShopData.Category c = data.category(num(r, "category"));
            if (c == null) throw new Fail(1, "no such category");
            title = c.name;
            products.stream().filter(p -> p.categoryId == c.id).forEach(p -> list.add(goods(p)));
        } else {
            title = p(r, "keyword").trim();
            String k = title.toLowerCase(Locale.ROOT);
            products.stream().filter(p -> p.name.toLowerCase(Locale.ROOT).contains(k)).forEach(p -> list.add(goods(p)));
        }
        return ok("total", list.size(), "category", title, "products", list);
    }

    private Object productDetail(Req r) {
        Product p = data.product(num(r, "id"));
        if (p == null) throw new Fail(1, "no such product");
        return ok("product", goods(p));
    }

    // ---------------------------------------------------------------- cart and orders

    private Object cartList(Req r) {
        User u = user(r);
        List<Object> items = new ArrayList<>();
        for (CartLine c : u.cart) {
            Product p = data.product(c.goodsId);
            if (p == null) continue;
            items.add(map("goods_id", p.id, "name", p.name, "price", money(p.price), "goods_number", c.number,
                    "product", map("sn", p.sn, "desc", p.desc, "stock", p.stock, "market_price", p.marketPrice,
                            "unit", p.unit, "default_photo", photo(p.photo))));
        }
        return ok("item_count", String.valueOf(items.size()), "items", items, "goods_groups", new ArrayList<>());
    }

    private Object cartAdd(Req r) {
        User u = user(r);
        checkSignature(r, p(r, "goods_id"), p(r, "goods_number"));
        Product p = data.product(num(r, "goods_id"));
        if (p == null) throw new Fail(1, "no such product");
        long n = num(r, "goods_number");
        CartLine line = u.cartLine(p.id);
        if (line == null) u.cart.add(new CartLine(p.id, (int) n));
        else line.number += (int) n;
        return ok();
    }

    private Object settle(Req r) {
        User u = user(r);
        String token = r.params.containsKey("token") ? p(r, "token") : r.headerToken;
        checkSignature(r, token == null ? "" : token);
        JsonElement itemsJson = r.json.get("items");
        Map<Long, Integer> wanted = new LinkedHashMap<>();
        if (itemsJson != null && itemsJson.isJsonArray()) {
            for (JsonElement e : (JsonArray) itemsJson) {
                JsonObject it = e.getAsJsonObject();
                long id = parseLong(it.get("goods_id").getAsString(), "goods_id");
                if (data.product(id) == null) throw new Fail(1, "no such product: " + id);
                wanted.merge(id, (int) parseLong(it.get("goods_number").getAsString(), "goods_number"), Integer::sum);
            }
        }
        if (wanted.isEmpty()) throw new Fail(1, "no goods to settle");
        Address to = u.defaultAddress();
        if (to == null) throw new Fail(1, "please set a default address");
        Order o = new Order();
        o.id = data.nextOrderId();
        LocalDateTime now = LocalDateTime.now();
        o.orderNo = "SO" + now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", o.id);
        o.userId = u.id;
        o.status = 10;
        o.createdAt = now.format(TIME);
        o.consignee = to.copy();
        double total = 0;
        for (Map.Entry<Long, Integer> w : wanted.entrySet()) {
            Product p = data.product(w.getKey());
            OrderItem item = new OrderItem();
            item.goodsId = p.id; item.name = p.name; item.price = p.price; item.number = w.getValue();
            o.goods.add(item);
            total += p.price * item.number;
        }
        o.total = round2(total);
        orders.add(o);
        u.cart.removeIf(c -> wanted.containsKey(c.goodsId));
        return ok("new_orderno", o.orderNo, "new_orderid", o.id);
    }

    private Object pay(Req r) {
        Order o = ownOrder(r, user(r));
        if (o.status != 10) throw new Fail(1, "this order can't be paid");
        String total = money(o.total), sign = md5(o.orderNo, total);
        return ok("signversion", "1.0", "param", "", "signature", sign,
                "sign2", "out_trade_no=" + o.orderNo + "&total_amount=" + total + "&sign=" + sign);
    }

    private Object orderList(Req r) {
        User u = user(r);
        String status = !p(r, "order_status").isBlank() ? p(r, "order_status") : p(r, "status");
        Integer wanted = status.isBlank() ? null : (int) parseLong(status, "status");
        int page = Math.max(1, optInt(r, "page", 1)), perPage = Math.max(1, optInt(r, "per_page", 10));
        List<Order> mine = orders.stream().filter(o -> o.userId == u.id && (wanted == null || o.status == wanted))
                .sorted(Comparator.comparing((Order o) -> o.createdAt).thenComparingLong(o -> o.id).reversed()).toList();
        List<Object> list = new ArrayList<>();
        mine.stream().skip((long) (page - 1) * perPage).limit(perPage).forEach(o ->
                list.add(map("id", o.id, "order_no", o.orderNo, "status", o.status, "total", o.total, "created_at", o.createdAt)));
        int more = (long) page * perPage < mine.size() ? 1 : 0;
        return ok("orders", list, "paged", map("total", mine.size(), "page", page, "size", perPage, "more", more));
    }

    private Object orderDetail(Req r) {
        Order o = ownOrder(r, user(r));
        Address a = o.consignee;
        List<Object> goods = new ArrayList<>();
        for (OrderItem g : o.goods) {
            Product p = data.product(g.goodsId);
            String photoName = p == null ? "goods-" + g.goodsId : p.photo;
            double amount = round2(g.price * g.number);
            goods.add(map("id", g.goodsId, "name", g.name, "review", g.review, "is_reviewed", g.reviewed,
                    "total_amount", g.number, "product_price", amount, "total_price", amount, "score", g.score, "attr", "",
                    "product", map("id", g.goodsId, "name", g.name, "price", money(g.price), "photos", List.of(photo(photoName)))));
        }
        Map<String, Object> order = map("order_no", o.orderNo, "address", a.address + ", " + a.region + ", " + a.province,
                "tax", 0.0, "created_at", o.createdAt, "total", o.total, "finish_at", o.finishAt == null ? "" : o.finishAt,
                "status", o.status, "goods", goods,
                "consignee", map("name", a.name, "mobile", a.mobile, "province", a.province, "region", a.region,
                        "address", a.address, "zip_code", a.zipCode),
                "shipping", map("id", 1, "name", "Standard delivery", "code", "standard", "desc", "Delivered in 2-3 working days",
                        "price", 0.0, "insure", "0"));
        return ok("order", order);
    }

    private Object cancel(Req r) {
        User u = user(r);
        checkSignature(r, p(r, "order"));
        Order o = ownOrder(r, u);
        if (o.status != 10) throw new Fail(1, "order can't be cancelled");
        o.status = 90;
        return ok();
    }

    private Object review(Req r) {
        User u = user(r);
        checkSignature(r, p(r, "order"), p(r, "item_id"), p(r, "is_anonymous"));
        Order o = ownOrder(r, u);
        if (o.status != 80) throw new Fail(1, "only completed orders can be reviewed");
        OrderItem g = o.item(num(r, "item_id"));
        if (g == null) throw new Fail(1, "this order has no such goods");
        g.score = (int) num(r, "is_anonymous");
        g.review = p(r, "review").trim();
        g.reviewed = true;
        return ok();
    }

    // ---------------------------------------------------------------- addresses and regions

    private Object addressList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Address a : user(r).addresses) {
            list.add(map("id", a.id, "name", a.name, "mobile", a.mobile, "province", a.province, "region", a.region,
                    "zip_code", a.zipCode, "address", a.address, "tel", a.zipCode, "is_default", a.isDefault));
        }
        return ok("consignees", list);
    }

    private Object addressAdd(Req r) {
        User u = user(r);
        checkSignature(r, p(r, "mobile"));
        Address a = new Address();
        a.id = data.nextAddressId();
        a.name = need(r, "name");
        a.mobile = need(r, "mobile");
        a.address = need(r, "address");
        a.province = p(r, "province").trim();
        a.region = p(r, "region").trim();
        a.zipCode = p(r, "zip_code").trim();
        u.addresses.add(a);
        if (p(r, "is_default").trim().equals("1") || u.addresses.size() == 1) makeDefault(u, a);
        return ok();
    }

    private Object addressUpdate(Req r) {
        User u = user(r);
        checkSignature(r, p(r, "consignee"), p(r, "mobile"));
        Address a = ownAddress(r, u);
        a.name = need(r, "name");
        a.mobile = need(r, "mobile");
        a.address = need(r, "address");
        if (r.params.containsKey("province")) a.province = p(r, "province").trim();
        if (r.params.containsKey("region")) a.region = p(r, "region").trim();
        if (r.params.containsKey("zip_code")) a.zipCode = p(r, "zip_code").trim();
        String dflt = p(r, "is_default").trim();
        if (dflt.equals("1")) makeDefault(u, a);
        else if (dflt.equals("0")) a.isDefault = false;
        return ok();
    }

    private Object addressDefault(Req r) {
        User u = user(r);
        makeDefault(u, ownAddress(r, u));
        return ok();
    }

    private static void makeDefault(User u, Address a) {
        for (Address x : u.addresses) x.isDefault = x == a;
    }

    private Object regionList(Req r) {
        List<Object> list = new ArrayList<>();
        for (String name : regions) list.add(map("name", name));
        return ok("regions", list);
    }

    // ---------------------------------------------------------------- served files

    /** One plain orange 64x64 PNG, served for every images/NAME.png. */
    private static byte[] makePng() {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE6, 0x7E, 0x22));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A small zip (an APK is one) of a few KB, standing in for the app's newest version. */
    private static byte[] makeApk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.BELRALIA.product\"/>\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[4096];
            for (int i = 0; i < filler.length; i++) filler[i] = (byte) (i * 31);
            zip.write(filler);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
