/*
 * Detail of one two-player action, mapped to the action_detail table. After the parent's parsing,
 * it reads both players' ids, avatars and role ids. It then splits the data into a "me" side and
 * an "opponent" side for the current user taken from ActionUserInfoDb. A user whose id equals
 * player1 becomes the left side; any other id becomes the right side. When no user is stored, the
 * me and opp fields are not set by the parse. oppUserAvatar carries @Transient, so it is not
 * persisted with the table.
 */
package com.talrivan.action.models;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.talrivan.action.manager.ActionUserInfoDb;

import org.json.JSONObject;

@Table(name = "action_detail")
public class ActionDetailModel extends RecruitModel {
    private String bigImage;
    private String userAvatorL;
    private String userAvatorR;
    private int role1Id;
    private int role2Id;
    private int user1Id;
    private int user2Id;
    /**
     * Not read from JSON; only setOwnerId assigns it.
     */
    private String ownerId;
    private String meRolename;
    private String oppRolename;
    private String meRoleAvatar;
    private String oppRoleAvatar;
    private String oppUserName;
    private String meUserName;
    private String meImId;
    private String oppImId;
    private int oppUserId;
    /**
     * Raw isfocus value; isFocus treats only 1 as focused.
     */
    private int focus;

    @Transient
    private String oppUserAvatar;

    public String getOppUserAvatar() {
        return oppUserAvatar;
    }

    @Override
    public void initWithJsonObject(JSONObject jo) {
        super.initWithJsonObject(jo);
        // actionId, actorL/R, avatorL/R and nicknameL/R are not declared in this class; they are
        // inherited, and the parent parse above fills them.
        actionId = setJO2Prop(jo, actionId, "actionid");
        userAvatorL = setJO2Prop(jo, userAvatorL, "player1_avatar");
        userAvatorR = setJO2Prop(jo, userAvatorR, "player2_avatar");
        bigImage = setJO2Prop(jo, bigImage, "action_bg_icon");
        role1Id = setJO2Prop(jo, role1Id, "role1");
        role2Id = setJO2Prop(jo, role2Id, "role2");
        user1Id = setJO2Prop(jo, user1Id, "player1");
        user2Id = setJO2Prop(jo, user2Id, "player2");
        focus = setJO2Prop(jo, focus, "isfocus");
        MineModel mine = ActionUserInfoDb.getInstance().getMineModel();
        if (mine != null) {
            int me = mine.getUserId();
            // Only player1 is compared. For example, with me 42, player1 42 and player2 7, the
            // left side is me and oppUserId is 7. With player1 7 and player2 42, the right side is
            // me and oppUserId is 7.
            if (me == user1Id) {
                // 就是左边
                meRolename = actorL;
                meRoleAvatar = avatorL;
                oppRolename = actorR;
                oppRoleAvatar = avatorR;
                oppUserName = nicknameR;
                oppUserAvatar = userAvatorR;
                // The left nickname and player avatar are overwritten with the user's own profile
                // values.
                nicknameL = mine.getNickname();
                meUserName = mine.getNickname();
                meImId = setJO2Prop(jo, meImId, "player1_xmpp");
                oppImId = setJO2Prop(jo, oppImId, "player2_xmpp");
                oppUserId = user2Id;
                userAvatorL = mine.getAvatar();
            } else {
                //就是 右边
                meRolename = actorR;
                meRoleAvatar = avatorR;
                oppRolename = actorL;
                oppRoleAvatar = avatorL;
                oppUserName = nicknameL;
                oppUserAvatar = userAvatorL;
                // meUserName starts as the server's right nickname and becomes the profile
                // nickname only in the check below.
                meUserName = nicknameR;
                meImId = setJO2Prop(jo, meImId, "player2_xmpp");
                oppImId = setJO2Prop(jo, oppImId, "player1_xmpp");
                oppUserId = user1Id;
                //当前用户是右边的玩家时，用自己的头像和昵称
                if (!TextUtils.isEmpty(userAvatorR) && me == user2Id) {
                    userAvatorR = mine.getAvatar();
                    meUserName = mine.getNickname();
                    nicknameR = mine.getNickname();
                }
            }
        }
    }

    public int getFocus() {
        return focus;
    }

    /**
     * Any focus value other than 1, including 0, counts as not focused.
     */
    public boolean isFocus() {
        return focus == 1;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public String getUserAvatorL() {
        return userAvatorL;
    }

    public void setUserAvatorL(String userAvatorL) {
        this.userAvatorL = userAvatorL;
    }

    public String getUserAvatorR() {
        return userAvatorR;
    }

    public void setUserAvatorR(String userAvatorR) {
        this.userAvatorR = userAvatorR;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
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

    public int getUser1Id() {
        return user1Id;
    }

    public void setUser1Id(int user1Id) {
        this.user1Id = user1Id;
    }

    public int getUser2Id() {
        return user2Id;
    }

    public void setUser2Id(int user2Id) {
        this.user2Id = user2Id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getMeRolename() {
        return meRolename;
    }

    public void setMeRolename(String meRolename) {
        this.meRolename = meRolename;
    }

    public String getOppRolename() {
        return oppRolename;
    }

    public void setOppRolename(String oppRolename) {
        this.oppRolename = oppRolename;
    }

    public String getMeRoleAvatar() {
        return meRoleAvatar;
    }

    public void setMeRoleAvatar(String meRoleAvatar) {
        this.meRoleAvatar = meRoleAvatar;
    }

    public String getOppRoleAvatar() {
        return oppRoleAvatar;
    }

    public void setOppRoleAvatar(String oppRoleAvatar) {
        this.oppRoleAvatar = oppRoleAvatar;
    }

    public String getOppUserName() {
        return oppUserName;
    }

    public void setOppUserName(String oppUserName) {
        this.oppUserName = oppUserName;
    }

    public String getMeUserName() {
        return meUserName;
    }

    public void setMeUserName(String meUserName) {
        this.meUserName = meUserName;
    }

    public String getMeImId() {
        return meImId;
    }

    public void setMeImId(String meImId) {
        this.meImId = meImId;
    }

    public String getOppImId() {
        return oppImId;
    }

    public void setOppImId(String oppImId) {
        this.oppImId = oppImId;
    }

    public int getOppUserId() {
        return oppUserId;
    }

    public void setOppUserId(int oppUserId) {
        this.oppUserId = oppUserId;
    }
}
