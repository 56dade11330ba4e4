package com.wellelor.happyboy.beans;

import java.io.Serializable;

/**
 * One programme of a channel's day schedule: tid (its play link), title, data (the time text
 * shown) and url. Parsed by Gson from the schedule list.
 */
public class ShowBean implements Serializable {
    private String tid;
    private String title;
    private String data;
    private String url;

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }
}
