/*
 * Holds a list of MusicTypeBean entries and a position string behind plain getters and setters. It
 * is Serializable, so serializing it also requires every element of the list to be Serializable.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicTypeListBean implements Serializable {
    private ArrayList<MusicTypeBean> list;
    private String position;

    public ArrayList<MusicTypeBean> getList() {
        return list;
    }

    public String getPosition() {
        return position;
    }

    public void setList(ArrayList<MusicTypeBean> list) {
        this.list = list;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
