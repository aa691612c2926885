/*
 * Fetches the share content and the server's clock each time the manager initialises. init starts
 * two independent asynchronous requests. The first turns the reply's content, icon and title into
 * a ShareInfoModel and passes it to setShareInfo, which keeps it in the public field and writes it
 * to ActionDetailDb. The second stores the reply's timestamp in ActionCache. The two replies can
 * arrive in either order, and onSuccess and onFailure do nothing, so a failed request leaves the
 * earlier values in place.
 */
package com.talrivan.action.manager;

import android.content.Context;

import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.models.ShareInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoManager extends BaseManager {
    public ShareInfoModel shareInfo;

    public ShareInfoManager(Context ctx) {
        super(ctx);
    }

    @Override
    protected void init() {
        ActionApi.normShr(new AsynHttpHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int errCode) {

            }

            @Override
            public void onCallBackOb(JSONObject jo) {
                ShareInfoModel shareInfoModel = new ShareInfoModel();
                // If a key is missing, the model is not stored and the stored copy stays.
                try {
                    shareInfoModel.setContent(jo.getString("content"));
                    shareInfoModel.setIcon(jo.getString("icon"));
                    shareInfoModel.setTitle(jo.getString("title"));
                    // This line is reached only after all three getString calls succeed, so a
                    // partial model is never stored.
                    setShareInfo(shareInfoModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        ActionApi.timeChecking(new AsynHttpHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int errCode) {

            }

            @Override
            public void onCallBackOb(JSONObject jo) {
                try {
                    // getLong throws when timestamp is absent or not numeric, and then nothing is
                    // saved.
                    ActionCache.getInstance().saveServerTime(jo.getLong("timestamp"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public ShareInfoModel getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfoModel shareInfo) {
        this.shareInfo = shareInfo;
        // A null argument clears the field but leaves the copy already in the database untouched.
        if (shareInfo!=null){
            ActionDetailDb.getInstance().saveShareInfo(shareInfo);
        }
    }
}
