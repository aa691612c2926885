package com.talrivan.action.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

/**
 * A role (character) of a drama, filled from a JSON object whose keys are the field names. checked
 * is not read from JSON. Roles travel both as Serializable (role1Model/role2Model extras) and as
 * Parcelable lists (roleList extras), so every field is written to the Parcel too.
 */
public class ActorModel extends BaseModel implements Parcelable {
    // role id, the same id as role1/role2 of a play
    private int id;
    // role name
    private String name;
    // role avatar url
    private String avatar;
    // 0 male, 1 female, 2 unknown
    private int gender;
    private boolean checked;
    // name of the drama the role belongs to
    private String actionname;
    // id of the user who submitted the role, 0 if none
    private int devoter_id;
    // nickname of that user
    private String devoter_name;
    // how often the role was played
    private int play_count;
    // review state: 0 and 1 in review, 2 rejected, anything else approved
    private int status;
    // reason of a rejection
    private String verifytext;

    public ActorModel() {
    }

    protected ActorModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        checked = in.readByte() != 0;
        actionname = in.readString();
        devoter_id = in.readInt();
        devoter_name = in.readString();
        play_count = in.readInt();
        status = in.readInt();
        verifytext = in.readString();
    }

    public static final Parcelable.Creator<ActorModel> CREATOR = new Parcelable.Creator<ActorModel>() {
        @Override
        public ActorModel createFromParcel(Parcel in) {
            return new ActorModel(in);
        }

        @Override
        public ActorModel[] newArray(int size) {
            return new ActorModel[size];
        }
    };

    @Override
    public void initWithJsonObject(JSONObject jo) {
        id = setJO2Prop(jo, id, "id");
        name = setJO2Prop(jo, name, "name");
        avatar = setJO2Prop(jo, avatar, "avatar");
        gender = setJO2Prop(jo, gender, "gender");
        actionname = setJO2Prop(jo, actionname, "actionname");
        devoter_id = setJO2Prop(jo, devoter_id, "devoter_id");
        devoter_name = setJO2Prop(jo, devoter_name, "devoter_name");
        play_count = setJO2Prop(jo, play_count, "play_count");
        status = setJO2Prop(jo, status, "status");
        verifytext = setJO2Prop(jo, verifytext, "verifytext");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(gender);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(actionname);
        dest.writeInt(devoter_id);
        dest.writeString(devoter_name);
        dest.writeInt(play_count);
        dest.writeInt(status);
        dest.writeString(verifytext);
    }

    /**
     * Two roles with the same id are equal, so list contains/remove match on the id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ActorModel && ((ActorModel) o).getId() == this.id) {
            return true;
        }
        return super.equals(o);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getActionname() {
        return actionname;
    }

    public int getDevoter_id() {
        return devoter_id;
    }

    public String getDevoter_name() {
        return devoter_name;
    }

    public int getPlay_count() {
        return play_count;
    }

    public int getStatus() {
        return status;
    }

    public String getVerifytext() {
        return verifytext;
    }
}
