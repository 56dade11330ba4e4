package com.wellelor.lib.beans;

/**
 * One entry of a title bar menu or a list dialog: a title, an optional icon with its spoken
 * description, and a selected flag for checkable rows.
 */
public class MenuBean {
    private String title;
    private int icon;
    private String description;
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
