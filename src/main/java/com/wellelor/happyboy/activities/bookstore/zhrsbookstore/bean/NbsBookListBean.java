/*
 * Bean pairing a list of NbsBookInfoBean entries with an integer max_page, exposed only through
 * getters and setters.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

import java.util.ArrayList;

public class NbsBookListBean {
    private ArrayList<NbsBookInfoBean> list;
    /**
     * Stays 0 unless setMax_page is called.
     */
    private int max_page;

    public void setList(ArrayList<NbsBookInfoBean> list) {
        this.list = list;
    }

    public void setMax_page(int max_page) {
        this.max_page = max_page;
    }

    public ArrayList<NbsBookInfoBean> getList() {
        return list;
    }

    public int getMax_page() {
        return max_page;
    }
}
