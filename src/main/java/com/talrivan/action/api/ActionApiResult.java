/*
 * Interprets the server's "response" array for one request batch and turns it into AsynHttpHandler
 * callbacks. A single entry goes through parseResult, which maps a non-200 code to a toast and a
 * failure callback, saves any token, and hands "data" on as an object or an array. Several entries
 * go through parseList, which collects each entry's "data" under its "if" name when that name is
 * in the request's nameList. The fields code, msg, name and token carry over from one entry to the
 * next, and initWithJson must set callback before either path runs. Code 480 on either path logs
 * the chat session out and restarts AppStartActivity.
 */
package com.talrivan.action.api;

import android.content.Intent;
import android.text.TextUtils;

import com.talrivan.action.activities.AppStartActivity;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.base.BaseModel;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.message.manager.AMChatManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionApiResult {
    private int code;
    private String msg;
    private String token;
    private String name;
    /**
     * Keys are "if" names that also appear in nameList; a later entry with the same name
     * overwrites the earlier value.
     */
    private HashMap<String, Object> mapResult = new HashMap<String, Object>();
    private BaseModel model;
    private AsynHttpHandler callback;

    /**
     * One element goes to parseResult, which reports on its own. Any other length, zero included,
     * reports success with parseList's map, unless parseList has reported a failure.
     */
    public void initWithJson(JSONArray jsonArray, List<String> nameList, AsynHttpHandler callback) {
        this.callback = callback;
        if (jsonArray.length() == 1) {
            try {
                parseResult(jsonArray.getJSONObject(0));
            } catch (JSONException e) {
                // A first element that is not a JSONObject is only logged, so the callback hears
                // nothing at all.
                e.printStackTrace();
            }
        } else {
            if (parseList(jsonArray, nameList) && callback != null) {
                callback.onFinish();
                callback.onSuccess();
                callback.onCallBackResultList(mapResult);
            }
        }

    }

    /**
     * Entries are read in order, and the first code other than 200 stops the loop. Absent fields
     * keep the previous entry's value, so a first entry without "code" gets 0 and fails.
     * Returns false once a failure has been reported.
     */
    private boolean parseList(JSONArray jsonArray, List<String> nameList) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The int overload keeps the previous code when "code" is absent or cannot be read
                // as an int.
                code = setJO2Prop(jsonObject, code, "code");
                if (code != 200) {

                    // The message is looked up per code even when the toast below is skipped.
                    String msg = ActionInitManger.getInstance().errorCodeManager.getMsg(code);
                    String errorTip = jsonObject.optString("if");
                    // optString gives "" when "if" is absent, so only an entry named "openlogin"
                    // with 404 fails without a toast; onFailure still fires.
                    if (errorTip.equals("openlogin") && code == 404) {

                    } else {
                        BaseApplication.getInstannce().showToast(msg);
                    }
                    if (callback != null) {
                        callback.onFailure(code);
                        callback.onFinish();
                    }
                    // 480 runs after the failure callbacks, so onFailure and onFinish have already
                    // returned when the app restarts.
                    if (code == 480) {
                        AMChatManager.getInstance().logout();
                        Intent intent = new Intent(BaseApplication.getInstannce().context, AppStartActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.getInstannce().context.startActivity(intent);
                    }
                    // Entries after the failing one are never read, and nothing collected so far
                    // reaches onCallBackResultList.
                    return false;
                }
                // Absent keys leave the previous entry's value, so name can hold an earlier
                // entry's "if" and file this entry's data under that name.
                msg = setJO2Prop(jsonObject, msg, "msg");
                name = setJO2Prop(jsonObject, name, "if");
                token = setJO2Prop(jsonObject, token, "token");
                // Because token carries over, a token from an earlier entry is saved again for
                // each later entry without one.
                if (!TextUtils.isEmpty(token)) {
                    ActionCache.getInstance().saveToken(token);
                }
                if (jsonObject.has("data")) {
                    // Example: nameList ["a","b"] and an entry with "if" "b" and "data" D gives
                    // mapResult {"b": D}; an entry named "c" adds nothing.
                    for (int j = 0; j < nameList.size(); j++) {
                        if (name.equals(nameList.get(j))) {
                            mapResult.put(name, jsonObject.get("data"));
                        }
                    }

                }
            } catch (JSONException e) {
                // A malformed entry is skipped and the loop goes on, so such entries still end in
                // a success report.
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Single-entry path: on a non-200 code the "if" name picks how the failure is reported,
     * otherwise the fields are read, success is reported and "data" is delivered.
     */
    private void parseResult(JSONObject jsonObject) {
        code = setJO2Prop(jsonObject, code, "code");
        if (code != 200) {
            String msg = ActionInitManger.getInstance().errorCodeManager.getMsg(code);
            try {
                // getString throws when "if" is absent, which lands in the catch and reports
                // failure with no toast.
                if (jsonObject.getString("if").equals("openlogin") && code == 404) {
                    callBackError();
                } else if (jsonObject.getString("if").equals("formcp") && code == 404) {
                    // "formcp" looks up the negated code, -404, so it can show a different message
                    // than a plain 404.
                    msg = ActionInitManger.getInstance().errorCodeManager.getMsg(-code);
                    BaseApplication.getInstannce().showToast(msg);
                    callBackError();
                } else if (jsonObject.getString("if").equals("getuserplay") && code == 404) {
                    // "getuserplay" with 404 calls only onFailureRefresh; neither onFailure nor
                    // onFinish fires.
                    if (callback != null) {
                        callback.onFailureRefresh();
                    }


                } else if (code == 495) {
                    callBackError();
                    if (jsonObject.has("data")) {
                        BaseApplication.getInstannce().showToast(msg);
                        parseData(jsonObject);
                    }
                    // Returning here skips the 480 check below, which cannot match a 495 code
                    // anyway.
                    return;
                } else {
                    BaseApplication.getInstannce().showToast(msg);
                    callBackError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callBackError();
            }
            // Reached after every branch except 495, including the JSONException path.
            if (code == 480) {
                AMChatManager.getInstance().logout();
                Intent intent = new Intent(BaseApplication.getInstannce().context, AppStartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstannce().context.startActivity(intent);
            }

        } else {
            msg = setJO2Prop(jsonObject, msg, "msg");
            name = setJO2Prop(jsonObject, name, "if");
            token = setJO2Prop(jsonObject, token, "token");
            if (!TextUtils.isEmpty(token)) {
                ActionCache.getInstance().saveToken(token);
            }

            // onSuccess and onFinish fire before parseData, so data callbacks arrive after
            // onFinish.
            if (callback != null) {
                callback.onSuccess();
                callback.onFinish();
            }

            if (jsonObject.has("data")) {
                parseData(jsonObject);
            }
        }

    }

    /**
     * Reports the current code field, so it must run after code has been read from the entry.
     */
    private void callBackError() {
        if (callback != null) {
            callback.onFailure(code);
            callback.onFinish();
        }
    }

    /**
     * "data" that is neither an array nor a JSONObject (null, a string, a number) reaches no callback.
     */
    private void parseData(JSONObject jsonObject) {
        try {
            Object obj = jsonObject.get("data");
            if (obj instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) obj;
                if (callback != null) {
                    callback.onCallBackArray(jsonArray);
                }
            } else if (obj instanceof JSONObject) {
                JSONObject jo = (JSONObject) obj;
                if (callback != null) {
                    callback.onCallBackOb(jo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the key's value, or the previous value when the key is absent or unreadable, with
     * null turned into ""; for example a null name and no "if" key gives "".
     */
    protected String setJO2Prop(JSONObject jo, String property, String jsonKey) {
        try {
            if (jo.has(jsonKey)) {
                return jo.getString(jsonKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return property == null ? "" : property;
    }


    /**
     * Unlike the String overload there is no null case, so an absent key on a fresh object yields
     * 0.
     */
    protected int setJO2Prop(JSONObject jo, int property, String jsonKey) {
        try {
            if (jo.has(jsonKey)) {
                return jo.getInt(jsonKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return property;
    }


}
