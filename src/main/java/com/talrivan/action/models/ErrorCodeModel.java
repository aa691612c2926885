package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

/**
 * One entry of assets/codeMsg.json: a server error code and the message shown for it, read from
 * the keys "code" and "errorMsg".
 */
public class ErrorCodeModel extends BaseModel {
    private int code;
    private String errorMsg;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        code = setJO2Prop(jo, code, "code");
        errorMsg = setJO2Prop(jo, errorMsg, "errorMsg");
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
