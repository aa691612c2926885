package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

/**
 * A followed user, a fan, or a user who likes a drama. Read from the same keys as other user
 * objects: "userid", "nickname" and "avatar".
 */
public class FriendModel extends BaseModel {
    private int uid;
    private String name;
    private String avatar;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        uid = setJO2Prop(jo, uid, "userid");
        name = setJO2Prop(jo, name, "nickname");
        avatar = setJO2Prop(jo, avatar, "avatar");
    }

    /**
     * Two entries with the same uid are equal, so a list holds a user once.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FriendModel && ((FriendModel) o).getUid() == this.uid) {
            return true;
        }
        return super.equals(o);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
