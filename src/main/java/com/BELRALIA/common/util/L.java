/*
 * Debug logging to Logcat under a fixed tag or a given one; json pretty-prints JSON text before
 * logging it.
 */
package com.BELRALIA.common.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug logging through android.util.Log.
 */
public class L {

    private static final String TAG = "BELRALIA";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null on.
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs str pretty-printed if it is a JSON object or array, otherwise as is.
     */
    public static void json(String str) {
        String out = str;
        if (str != null) {
            // Trimming lets JSON with leading spaces still be recognised; " {\"a\":1}" is logged
            // with four-space indents.
            String s = str.trim();
            try {
                if (s.startsWith("{")) {
                    out = new JSONObject(s).toString(4);
                } else if (s.startsWith("[")) {
                    out = new JSONArray(s).toString(4);
                }
            } catch (JSONException e) {
                // Text that starts like JSON but fails to parse is logged unchanged.
                out = str;
            }
        }
        d(TAG, out);
    }
}
