/*
 * Holds the callbacks that AsynHttpHelper and ActionApiResult invoke for one request; only
 * onFailure and onSuccess must be implemented, and the other hooks do nothing unless overridden.
 */
package com.talrivan.action.api;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AsynHttpHandler {
    public void onStart() {

    }

    public void onFinish() {

    }

    /**
     * Gets the server code, -1 for a transport failure, or 500 for an unusable reply.
     */
    public abstract void onFailure(int errorCode);


    public void onCallBackOb(JSONObject jsonObject) {

    }

    public void onCallBackData(Object object) {

    }

    public void onCallBackArray(JSONArray jsonArray) {

    }

    public void onCallBackResultList(HashMap<String, Object> mapResult) {

    }

    public void onCallBack(Object object) {

    }


    public abstract void onSuccess();


    public void onFailureRefresh() {

    }

}
