/*
 * Its init override fires two server requests: an app-version call whose result is ignored here,
 * and a time check whose "timestamp" is saved in ActionCache. Separately it serves the category
 * list, reading it from ActionUserInfoDb on first access unless a list was set first.
 */
package com.talrivan.action.manager;

import android.content.Context;

import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.models.CateGoryModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CateGoryManager extends BaseManager {
    List<CateGoryModel> cateGoryModels;

    public CateGoryManager(Context context) {
        super(context);
    }


    @Override
    protected void init() {
        ActionApi.appVersion(new AsynHttpHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int code) {

            }
        });

        ActionApi.timeChecking(new AsynHttpHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onCallBackOb(JSONObject object) {
                try {
                    // A reply without a numeric "timestamp" throws JSONException, which is printed
                    // and leaves the saved server time unchanged.
                    ActionCache.getInstance().saveServerTime(object.getLong("timestamp"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public List<CateGoryModel> getCateGoryModels() {
        // A null from the database leaves the field null, so the next call queries again.
        if (cateGoryModels == null) {
            cateGoryModels = ActionUserInfoDb.getInstance().getCategory();
        }
        return cateGoryModels;
    }

    /**
     * Replaces the in-memory list only; nothing is written to the database.
     */
    public void setCateGoryModels(List<CateGoryModel> cateGoryModels) {
        this.cateGoryModels = cateGoryModels;
    }
}
