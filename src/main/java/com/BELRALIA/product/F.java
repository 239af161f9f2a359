/*
 * Static, process-wide state backed by one private SharedPreferences file. init reads the server
 * URL, screen width and version code, then restores the user, the request headers and the guest
 * cart from JSON. login, logout, putHeader and saveCartLocal each write their part back as JSON
 * through Gson. init must run before any other call, because only init sets the preferences and
 * the context.
 */
package com.BELRALIA.product;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.BELRALIA.product.constants.Key;
import com.BELRALIA.product.model.Cart;
import com.BELRALIA.product.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's global state: the user, the request headers, the guest cart and the saved settings.
 */
public class F {
    private static final Gson GSON = new Gson();
    private static Context sContext;
    private static SharedPreferences sPreferences;
    /**
     * The map is final and filled in place, so the map returned by getHeaders stays the live one
     * after init and logout.
     */
    private static final Map<String, String> sHeaders = new HashMap<>();

    /** The server address, from the server_url setting. */
    public static String serverUrl = "";
    public static User mUser = new User();
    /** The guest's cart, kept across starts. */
    public static ArrayList<Cart> cartList = new ArrayList<>();
    public static int toDeliveryCnt;
    public static int mDisplayWidth;
    public static int VERSION_CODE;
    /** Set when a guest's buy or settle opens the login; the login that follows reads it once. */
    public static boolean guestLoginOrder;

    /** Loads the saved state; the Application calls it first. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sPreferences = sContext.getSharedPreferences("F", Context.MODE_PRIVATE);
        serverUrl = sContext.getString(R.string.server_url);
        mDisplayWidth = sContext.getResources().getDisplayMetrics().widthPixels;
        try {
            // getLongVersionCode is narrowed to int; a failed lookup leaves 0.
            VERSION_CODE = (int) sContext.getPackageManager()
                    .getPackageInfo(sContext.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            VERSION_CODE = 0;
        }
        String user = getString(Key.USER, "");
        // With nothing saved, mUser starts as a fresh User instead of being parsed.
        mUser = TextUtils.isEmpty(user) ? new User() : fromJson(user, User.class);
        String headers = getString(Key.HEADERS, "");
        sHeaders.clear();
        if (!TextUtils.isEmpty(headers)) {
            sHeaders.putAll(F.<Map<String, String>>fromJson(headers, new TypeToken<Map<String, String>>() {
            }.getType()));
        }
        String cart = getString(Key.CART_LIST, "");
        // cartList is replaced rather than refilled, so read it through F.cartList instead of
        // holding an older reference.
        cartList = TextUtils.isEmpty(cart) ? new ArrayList<>()
                : F.<ArrayList<Cart>>fromJson(cart, new TypeToken<ArrayList<Cart>>() {
        }.getType());
    }

    public static boolean isLogin() {
        return mUser.isLogin();
    }

    public static void login(Context context, User user) {
        // The passed user is marked logged in before mUser.update takes it, and the merged mUser
        // is then saved.
        user.setLogin(true);
        mUser.update(user);
        putString(Key.USER, toJson(mUser));
    }

    public static void logout(Context context) {
        // mUser is updated in place from a blank User rather than replaced, and the header map is
        // saved empty.
        mUser.update(new User());
        putString(Key.USER, toJson(mUser));
        sHeaders.clear();
        putString(Key.HEADERS, toJson(sHeaders));
        guestLoginOrder = false;
    }

    public static boolean isGuestLoginOrder() {
        // Read-and-clear: after a guest's buy sets the flag, the first call returns true and every
        // later call returns false until the flag is set again.
        boolean guest = guestLoginOrder;
        guestLoginOrder = false;
        return guest;
    }

    public static void putHeader(String key, String value) {
        sHeaders.put(key, value);
        // The whole map is rewritten on each change.
        putString(Key.HEADERS, toJson(sHeaders));
    }

    public static Map<String, String> getHeaders() {
        // Callers get the live map; changes made through it are saved only by the next putHeader
        // or logout.
        return sHeaders;
    }

    public static void saveCartLocal() {
        // Call after each change to cartList; nothing else in F writes it.
        putString(Key.CART_LIST, toJson(cartList));
    }

    /** Where downloaded APKs go. */
    public static String getDownloadFolder() {
        return sContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        sPreferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }
}
