package com.talrivan.action.models;

/**
 * One cell of a share or operation grid: an id in display order, a label and a drawable resource
 * id for its icon.
 */
public class ShareModel {
    private int id;
    private String name;
    private int icon;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
