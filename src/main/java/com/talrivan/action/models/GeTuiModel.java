/*
 * Parses a pushed message from JSON into a subject, a body, an int type and, for most types, ids
 * read from a nested "param" object. initWithJsonObject stops after reading the type for types 4,
 * 5 and 7. Otherwise it reads userplayid. When "param" has an "actionplayids" array, it copies
 * that array into an int[] and then reads userid.
 */
package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息model
 */
public class GeTuiModel extends BaseModel{

	/**
	 * 标题
	 */
    private String subject;
    /**
     * 内容
     */
    private String body;
    /**
     * 类型
     */
    private int type;
    /**
     * 演出视频Id
     */
    private int userplayid;
    /**
     * 剧本视频Id列表
     */
    private int[] actionplayids;
    
    private int userid;

    
	@Override
	public void initWithJsonObject(JSONObject jo) {
		subject = setJO2Prop(jo, subject, "subject");
		body = setJO2Prop(jo, body, "body");
		type = setJO2Prop(jo, type, "type");
		//这些类型不需要解析参数
		if (4 == type || 5 == type || 7 == type) {
			return;
		}
		JSONObject param;
		// A missing "param" object or an array entry that is not an int throws JSONException,
		// which is caught and printed. Fields set before the failure keep their values, and
		// actionplayids stays null if the array was never reached.
		try {
			param = jo.getJSONObject("param");
			userplayid = setJO2Prop(param, userplayid, "userplayid");
			if (param.has("actionplayids")) {
				JSONArray jsonArray = param.getJSONArray("actionplayids");
				actionplayids = new int[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					actionplayids[i] = jsonArray.getInt(i);
				}
				userid = setJO2Prop(param, userid, "userid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUserplayid() {
		return userplayid;
	}
	public void setUserplayid(int userplayid) {
		this.userplayid = userplayid;
	}
	public int[] getActionplayids() {
		return actionplayids;
	}
	public void setActionplayids(int[] actionplayids) {
		this.actionplayids = actionplayids;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
}
