/*
 * A serializable book record with title, author, url, introduction, key and site. Only title and
 * url have setters; the other four fields can only be read here. Being Serializable, an instance
 * can be placed in an Intent extra.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

import java.io.Serializable;

public class NbsBookInfoBean implements Serializable {
    private String title;
    private String author;
    private String url;
    private String introduction;
    private String key;
    private String site;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getKey() {
        return key;
    }

    public String getSite() {
        return site;
    }
}
