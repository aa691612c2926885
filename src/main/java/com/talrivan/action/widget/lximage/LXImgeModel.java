package com.talrivan.action.widget.lximage;

/**
 * One image folder in the picker's folder list: its name, directory path, picture count, the
 * path of the picture used as its cover, and whether it is the chosen folder.
 */
public class LXImgeModel {

    private String name;
    private String path;
    private int count;
    private String latestPath;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLatestPath() {
        return latestPath;
    }

    public void setLatestPath(String latestPath) {
        this.latestPath = latestPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
