/*
 * Holds one page of album entries with its page number, page count and a position string, all read
 * and written through plain getters and setters. Because it is Serializable and its ArrayList
 * holds Serializable MusicAlbumBean elements, a whole page can go into an Intent or Bundle extra.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicAlbumBaseBean implements Serializable {
    private ArrayList<MusicAlbumBean> list;
    private int max_page;
    private int page;
    private String position;

    public ArrayList<MusicAlbumBean> getList() {
        return list;
    }

    public int getMax_page() {
        return max_page;
    }

    public int getPage() {
        return page;
    }

    public String getPosition() {
        return position;
    }

    public void setList(ArrayList<MusicAlbumBean> list) {
        this.list = list;
    }

    public void setMax_page(int max_page) {
        this.max_page = max_page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPosition(String position) {
        this.position = position;
    }

}
