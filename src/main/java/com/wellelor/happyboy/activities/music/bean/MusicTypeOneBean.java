/*
 * Stores a local int with site and title strings behind plain getters and setters; these are the
 * same three scalar fields MusicStationBean has, without its search data or tid.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;

public class MusicTypeOneBean implements Serializable {
    private int local;
    private String site;
    private String title;

    public int getLocal() {
        return local;
    }

    public String getSite() {
        return site;
    }

    public String getTitle() {
        return title;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
