package com.talrivan.action.models;

import java.io.Serializable;

/**
 * One picture of the full-screen viewer: the id of the chat message it came from and its url or
 * local path. Lists of these travel in an Intent as Serializable.
 */
public class BigImageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String msgId;
    private String url;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
