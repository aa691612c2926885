package com.talrivan.action.models;

import java.util.List;

/**
 * One page of the expression panel: its type (0 emoji, 1 etext, 2 heart, 3 action) and the smiley
 * names or texts shown on it.
 */
public class EmojiModels {
    private int type;
    private List<String> smileList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getSmileList() {
        return smileList;
    }

    public void setSmileList(List<String> smileList) {
        this.smileList = smileList;
    }
}
