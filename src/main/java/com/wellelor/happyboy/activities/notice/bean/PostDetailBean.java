/*
 * Holds only a title and a body, both plain strings.
 */
package com.wellelor.happyboy.activities.notice.bean;

public class PostDetailBean {
    public String title;
    public String body;
}
