package com.talrivan.action.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One named API call with its parameters. RequestModel puts getRequest() into its "request"
 * array as {"if":"<name>","ver":<version>,"params":{...}}; "ver" only when a version was given.
 */
public class ActionRequest {

    private String name;
    private Integer version;
    private JSONObject params = new JSONObject();

    public ActionRequest(String name) {
        this.name = name;
    }

    public ActionRequest(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /**
     * @param value String, int, long or JSONArray
     */
    public void addParams(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public JSONObject getRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("if", name);
            if (version != null) {
                request.put("ver", version);
            }
            request.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
