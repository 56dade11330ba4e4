package com.wellelor.happyboy.beans;

import java.io.Serializable;

/** One genre of the second radio catalogue: title and url. Parsed by Gson from the class data array. */
public class RadioTypeBean implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
