/*
 * Plain pair of public strings for one entry of MusicLyricBean's list.
 */
package com.wellelor.happyboy.activities.music.bean;

public class MusicLyricItemBean {

    /* 歌词标题. */
    public String title;

    /* 歌词时间. */
    public String time;

}
