/*
 * Plain Serializable record of public fields, read and written directly; no code here checks or
 * derives any value, including the select flag.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;

public class MusicCollectionBean implements Serializable {
    public int id;
    public String name;
    public String desc;
    public String passwd;
    public String userid;
    public String source;
    public String sign;

    public boolean select;

    public String title;
    public String data;
    public int position;
    public int mode;
    public long seek;
}
