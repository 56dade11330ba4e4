/*
 * Page width and height in integers, both 0 until set.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.model;

public class PageParam {
    public int PageWidth = 0;
    public int PageHeight = 0;
}
