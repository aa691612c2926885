/*
 * Recruit record mapped to the action_acplays table. After the parent's parsing, it overwrites the
 * left role avatar and name, the right role avatar, the left nickname and the opponent's chat id.
 * These come from role_opt_avatar, role_opt_name, role_me_avatar, player_opt_name and
 * player_opt_xmpp. ownerId comes from ActionCache's IM user name when the object is constructed,
 * not from the JSON.
 */
package com.talrivan.action.models;

import com.lidroid.xutils.db.annotation.Table;
import com.talrivan.action.cache.ActionCache;

import org.json.JSONObject;

@Table(name = "action_acplays")
public class AcplayModel extends RecruitModel {
    private String ownerId = ActionCache.getInstance().getIMUserName();
    private String oppAmId;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        super.initWithJsonObject(jo);
        avatorL = setJO2Prop(jo, avatorL, "role_opt_avatar");
        actorL = setJO2Prop(jo, actorL, "role_opt_name");
        avatorR = setJO2Prop(jo, avatorR, "role_me_avatar");
        nicknameL = setJO2Prop(jo, nicknameL, "player_opt_name");
        oppAmId = setJO2Prop(jo,oppAmId,"player_opt_xmpp");

    }

    public String getOppAmId() {
        return oppAmId;
    }

    public void setOppAmId(String oppAmId) {
        this.oppAmId = oppAmId;
    }

    public String getOwnerId() {

        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
