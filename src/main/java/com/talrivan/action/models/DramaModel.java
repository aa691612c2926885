/*
 * Extends RecruitModel for a drama entry: it first lets RecruitModel parse the shared keys, then
 * re-reads the script keys into its own private fields and adds a playing count, a big background
 * icon and a gender for each role. The overridden getters and setters use these private copies.
 * RecruitModel's protected fields of the same names keep the values written by its own parse, so
 * code that reads those fields directly can see different values than the getters return.
 */
package com.talrivan.action.models;

import org.json.JSONObject;

public class DramaModel extends RecruitModel {

	// Shadows the fields of RecruitModel; the getters below return these copies
	private String actionplay_content;

	private String actionplay_title;

	private int actionplayid;

	private int playing_count;
	
	private String bigIcon;
	
	private int role1Id;

	private int role1gender;
	
	private int role2Id;

	private int role2gender;
	
	@Override
	public void initWithJsonObject(JSONObject jo) {
		// Must run first: RecruitModel parses the player, avatar and tag keys, and the lines below
		// then write actionId a second time from the same key and fill the shadowed fields.
		super.initWithJsonObject(jo);
		actionId = setJO2Prop(jo, actionId, "actionid");
		actionplay_content = setJO2Prop(jo, actionplay_content, "actionplay_content");
		actionplayid = setJO2Prop(jo, actionplayid, "actionplayid");
		playing_count = setJO2Prop(jo, playing_count, "playing_count");
		actionplay_title = setJO2Prop(jo, actionplay_title, "actionplay_title");
		role1Id = setJO2Prop(jo, role1Id, "role1");
		role2Id = setJO2Prop(jo, role2Id, "role2");
		// Read from the "bg_icon" key, the same key DramaDetailModel uses; RecruitModel's
		// action_bg_icon comes from a different key, "action_bg_icon".
		bigIcon = setJO2Prop(jo, bigIcon, "bg_icon");
		role1gender = setJO2Prop(jo, role1gender, "role1_gender");
		role2gender = setJO2Prop(jo, role2gender, "role2_gender");
	}

	@Override
	public String getActionplay_content() {
		return actionplay_content;
	}

	@Override
	public void setActionplay_content(String actionplay_content) {
		this.actionplay_content = actionplay_content;
	}

	@Override
	public int getActionplayid() {
		return actionplayid;
	}

	@Override
	public void setActionplayid(int actionplayid) {
		this.actionplayid = actionplayid;
	}

	public int getPlaying_count() {
		return playing_count;
	}

	public void setPlaying_count(int playing_count) {
		this.playing_count = playing_count;
	}

	@Override
	public String getActionplay_title() {
		return actionplay_title;
	}

	@Override
	public void setActionplay_title(String actionplay_title) {
		this.actionplay_title = actionplay_title;
	}

	@Override
	public int getRole1Id() {
		return role1Id;
	}

	@Override
	public void setRole1Id(int role1Id) {
		this.role1Id = role1Id;
	}

	@Override
	public int getRole2Id() {
		return role2Id;
	}

	@Override
	public void setRole2Id(int role2Id) {
		this.role2Id = role2Id;
	}

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public int getRole1gender() {
        return role1gender;
    }

    public void setRole1gender(int role1gender) {
        this.role1gender = role1gender;
    }

    public int getRole2gender() {
        return role2gender;
    }

    public void setRole2gender(int role2gender) {
        this.role2gender = role2gender;
    }

}
