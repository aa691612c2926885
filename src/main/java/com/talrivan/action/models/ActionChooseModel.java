/*
 * Parses one selectable action: its name, description, icons, id, category index and roles. Each
 * element of the roles array becomes an ActorModel. The checked flag is never read from JSON and
 * changes only through setChecked.
 */
package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionChooseModel extends BaseModel {
    private String desc;
    private String name;
    private String bigIcon;
    private int id;
    private List<ActorModel> actorModels;
    private String bg_icon_small;
    /**
     * In-memory selection state only; parsing leaves it unchanged.
     */
    private boolean checked;
    private int catagoryindex;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        bigIcon = setJO2Prop(jo, bigIcon, "bg_icon");
        desc = setJO2Prop(jo, desc, "desc");
        name = setJO2Prop(jo, name, "name");
        id = setJO2Prop(jo, id, "id");
        // id is assigned twice, and the actionid read comes last, so its setJO2Prop result is the
        // value kept; name and actionname work the same way.
        id = setJO2Prop(jo, id, "actionid");//这个id的key叫actionid
        name = setJO2Prop(jo, name, "actionname");//这个名字的key叫actionname
        catagoryindex =setJO2Prop(jo,catagoryindex,"catagoryindex");
        // The list is rebuilt on every parse, so it is empty rather than null when roles is
        // absent. A bad element stops the loop but keeps the roles already added.
        actorModels = new ArrayList<ActorModel>();
        if (jo.has("roles")) {
            try {
                JSONArray jsonArray = jo.getJSONArray("roles");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ActorModel actorModel = new ActorModel();
                    actorModel.initWithJsonObject(jsonArray.getJSONObject(i));
                    actorModels.add(actorModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every "-jpg75" in bg_icon becomes "-jb"; for example, "a-jpg75" yields "a-jb". bigIcon
        // must be non-null here.
        bg_icon_small = bigIcon.replace("-jpg75", "-jb");
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<ActorModel> getActorModels() {
        return actorModels;
    }

    public void setActorModels(List<ActorModel> actorModels) {
        this.actorModels = actorModels;
    }

    public String getBg_icon_small() {
        return bg_icon_small;
    }

    public void setBg_icon_small(String bg_icon_small) {
        this.bg_icon_small = bg_icon_small;
    }
}
