package com.talrivan.action.models;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A play the user deleted from the "my plays" tab: hidden on this device until it gets a message
 * or is opened again.
 * Rows are kept per owner (the IM user name), so the same playId can be stored for several
 * owners; the id is an auto-increment row id.
 */
public class AcplayHideModel {
    @Id
    private int id;
    private int playId;
    private String ownerId;

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
