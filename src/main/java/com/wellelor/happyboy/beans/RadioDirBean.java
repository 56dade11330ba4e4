package com.wellelor.happyboy.beans;

import java.io.Serializable;

/**
 * One radio channel: tid, title, data (the time or subtitle text), desc and url. Parsed by Gson
 * from the channel lists and from the radio playlist JSON.
 */
public class RadioDirBean implements Serializable {
    private String tid;
    private String title;
    private String data;
    private String desc;
    private String url;

    public String getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = String.valueOf(tid);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
