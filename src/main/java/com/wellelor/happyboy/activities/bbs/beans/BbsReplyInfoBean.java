/*
 * Serializable record of one reply or post entry, including its floor, a parent reference and an
 * owner flag.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.io.Serializable;

public class BbsReplyInfoBean implements Serializable {
    public int id;
    public String title;
    public String body;
    public int userId;
    public String userName;
    public int isManager;
    public int floor;
    public int richBody;
    public String createTime;
    public int parentId;
    public int parentFloor;
    public int status;
    public boolean isOwner;
    /**
     * BbsCarePostFragment shows type 2 as a reply with its body and floor, and shows every other
     * value as a post.
     */
    public int type;
}
