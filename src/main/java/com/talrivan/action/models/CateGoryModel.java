package com.talrivan.action.models;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;
import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

/**
 * A drama category (tab or grid item). Stored locally keyed by catagoryid, so saving the server
 * list again replaces the rows of the same ids. checked is UI state only and is neither read from
 * JSON nor stored.
 */
public class CateGoryModel extends BaseModel {
    @Id
    @NoAutoIncrement
    private int catagoryid;
    private String name;
    @Transient
    private boolean checked;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        catagoryid = setJO2Prop(jo, catagoryid, "catagoryid");
        name = setJO2Prop(jo, name, "name");
    }

    public int getCatagoryid() {
        return catagoryid;
    }

    public void setCatagoryid(int catagoryid) {
        this.catagoryid = catagoryid;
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
