package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of {@link ShopServer}: plain public lists that tests may read and change, seeded from
 * /stubserver/shop-data.json. Images are stored as names; the server answers them as
 * url() + "images/NAME.png".
 */
public class ShopData {
    public List<User> users = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<String> regions = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Version> versions = new ArrayList<>();

    /** An account; its addresses and its cart live on it. */
    public static class User {
        public long id;
        public String email = "";
        public String phone = "";
        /** The lower-case hex MD5 of the password (SignatureUtil). */
        public String passwordMd5 = "";
        public String nickName = "";
        public String headPortrait = "";
        public List<Address> addresses = new ArrayList<>();
        public List<CartLine> cart = new ArrayList<>();

        public Address defaultAddress() {
            return addresses.stream().filter(a -> a.isDefault).findFirst().orElse(null);
        }

        public Address address(long id) {
            return addresses.stream().filter(a -> a.id == id).findFirst().orElse(null);
        }

        public CartLine cartLine(long goodsId) {
            return cart.stream().filter(c -> c.goodsId == goodsId).findFirst().orElse(null);
        }
    }

    /** A consignee address; orders keep a copy of the one they go to. */
    public static class Address {
        public long id;
        public String name = "", mobile = "", province = "", region = "", zipCode = "", address = "";
        public boolean isDefault;

        public Address copy() {
            Address a = new Address();
            a.id = id; a.name = name; a.mobile = mobile; a.province = province; a.region = region;
            a.zipCode = zipCode; a.address = address; a.isDefault = isDefault;
            return a;
        }
    }

    public static class CartLine {
        public long goodsId;
        public int number;

        public CartLine() {}

        public CartLine(long goodsId, int number) {
            this.goodsId = goodsId;
            this.number = number;
        }
    }

    public static class Category {
        public long id;
        public String name = "", desc = "", photo = "";
    }

    public static class Product {
        public long id;
        public String name = "";
        public double price, marketPrice;
        public long categoryId;
        /** "hot", "good" or "recent": the home page list it shows in. */
        public String kind = "hot";
        public String sn = "", desc = "", unit = "", photo = "";
        public int stock;
    }

    public static class Banner {
        public String photo = "";
        public long productId;
    }

    /** Statuses: 10 new, 20 on its way, 30 cash on delivery, 80 completed, 90 cancelled. */
    public static class Order {
        public long id;
        public String orderNo = "";
        public long userId;
        public int status;
        public double total;
        public String createdAt = "", finishAt = "";
        public Address consignee = new Address();
        public List<OrderItem> goods = new ArrayList<>();

        public OrderItem item(long goodsId) {
            return goods.stream().filter(g -> g.goodsId == goodsId).findFirst().orElse(null);
        }
    }

    /** A goods line of an order: name and unit price as they were when ordered, and its review. */
    public static class OrderItem {
        public long goodsId;
        public String name = "";
        public double price;
        public int number;
        public boolean reviewed;
        public int score;
        public String review = "";
    }

    /** An app version; url null means the server's own files/app.apk. */
    public static class Version {
        public String version = "";
        public String url;

        public Version() {}

        public Version(String version) {
            this.version = version;
        }
    }

    public static ShopData load() {
        try (InputStream in = ShopData.class.getResourceAsStream("/stubserver/shop-data.json")) {
            if (in == null) throw new IllegalStateException("/stubserver/shop-data.json not on the class path");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(r, ShopData.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Strips spaces and a leading +34. */
    public static String normalizePhone(String phone) {
        String p = phone == null ? "" : phone.replace(" ", "").trim();
        return p.startsWith("+34") ? p.substring(3) : p;
    }

    public User user(long id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    /** The user whose e-mail (ignoring case) or phone (ignoring +34) is account. */
    public User userByAccount(String account) {
        if (account == null || account.isBlank()) return null;
        String a = account.trim();
        for (User u : users) {
            if (a.equalsIgnoreCase(u.email) || (!u.phone.isEmpty() && normalizePhone(a).equals(normalizePhone(u.phone)))) return u;
        }
        return null;
    }

    public Product product(long id) {
        return products.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    public Category category(long id) {
        return categories.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public Order order(long id) {
        return orders.stream().filter(o -> o.id == id).findFirst().orElse(null);
    }

    long nextUserId() {
        return users.stream().mapToLong(u -> u.id).max().orElse(0) + 1;
    }

    long nextOrderId() {
        return orders.stream().mapToLong(o -> o.id).max().orElse(0) + 1;
    }

    long nextAddressId() {
        return users.stream().flatMap(u -> u.addresses.stream()).mapToLong(a -> a.id).max().orElse(0) + 1;
    }
}
