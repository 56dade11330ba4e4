package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;

/**
 * One entry of the last catalogue level: a title and the tid that opens its albums.
 */
public class MusicTypeBean implements Serializable {
    private String title;
    private String tid;

    public String getTitle() {
        return title;
    }

    public String getTid() {
        return tid;
    }
}
