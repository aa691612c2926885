package com.talrivan.action.models;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;
import com.talrivan.action.base.BaseModel;
import com.talrivan.action.manager.ActionUserInfoDb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitModel extends BaseModel {

    //左侧演员的昵称
    protected String nicknameL;
    //左侧演员饰演的角色名称
    protected String actorL;
    //左侧演员头像url
    protected String avatorL;
    //右侧演员的昵称
    protected String nicknameR;
    //右侧演员饰演的角色名称
    protected String actorR;
    //右侧演员头像
    protected String avatorR;
    //状态
    protected int status;
    //左侧演员的id
    @Transient
    protected int player1Id;
    /**
     * 右侧演员的id
     */
    @Transient
    protected int player2Id;
    /**
     * 剧本名称
     */
    protected String actionName;
    /**
     * 申请参演演出简介 角色
     */
    protected String actionDesc;
    /**
     * 剧本id
     */
    protected int actionId;
    /**
     * 用户剧本列表id
     */
    @Id
    @NoAutoIncrement
    protected int playId;
    /**
     * 剧本标题
     */
    protected String actionplay_title;
    /**
     * 剧本内容
     */
    protected String actionplay_content;
    /**
     * 演绎剧本内某一片段的纪录的ID
     */
    protected int actionplayid;
    /**
     * 左侧演员的头像
     */
    @Transient
    protected String player1Avatar;
    /**
     * 右侧演员的头像
     */
    @Transient
    protected String player2Avatar;
    /**
     * 左侧演员的ROLE
     */
    @Transient
    protected int role1Id;
    /**
     * 右侧演员的ROLE
     */
    @Transient
    protected int role2Id;

    /**
     * 当前剧本的背景图
     */
    @Transient
    protected String action_bg_icon;
    /**
     * 前置要求
     */
    @Transient
    private List<RecruitRequirementModel> tagsModel;

	@Override
	public void initWithJsonObject(JSONObject jo) {
		actionId = setJO2Prop(jo, actionId, "actionid");
		status = setJO2Prop(jo, status, "status");
		nicknameL = setJO2Prop(jo, nicknameL, "player1_name");
		avatorL = setJO2Prop(jo, avatorL, "role1_avatar");
		actorL = setJO2Prop(jo, actorL, "role1_name");
		// player1Id and player2Id are @Transient, so they live only in memory and are not written
		// to the table.
		player1Id = setJO2Prop(jo, player1Id, "player1");
		// Must follow the read of player1Id, because the comparison uses it. When the MineModel
		// held by ActionUserInfoDb has that same user id, its nickname replaces "player1_name".
		// With a null MineModel the JSON nickname is kept, and player2 gets no such check.
		MineModel mineModel = ActionUserInfoDb.getInstance().getMineModel();
		if (mineModel != null && mineModel.getUserId() == player1Id) {
			nicknameL = mineModel.getNickname();
		}
		nicknameR = setJO2Prop(jo, nicknameR, "player2_name");
		avatorR = setJO2Prop(jo, avatorR, "role2_avatar");
		actorR = setJO2Prop(jo, actorR, "role2_name");
        player2Id = setJO2Prop(jo, player2Id, "player2");
        actionDesc = setJO2Prop(jo, actionDesc, "action_desc");
        actionName = setJO2Prop(jo, actionName, "action_name");
        // userplayid feeds playId, the table key.
        playId = setJO2Prop(jo, playId, "userplayid");
        actionplay_title = setJO2Prop(jo, actionplay_title, "actionplay_title");
        actionplay_content = setJO2Prop(jo, actionplay_content, "actionplay_content");
        actionplayid = setJO2Prop(jo, actionplayid, "actionplayid");
        player1Avatar = setJO2Prop(jo, player1Avatar, "player1_avatar");
        player2Avatar = setJO2Prop(jo, player2Avatar, "player2_avatar");
        role1Id = setJO2Prop(jo, role1Id, "role1");
        role2Id = setJO2Prop(jo, role2Id, "role2");
        action_bg_icon = setJO2Prop(jo, action_bg_icon, "action_bg_icon");
        //前置要求
        if (jo.has("tags")) {
            try {
                JSONArray tags = jo.getJSONArray("tags");
                setTagsModel(tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

	}

	public String getNicknameL() {
		return nicknameL;
	}

	public void setNicknameL(String nicknameL) {
		this.nicknameL = nicknameL;
	}

	public String getActorL() {
		return actorL;
	}

	public void setActorL(String actorL) {
		this.actorL = actorL;
	}

	public String getAvatorL() {
		return avatorL;
	}

	public void setAvatorL(String avatorL) {
		this.avatorL = avatorL;
	}

	public String getNicknameR() {
		return nicknameR;
	}

	public void setNicknameR(String nicknameR) {
		this.nicknameR = nicknameR;
	}

	public String getAvatorR() {
		return avatorR;
	}

	/**
	 * Same assignment as setAvatorR below.
	 */
	public void setAvatprR(String avatorR) {
		this.avatorR = avatorR;
	}

	public String getActorR() {
		return actorR;
	}

	public void setActorR(String actorR) {
		this.actorR = actorR;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setAvatorR(String avatorR) {
		this.avatorR = avatorR;
	}

	public int getPlayId() {
		return playId;
	}

	public void setPlayId(int playId) {
		this.playId = playId;
	}

	public int getPlayer1Id() {
		return player1Id;
	}

	public void setPlayer1Id(int player1Id) {
		this.player1Id = player1Id;
	}

	public int getPlayer2Id() {
		return player2Id;
	}

	public void setPlayer2Id(int player2Id) {
		this.player2Id = player2Id;
	}

	public String getActionplay_title() {
		return actionplay_title;
	}

	public void setActionplay_title(String actionplay_title) {
		this.actionplay_title = actionplay_title;
	}

	public String getActionplay_content() {
		return actionplay_content;
	}

	public void setActionplay_content(String actionplay_content) {
		this.actionplay_content = actionplay_content;
	}

	public int getActionplayid() {
		return actionplayid;
	}

	public void setActionplayid(int actionplayid) {
		this.actionplayid = actionplayid;
	}

	public String getPlayer1Avatar() {
		return player1Avatar;
	}

	public void setPlayer1Avatar(String player1Avatar) {
		this.player1Avatar = player1Avatar;
	}

	public int getRole1Id() {
		return role1Id;
	}

	public void setRole1Id(int role1Id) {
		this.role1Id = role1Id;
	}

	public int getRole2Id() {
		return role2Id;
	}

	public void setRole2Id(int role2Id) {
		this.role2Id = role2Id;
	}

	public String getPlayer2Avatar() {
		return player2Avatar;
	}

	public void setPlayer2Avatar(String player2Avatar) {
		this.player2Avatar = player2Avatar;
	}

	public String getAction_bg_icon() {
		return action_bg_icon;
	}

	public void setAction_bg_icon(String action_bg_icon) {
		this.action_bg_icon = action_bg_icon;
	}

    /**
     * Null until setTagsModel has run, for example when the JSON had no "tags" key.
     */
    public List<RecruitRequirementModel> getTagsModel() {
        return tagsModel;
    }

    /**
     * Builds a new list on every call, replacing any earlier one, with one RecruitRequirementModel
     * per array entry and the entry, cast to String, as its name. Example: ["a","b"] gives two
     * models named a and b. A JSONException only skips its entry.
     */
    public void setTagsModel(JSONArray tags) {
        this.tagsModel = new ArrayList<RecruitRequirementModel>();
        for (int i = 0; i < tags.length(); i++) {
            try {
                String name = (String) tags.get(i);
                RecruitRequirementModel model = new RecruitRequirementModel();
                model.setName(name);
                tagsModel.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
