/*
 * Holds a single text value as a public field, without accessors.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

public class NbsBookContentBean {
    public String text;
}
