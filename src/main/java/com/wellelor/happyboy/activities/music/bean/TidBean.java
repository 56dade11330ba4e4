package com.wellelor.happyboy.activities.music.bean;

/**
 * Reply of the "jx" link parse: tid is the playable or downloadable URL.
 */
public class TidBean {
    private String tid;

    public String getTid() {
        return tid;
    }
}
