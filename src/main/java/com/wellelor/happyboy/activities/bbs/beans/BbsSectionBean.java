/*
 * Serializable record of one forum section: id, name, sort key, description and two int flags.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.io.Serializable;

public class BbsSectionBean implements Serializable {

    public int id;
    public String name;
    public int sort;
    public String description;
    public int showAtIndex;
    public int resource;

}
