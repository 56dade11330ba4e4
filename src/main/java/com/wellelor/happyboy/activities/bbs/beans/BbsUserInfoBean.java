/*
 * Serializable user profile record. BbsCareUserFragment shows userName in its list and puts id
 * into the unfollow request URL.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.io.Serializable;

public class BbsUserInfoBean implements Serializable {
    public int id;
    public String userName;
    public String name;
    public String level;
    public int postCount;
    public int replyCount;
    public int point;
    public int ban;
    public int silence;
    public int gender;
    public double balance;
    public int isManager;
    public boolean hasWx;
    public String mobile;
}
