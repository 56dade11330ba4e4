/*
 * Serializable record of public fields. Id, Site and Tid are ints that default to 0, the strings
 * default to null, and mIsSelect starts false.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class RadioDirCollectionBean implements Serializable {
    public int Id;
    public String Data;
    public String Desc;
    public int Site;
    public int Tid;
    public String Title;
    public String Url;
    public String Class;
    public String Json;
    public String Window;
    public boolean mIsSelect;
}
