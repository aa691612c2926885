package com.talrivan.action.models;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

/**
 * A user's profile (getprivateinfo for the logged-in user). Stored locally keyed by ownerId, the IM
 * user name that ActionUserInfoDb stamps before saving, so each login keeps one row and a save
 * replaces it.
 */
public class MineModel extends BaseModel {
    @Id
    @NoAutoIncrement
    private String ownerId;
    // user id on the server
    private int userId;
    private String nickname;
    private String avatar;
    // 0 male, 1 female
    private int gender;
    // e.g. "20151118"
    private String birthday;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        userId = setJO2Prop(jo, userId, "userid");
        nickname = setJO2Prop(jo, nickname, "nickname");
        avatar = setJO2Prop(jo, avatar, "avatar");
        gender = setJO2Prop(jo, gender, "gender");
        birthday = setJO2Prop(jo, birthday, "birthday");
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }
}
