/*
 * Builds the JSON body that AsynHttpHelper sends: an object whose "request" key holds an array of
 * per-action requests, plus a "token" key set just before sending. add appends each payload and
 * records its name in nameList in the same order, so ActionApiResult can match reply entries back
 * by name.
 */
package com.talrivan.action.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestModel {
    private JSONObject request = new JSONObject();
    private JSONArray requests = new JSONArray();
    private List<String> nameList = new ArrayList<String>();
    public RequestModel() {
        try {
            // The array is stored by reference, so requests added later appear in the serialized
            // body.
            request.put("request",requests);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

        public void add(ActionRequest actionRequest) {
        nameList.add(actionRequest.getName());
            requests.put(actionRequest.getRequest());
        }

    @Override
    public String toString() {
        // Serializes the current state, and AsynHttpHelper also uses this text as the
        // deduplication key.
        return request.toString();
    }

    public void setToken(String token) {
        try {
            // Each call replaces the previous token, so the last one set before sending wins.
            request.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public List<String> getNameList() {
        return nameList;
    }

    /**
     * Replaces the names without touching the requests, and reply matching then uses this list.
     */
    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }
}
