package com.talrivan.action.widget.lximage;

import java.io.Serializable;

/**
 * One local picture in the picker: its file path, the file's last-modified time and whether it
 * is checked. Two models are equal when their paths are equal.
 */
public class LXImageModel implements Serializable {

    private String path;
    private long lastModify;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LXImageModel)) {
            return false;
        }
        String otherPath = ((LXImageModel) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
