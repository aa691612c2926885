package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

/**
 * A recruit requirement tag. The server sends tags as plain strings (see RecruitModel.setTagsModel),
 * so a model is usually built with setName; checked marks the tags picked for a new recruitment.
 */
public class RecruitRequirementModel extends BaseModel {
    private String name;
    private boolean checked;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        name = setJO2Prop(jo, name, "name");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
