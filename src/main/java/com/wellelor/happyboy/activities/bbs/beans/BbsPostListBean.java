/*
 * Holds one section's id, name, post count and flags, plus one page of its posts in postPage.
 */
package com.wellelor.happyboy.activities.bbs.beans;

public class BbsPostListBean {
    public int id;
    public int postCount;
    public String name;
    public int allowAdmin;
    public boolean postEnable;
    public BbsPostPageBean postPage;
}
