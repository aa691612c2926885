package com.talrivan.action.models;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * Share text, icon and title from the server (normshr). Only one row is kept: id stays 0, so each
 * save replaces the stored one.
 */
public class ShareInfoModel {
    @Id
    @NoAutoIncrement
    private int id;
    private String title;
    private String content;
    private String icon;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
