package com.talrivan.message.core;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Description: 每个用户每个剧的未读消息数, 一个用户一个剧只有一行
 */
@Table(name = "unread_count")
public class AMMessageUnread {

    /**
     * ownerId + "_" + playId, kept by the two setters, so saveOrUpdate replaces the row of the
     * same user and play.
     */
    @Id
    @NoAutoIncrement
    private String id;
    private String ownerId;
    private int playId;
    private int unreadCount;

    public void setOwnerid(String ownerId) {
        this.ownerId = ownerId;
        id = ownerId + "_" + playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
        id = ownerId + "_" + playId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
