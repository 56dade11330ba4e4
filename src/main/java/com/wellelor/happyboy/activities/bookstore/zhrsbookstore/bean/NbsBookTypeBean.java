/*
 * A serializable book category with title, site and url, all exposed through getters only, with no
 * setters here.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

import java.io.Serializable;

public class NbsBookTypeBean implements Serializable {
    private String title;
    private String site;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getSite() {
        return site;
    }

    public String getUrl() {
        return url;
    }
}
