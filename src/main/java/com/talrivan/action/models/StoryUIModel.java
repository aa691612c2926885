/*
 * Parses and carries one story entry for display: two roles with names, avatars and genders, plus
 * a status, an action id and name, and a verify text. initWithJsonObject lets the base class read
 * the JSON first. It then assigns fields from this payload's own keys, each through setJO2Prop
 * with the field's current value and the key name. id and the two gender fields are not read from
 * JSON, so only their setters change them. The getters and setters just read and write the fields.
 */
package com.talrivan.action.models;

import org.json.JSONObject;

public class StoryUIModel extends StoryBaseModel {
    private int id;
    private String role1Name;
    private String role2Name;
    private String role1Avatar;
    private String role2Avatar;
    private int role1gender;
    private int role2gender;
    private int status;
    private int actionid;
    private String verifytext;
    private String actionName;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        // Runs before the assignments below, so for title, content and actionplayid the values
        // read from this payload's keys are the ones assigned last.
        super.initWithJsonObject(jo);

        title = setJO2Prop(jo, title, "actionplay_title");
        content = setJO2Prop(jo, content, "actionplay_content");
        // actionplayid comes from the ugcactionplayid key here, not from a key of the same name.
        actionplayid = setJO2Prop(jo, actionplayid, "ugcactionplayid");
        role1Name = setJO2Prop(jo, role1Name, "role1_name");
        role2Name = setJO2Prop(jo, role2Name, "role2_name");
        role1Avatar = setJO2Prop(jo, role1Avatar, "role1_avatar");
        role2Avatar = setJO2Prop(jo, role2Avatar, "role2_avatar");
        status = setJO2Prop(jo, status, "status");
        actionid = setJO2Prop(jo, actionid, "actionid");
        // The field is actionName, but the JSON key is all lower case: actionname.
        actionName = setJO2Prop(jo, actionName, "actionname");
        verifytext = setJO2Prop(jo, verifytext, "verifytext");
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRole1Name() {
        return role1Name;
    }

    public void setRole1Name(String role1Name) {
        this.role1Name = role1Name;
    }

    public String getRole2Name() {
        return role2Name;
    }

    public void setRole2Name(String role2Name) {
        this.role2Name = role2Name;
    }

    public String getRole1Avatar() {
        return role1Avatar;
    }

    public void setRole1Avatar(String role1Avatar) {
        this.role1Avatar = role1Avatar;
    }

    public String getRole2Avatar() {
        return role2Avatar;
    }

    public void setRole2Avatar(String role2Avatar) {
        this.role2Avatar = role2Avatar;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getActionid() {
        return actionid;
    }

    public void setActionid(int actionid) {
        this.actionid = actionid;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getVerifytext() {
        return verifytext;
    }

    public void setVerifytext(String verifytext) {
        this.verifytext = verifytext;
    }
}
