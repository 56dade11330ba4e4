/*
 * Groups a list of MusicStationBean entries with a position and a title behind getters and
 * setters, plus a public version field that has no accessor. Unlike the album beans, it is not
 * Serializable.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.util.ArrayList;

public class MusicAllBean {
    private ArrayList<MusicStationBean> list;
    private String position;
    private String title;

    /*版本号*/
    public String version;

    public ArrayList<MusicStationBean> getList() {
        return list;
    }

    public String getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setList(ArrayList<MusicStationBean> list) {
        this.list = list;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
