package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

/**
 * Model with no fields whose JSON parsing does nothing, so every instance is empty.
 */
public class CategoryPageModel extends BaseModel {

    @Override
    public void initWithJsonObject(JSONObject jo) {
    }
}
