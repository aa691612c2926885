/*
 * Holds the detail of one drama parsed from a JSON object: name, fan and play counts, a focus
 * flag, background icon, description, id and a list of ActorModel roles. initWithJsonObject fills
 * each field from its JSON key through the BaseModel helpers, and the getters and setters then
 * expose the values.
 */
package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class DramaDetailModel extends BaseModel {

	private String drama_name;
    
    /**
     * Filled from the JSON key "fan_count", not from a key named after the field.
     */
    private int loveCount;
    
    private int playCount;
    
    /**
     * Read from the "isfocus" key as an int, not as a boolean.
     */
    private int meLove;
    
    private String bg_icon;
    
    private String drama_desc;
    
    private ArrayList<ActorModel> roles;
    
    private int id;

	@Override
	public void initWithJsonObject(JSONObject jo) {
		drama_name = setJO2Prop(jo, drama_name, "name");
		
		loveCount = setJO2Prop(jo, loveCount, "fan_count");
		
		playCount = setJO2Prop(jo, playCount, "played_count");
		
		meLove = setJO2Prop(jo, meLove, "isfocus");
		
		bg_icon = setJO2Prop(jo, bg_icon, "bg_icon");
		
		drama_desc = setJO2Prop(jo, drama_desc, "desc");
		
		id = setJO2Prop(jo, id, "id");
		
		// A fresh list is made on each parse, so a second call to initWithJsonObject never hands
		// the list from an earlier call to setJO2List; the helper gets this list with an
		// ActorModel prototype for the "roles" key, and its return value becomes roles.
		roles = new ArrayList<ActorModel>();
		roles = setJO2List(jo, roles, new ActorModel(), "roles");
	}

	public String getDrama_name() {
		return drama_name;
	}

	public void setDrama_name(String drama_name) {
		this.drama_name = drama_name;
	}

	public int getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getMeLove() {
		return meLove;
	}

	public void setMeLove(int meLove) {
		this.meLove = meLove;
	}

	public String getBg_icon() {
		return bg_icon;
	}

	public void setBg_icon(String bg_icon) {
		this.bg_icon = bg_icon;
	}

	public String getDrama_desc() {
		return drama_desc;
	}

	public void setDrama_desc(String drama_desc) {
		this.drama_desc = drama_desc;
	}

	public ArrayList<ActorModel> getRoles() {
		return roles;
	}

	public void setRoles(ArrayList<ActorModel> roles) {
		this.roles = roles;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

}
