/*
 * Carries public fields and no behaviour; transfer and site are bare ints that nothing here sets
 * or checks.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.util.ArrayList;

/**
 * 歌词信息;
 *
 */
public class MusicLyricBean {

    /* 歌词摘要. */
    public String desc;

    public int transfer;

    public int site;

    /* 页码. */
    public int page;

    /* 歌词列表. */
    public ArrayList<MusicLyricItemBean> list;
}
