/*
 * Holds one page's text with its last-character and paragraph positions, both stored as strings.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.model;

public class PageData {
    public  String lastCharIndex;
    public  String paragraphIndex;
    public String  pageContent;
}
