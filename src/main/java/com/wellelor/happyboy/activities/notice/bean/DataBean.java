/*
 * Holds an id, a name, a post count and one post page.
 */
package com.wellelor.happyboy.activities.notice.bean;

public class DataBean {
    public int id;
    public String name;
    public int postCount;
    public PostPageBean postPage;
}
