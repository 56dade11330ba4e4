/*
 * Describes one station entry: a local int, site and title strings, a nested MusicSearchBean and
 * an NbsBaseBean tid, all behind plain getters and setters. The class is not Serializable, so Java
 * serialization cannot write it even though its MusicSearchBean field is Serializable.
 */
package com.wellelor.happyboy.activities.music.bean;

import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBaseBean;

public class MusicStationBean {

    private int local;
    private MusicSearchBean search;
    private String site;

    private NbsBaseBean tid;

    private String title;

    public int getLocal() {
        return local;
    }

    public MusicSearchBean getSearch() {
        return search;
    }

    public String getSite() {
        return site;
    }

    public NbsBaseBean getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public void setSearch(MusicSearchBean search) {
        this.search = search;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setTid(NbsBaseBean tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
