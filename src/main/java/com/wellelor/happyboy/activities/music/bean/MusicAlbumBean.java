/*
 * Stores one album entry: text fields, an int value and two Object-typed fields, each reached
 * through a plain getter and setter with no checks. tid and desc_tid are declared Object, so a
 * caller reading them must test the runtime type. Java serialization of the bean throws
 * NotSerializableException if either field holds a value that is not serializable.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;

public class MusicAlbumBean implements Serializable {
    private String create_time;
    private String data;
    private String datas;
    private Object desc_tid;
    private String site;
    private Object tid;
    private String title;
    private String url;
    private int value;

    public void setDesc_tid(Object desc_tid) {
        this.desc_tid = desc_tid;
    }

    /**
     * The String overload stores into the same Object field as the Object overload, so getDesc_tid
     * returns the same result whichever one is called.
     */
    public void setDesc_tid(String desc_tid) {
        this.desc_tid = desc_tid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getData() {
        return data;
    }

    public String getDatas() {
        return datas;
    }

    public Object getDesc_tid() {
        return desc_tid;
    }

    public String getSite() {
        return site;
    }

    public Object getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getValue() {
        return value;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDatas(String datas) {
        this.datas = datas;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setTid(Object tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
