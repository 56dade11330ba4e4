/*
 * Serializable station entry whose mIsSelect flag starts false and is stored alongside the data.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class RadioByTypeBean implements Serializable {
    public int TypeId;
    public String TypeName;
    public String ID;
    public String Name;
    public String Url;
    public boolean mIsSelect;
}
