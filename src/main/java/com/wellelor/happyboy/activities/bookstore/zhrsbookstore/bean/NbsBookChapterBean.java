/*
 * One chapter entry: a title and a url, exposed through getters only.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

public class NbsBookChapterBean {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
