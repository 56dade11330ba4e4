/*
 * Serializable holder with title, version and url text plus a list of RootBean entries, all public
 * fields.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NbsRootBean implements Serializable {
    public String title;
    public String version;
    public String url;

    public ArrayList<RootBean> data;
}
