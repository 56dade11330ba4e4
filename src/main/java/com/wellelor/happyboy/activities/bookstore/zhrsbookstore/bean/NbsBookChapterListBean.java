/*
 * Bean holding a list of NbsBookChapterBean entries and an integer max_page, with plain getters
 * and setters.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

import java.util.ArrayList;

public class NbsBookChapterListBean {
    private ArrayList<NbsBookChapterBean> list;
    /**
     * Defaults to 0 when never set.
     */
    private int max_page;

    public ArrayList<NbsBookChapterBean> getList() {
        return list;
    }

    public void setList(ArrayList<NbsBookChapterBean> list) {
        this.list = list;
    }

    public int getMax_page() {
        return max_page;
    }

    public void setMax_page(int max_page) {
        this.max_page = max_page;
    }
}
