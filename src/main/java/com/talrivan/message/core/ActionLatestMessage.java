package com.talrivan.message.core;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * Description: 每个用户每个剧最近一条消息的时间, 用于聊天列表按时间排序
 */
public class ActionLatestMessage {

    /**
     * ownerId + "_" + playId, kept by the two setters, so saveOrUpdate replaces the row of the
     * same user and play.
     */
    @Id
    @NoAutoIncrement
    private String id;
    private String ownerId;
    private int playId;
    private long latestTime;

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
        id = ownerId + "_" + playId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
        id = ownerId + "_" + playId;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }
}
