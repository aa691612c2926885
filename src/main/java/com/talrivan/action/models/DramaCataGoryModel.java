package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A recommended category row of the home page with its dramas. Every field is read from the key of
 * the same name; index orders the rows.
 */
public class DramaCataGoryModel extends BaseModel {
    private int index;
    private int catagoryid;
    private String name;
    private String icon;
    private ArrayList<ActionChooseModel> catagory_dramas;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        index = setJO2Prop(jo, index, "index");
        catagoryid = setJO2Prop(jo, catagoryid, "catagoryid");
        name = setJO2Prop(jo, name, "name");
        icon = setJO2Prop(jo, icon, "icon");
        // Never null afterwards: empty when "catagory_dramas" is absent.
        catagory_dramas = new ArrayList<ActionChooseModel>();
        catagory_dramas = setJO2List(jo, catagory_dramas, new ActionChooseModel(), "catagory_dramas");
    }

    public int getIndex() {
        return index;
    }

    public int getCatagoryid() {
        return catagoryid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<ActionChooseModel> getCatagory_dramas() {
        return catagory_dramas;
    }
}
