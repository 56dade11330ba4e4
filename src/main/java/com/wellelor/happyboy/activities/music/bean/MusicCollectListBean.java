/*
 * Wraps a public list of MusicCollectionBean entries and has no accessors.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.util.ArrayList;

public class MusicCollectListBean {
    public ArrayList<MusicCollectionBean> list;
}
