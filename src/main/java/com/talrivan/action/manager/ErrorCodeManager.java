/*
 * Maps server error codes to user-facing messages read from the asset codeMsg.json. init parses
 * its "codeMsgList" array into ErrorCodeModel entries, and getMsg searches them in order, falling
 * back to a generic server-error message when a code is not found.
 */
package com.talrivan.action.manager;

import android.content.Context;

import com.talrivan.action.models.ErrorCodeModel;
import com.talrivan.action.utils.InputStreamUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:错误码引擎
 */

public class ErrorCodeManager extends BaseManager {
    private ArrayList<ErrorCodeModel> errorCodeModels;

    public ErrorCodeManager(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Parsing runs only while the list is still null, so a second init keeps the loaded
        // entries. The list is created before parsing, so a failed or partial read keeps whatever
        // entries were added and getMsg still works.
        if (errorCodeModels == null) {
            errorCodeModels = new ArrayList<>();
            try {
                InputStream inputStream = context.getAssets().open("codeMsg.json");
                JSONObject joRoot = new JSONObject((InputStreamUtil.InputStreamTOString(inputStream, "UTF-8")));
                JSONArray jsonArray = null;
                if (joRoot.has("codeMsgList")) {
                    jsonArray = joRoot.getJSONArray("codeMsgList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ErrorCodeModel errorCodeModel = new ErrorCodeModel();
                        errorCodeModel.initWithJsonObject(jsonArray.getJSONObject(i));
                        errorCodeModels.add(errorCodeModel);
                    }
                }
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getMsg(int code) {
        // Returned for unknown codes or when the file could not be parsed; the text reads "server
        // error, please try again later".
        String msg = "服务器异常，请稍后重试";
        // Linear search in file order, so with duplicate codes the first entry wins.
        for (ErrorCodeModel errorCodeModel : errorCodeModels) {
            if (errorCodeModel.getCode() == code) {
                msg = errorCodeModel.getErrorMsg();
                break;
            }
        }
        return msg;
    }
}
