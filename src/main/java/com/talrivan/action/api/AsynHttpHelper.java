/*
 * Sends a RequestModel to the service URL with xUtils HttpUtils and reports the outcome through
 * the caller's AsynHttpHandler. All the overloads end in the five-argument get, which either
 * issues a GET to SERVICE_URL plus param or, by default, POSTs the model's JSON body with a token
 * attached. POSTs are deduplicated through the static cmdMap, keyed by the body text, and the key
 * is released when the request succeeds or fails. Replies pass through parseResult, which rejects
 * a reply without a "response" array, or with a single "error" entry, as code 500 before
 * ActionApiResult reads the rest.
 */
package com.talrivan.action.api;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionInitManger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.talrivan.action.utils.ActionConstant;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynHttpHelper {
    private static final String TAG="AsynHttpHelper";
    /**
     * With no callback the reply is still parsed and toasts may still show, but nothing is
     * notified.
     */
    public static void get(RequestModel requestModel){
        AsynHttpHelper.get(requestModel, null);
    }
    /**
     * Defaults to a POST that carries the cached token.
     */
    public static void get(RequestModel requestModel,  AsynHttpHandler callback) {
        AsynHttpHelper.get(requestModel, true, callback,false,null);
    }
    public static void get(RequestModel requestModel, boolean needToken, AsynHttpHandler callback) {
        AsynHttpHelper.get(requestModel, needToken, callback,false,null);
    }
    // Requests currently in flight, keyed by request body, to suppress duplicate POSTs
    private static Map<String,String> cmdMap=new HashMap<String, String>();
    /**
     * When get is true, needToken is ignored, the model is not sent and only its nameList is used
     * to read the reply, and no deduplication applies.
     */
    public static void get(final RequestModel requestModel, boolean needToken, final AsynHttpHandler callback, boolean get,String param) {
        HttpUtils http = new HttpUtils(ActionConstant.TIMEOUT);
        if (get) {
            LogUtils.e(ActionConstant.SERVICE_URL+param);
            http.send(HttpRequest.HttpMethod.GET, ActionConstant.SERVICE_URL +param,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onStart() {
                            if (callback!=null){
                                callback.onStart();
                                }
                            }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            LogUtils.e("AsynHttpHelper"+"result"+ responseInfo.result.toString());
                            parseResult(responseInfo.result.toString(), requestModel,callback);
                        }


                        @Override
                        public void onFailure(HttpException e, String s) {
                            error(e,s,callback);
                        }


                    });

        } else {
            RequestParams params = new RequestParams("UTF-8");
            try {
                // The token is written into the model itself, so it becomes part of both the body
                // and the deduplication key.
                if (!needToken){
                    requestModel.setToken("");
                }else {
                    requestModel.setToken(ActionCache.getInstance().getToken());

                }

                StringEntity stringEntity = new StringEntity(requestModel.toString(), "UTF-8");

                stringEntity.setContentEncoding(new BasicHeader(
                        "Content-Type", "application/json")
                );
                params.setBodyEntity(stringEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            LogUtils.e("AsynHttpHelper:" + requestModel.getNameList());
            // Computed after setToken, so two otherwise equal models with different tokens count
            // as different requests.
            final String key=requestModel.toString();
            // While a POST with this exact body is pending, a second call sends nothing and fires
            // no callback, not even onStart.
            if (cmdMap.get(key)==null){
                cmdMap.put(key,"ok");
                http.send(HttpRequest.HttpMethod.POST, ActionConstant.SERVICE_URL,
                        params,
                        new RequestCallBack<Object>() {
                            @Override
                            public void onStart() {
                                if (callback!=null){
                                    callback.onStart();
                                }
                            }

                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                LogUtils.e(TAG+":" + responseInfo.result.toString());
                                // parseResult runs before the key is released, so a callback that
                                // resends the same body at once is dropped.
                                parseResult(responseInfo.result.toString(), requestModel, callback);
                                delCmdForMap(key);
                            }
                            @Override
                            public void onFailure(HttpException e, String s) {
                                // Released before error so the failure callbacks can retry the
                                // same request.
                                delCmdForMap(key);
                                error(e,s,callback);
                            }
                        }
                );
            }

        }
    }


    private static void delCmdForMap(String key){
        // After put(key, null) the entry still exists with a null value, which get already treats
        // as free; the loop then removes it.
        cmdMap.put(key,null);
        Iterator<Map.Entry<String,String>>iterator= cmdMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getKey().equals(key)){
                iterator.remove();
            }
        }
    }

    /**
     * Without a callback nothing happens, not even the toast; with one, onFinish fires before
     * onFailure(-1).
     */
    private static void error(HttpException e,String s, AsynHttpHandler callback) {
        if (callback!=null){
            e.printStackTrace();
            callback.onFinish();
            callback.onFailure(-1);
            String msg = ActionInitManger.getInstance().errorCodeManager.getMsg(-1);
            BaseApplication.getInstannce().showToast(msg);
            LogUtils.e("AsynHttpHelper"+ "error"+s.toString());

        }
    }

    /**
     * The reply must be an object with a "response" array. A single "error" entry becomes code 500
     * before ActionApiResult sees it. A reply that is not such JSON fails with code 500.
     */
    private static void parseResult(String result, RequestModel requestModel, AsynHttpHandler callback) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("response")) {
                JSONArray jsonArray = jsonObject.getJSONArray("response");

                if (jsonArray.length() == 1) {
                    // getString throws when the single entry has no "if", which falls to the catch
                    // and reports 500 without a toast.
                    if (jsonArray.getJSONObject(0).getString("if").equals("error")) {
                        String msg = ActionInitManger.getInstance().errorCodeManager.getMsg(500);
                        BaseApplication.getInstannce().showToast(msg);
                        LogUtils.e("AsynHttpHelper"+ "error"+result);
                        if (callback!=null) {
                            callback.onFailure(500);
                            callback.onFinish();
                        }
                        return;

                    }
                }

                ActionApiResult apiResult = new ActionApiResult();
                apiResult.initWithJson(jsonArray, requestModel.getNameList(),callback);

            }else{
                ActionInitManger.getInstance().errorCodeManager.getMsg(500);
                // This branch shows a fixed message rather than the looked-up text.
                BaseApplication.getInstannce().showToast("服务器异常，请稍后重试");
                LogUtils.e("AsynHttpHelper"+ "error"+result);
                if (callback!=null) {
                    callback.onFailure(500);
                    callback.onFinish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reply text that is not a JSON object also ends here as 500, with no toast.
            if (callback!=null) {
                callback.onFailure(500);
                callback.onFinish();
            }
        }

    }

}
