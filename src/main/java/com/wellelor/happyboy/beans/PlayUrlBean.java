/*
 * Wraps a single Url string behind a getter and setter; it reads null until set.
 */
package com.wellelor.happyboy.beans;

public class PlayUrlBean {
    private String Url;

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
