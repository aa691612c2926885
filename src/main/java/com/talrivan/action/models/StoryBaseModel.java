package com.talrivan.action.models;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

@Table(name = "action_ugc_story")
public class StoryBaseModel extends BaseModel{

    //剧本ID
    @Id
    @NoAutoIncrement
    protected int actionplayid = 0;
    //剧本标题
    protected String title = "";
    //角色1
    private int role1;
    //角色2
    private int role2;
    //片段内容
    protected String content = "";
    //此剧本的创建者id
    private int createrId;
    //此剧本的创建者
    private String createrName;
    //对应的actionid
    private int actionId;
    
    public int getActionplayid() {
		return actionplayid;
	}

	public void setActionplayid(int actionplayid) {
		this.actionplayid = actionplayid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRole1() {
		return role1;
	}

	public void setRole1(int role1) {
		this.role1 = role1;
	}

	public int getRole2() {
		return role2;
	}

	public void setRole2(int role2) {
		this.role2 = role2;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void initWithJsonObject(JSONObject jo) {
		// actionplayid, title and content start as 0 and empty strings, and those starting values
		// are passed to setJO2Prop with each key.
		actionplayid = setJO2Prop(jo, actionplayid, "actionplayid");
		title = setJO2Prop(jo, title, "title");
		role1 = setJO2Prop(jo, role1, "role1");
		role2 = setJO2Prop(jo, role2, "role2");
		content = setJO2Prop(jo, content, "content");
		// Creator id and name come from the "devoter_id" and "devoter_name" keys.
		createrId = setJO2Prop(jo, createrId, "devoter_id");
		createrName = setJO2Prop(jo, createrName, "devoter_name");
	}
	
	@Override
	public boolean equals(Object o) {
		// Only actionplayid is compared, so two equal fragments may still differ in title, roles
		// or content.
		StoryBaseModel baseModel = (StoryBaseModel) o;
		if (baseModel.getActionplayid() == this.actionplayid) {
			return true;
		}
		
		return super.equals(o);
	}

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }
}
