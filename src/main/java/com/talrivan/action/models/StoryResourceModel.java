/*
 * Holds a resource version and a list of StoryResourceVo entries, each tying an action id to its
 * script fragments, and answers lookups over that list. initWithJsonObject must run before any
 * lookup, since the lookups iterate storyResourceObjectList directly. The lookups by action id
 * return either a filtered copy or the entry's own list. The lookup by fragment ids also stamps
 * each entry's action id onto its fragments.
 */
package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 剧本资源相关的model
 */
public class StoryResourceModel extends BaseModel {

    /**
     * 版本号
     */
    private int version;
    
    private ArrayList<StoryResourceVo> storyResourceObjectList;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        version = setJO2Prop(jo, version, "res_ver");

        storyResourceObjectList = new ArrayList<StoryResourceVo>();
        storyResourceObjectList = setJO2List(jo, storyResourceObjectList, new StoryResourceVo(), "resource");
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<StoryResourceVo> getStoryResourceObjectList() {
        return storyResourceObjectList;
    }

    public void setStoryResourceObjectList(ArrayList<StoryResourceVo> storyResourceObjectList) {
        this.storyResourceObjectList = storyResourceObjectList;
    }

    /**
     * Takes the first entry whose action id matches and keeps its fragments whose two roles match
     * the pair in either order. Example: with role1Id 3 and role2Id 5, fragments with roles (3,5)
     * and (5,3) are kept and (3,3) is not. Later entries with the same action id are never
     * examined. Returns an empty list when no entry matches.
     */
    public List<StoryBaseModel> getStoryResourceListByActionIdAndRoleId(int actionId, int role1Id, int role2Id) {
        List<StoryBaseModel> retList = null;
        for (int i = 0; i < storyResourceObjectList.size(); i++) {
            StoryResourceVo storyResourceVo = storyResourceObjectList.get(i);
            if (storyResourceVo.getActionId() == actionId) {
                retList = new ArrayList<StoryBaseModel>();
                List<StoryBaseModel> storyBaseModels = storyResourceVo.getStoryBaseModelList();
                for (int j = 0; j < storyBaseModels.size(); j++) {
                    StoryBaseModel storyBaseModel = storyBaseModels.get(j);
                    if ((storyBaseModel.getRole1() == role1Id && storyBaseModel.getRole2() == role2Id) || (storyBaseModel.getRole2() == role1Id && storyBaseModel.getRole1() == role2Id)) {
                        retList.add(storyBaseModel);
                    }
                }
                return retList;
            }
        }
        return new ArrayList<StoryBaseModel>();
    }

    public List<StoryBaseModel> getStoryResourceListByActionId(int actionId) {
        for (int i = 0; i < storyResourceObjectList.size(); i++) {
            StoryResourceVo storyResourceVo = storyResourceObjectList.get(i);
            if (storyResourceVo.getActionId() == actionId) {
                // Returns the entry's own list, not a copy, so a caller's changes reach this
                // model.
                return storyResourceVo.getStoryBaseModelList();
            }
        }
        return new ArrayList<StoryBaseModel>();
    }

    /**
     * For each requested id in turn, scans every fragment of every entry. The result follows the
     * order of actionPlayIds, a fragment is added once per occurrence of its id in the array, and
     * unmatched ids add nothing. Each scan calls addActionId, which changes the stored fragments
     * themselves.
     */
    public List<StoryBaseModel> getStoryResourceListByActionPlayIds(int[] actionPlayIds) {
        List<StoryBaseModel> retList = new ArrayList<StoryBaseModel>();

        for (int k = 0; k < actionPlayIds.length; k++) {

            for (int i = 0; i < storyResourceObjectList.size(); i++) {
                StoryResourceVo storyResourceVo = storyResourceObjectList.get(i);
                // 对此modellist中的每个item增加actionId
                List<StoryBaseModel> storyBaseModels = addActionId(storyResourceVo.getStoryBaseModelList(), storyResourceVo.getActionId());

                for (int j = 0; j < storyBaseModels.size(); j++) {
                    StoryBaseModel storyBaseModel = storyBaseModels.get(j);
                    if (storyBaseModel.getActionplayid() == actionPlayIds[k]) {
                        retList.add(storyBaseModel);
                    }
                }
            }
        }

        return retList;
    }
    
    private List<StoryBaseModel> addActionId(List<StoryBaseModel> storyBaseModels, int actionId) {
        for (StoryBaseModel storyBaseModel : storyBaseModels) {
            storyBaseModel.setActionId(actionId);
        }
        return storyBaseModels;
    }
}
