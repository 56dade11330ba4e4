/*
 * Serializable pair of title and url text, kept in NbsRootBean.data lists.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

import java.io.Serializable;

public class RootBean implements Serializable{
    public String title;
    public String url;
}
