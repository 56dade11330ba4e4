/*
 * Serializable wrapper that exposes a public list of MusicTypeid1Bean entries.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicTypeid1BaseBean implements Serializable {
    public ArrayList<MusicTypeid1Bean> list;
}
