package com.BELRALIA.product.model;

import com.BELRALIA.product.F;
import com.BELRALIA.product.constants.API;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: its API entry, whether a loading dialog shows, and its parameters.
 */
public class MParam {
    private final API api;
    private final boolean loadHint;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public MParam(API api, boolean loadHint) {
        this.api = api;
        this.loadHint = loadHint;
    }

    public API getApi() {
        return api;
    }

    public boolean getLoadHint() {
        return loadHint;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    /** The parameters as strings, for a query or a form. */
    public Map<String, String> getParams() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            map.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return map;
    }

    /** The parameters with their own types, for a JSON body. */
    public Map<String, Object> getParamsMap() {
        return params;
    }

    public String getRequestUrl() {
        return F.serverUrl + api.getPath();
    }
}
