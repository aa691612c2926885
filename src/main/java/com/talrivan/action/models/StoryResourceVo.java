/*
 * Pairs an action id, read from "actionid", with the StoryBaseModel fragments parsed from the
 * "data" key. StoryResourceModel's lookup by fragment ids stamps this action id onto each
 * fragment, because the fragment's own parse leaves actionId unset.
 */
package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 剧本资源相关的model
 */
public class StoryResourceVo extends BaseModel {

    private int actionId;

    private ArrayList<StoryBaseModel> storyBaseModelList;

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public List<StoryBaseModel> getStoryBaseModelList() {
        return storyBaseModelList;
    }

    public void setStoryBaseModelList(ArrayList<StoryBaseModel> storyBaseModelList) {
        this.storyBaseModelList = storyBaseModelList;
    }

    @Override
    public void initWithJsonObject(JSONObject jo) {
        actionId = setJO2Prop(jo, actionId, "actionid");
        // A new list replaces the old one on each parse.
        storyBaseModelList = new ArrayList<StoryBaseModel>();
        setJO2List(jo, storyBaseModelList, new StoryBaseModel(), "data");
    }
}
