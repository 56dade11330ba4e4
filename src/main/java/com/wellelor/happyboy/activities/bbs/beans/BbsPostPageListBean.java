/*
 * Serializable summary of one listed post. BbsMyPostFragment shows its title and createTime and
 * passes the whole object to BbsPostDetailActivity as the "data" extra, which needs it to stay
 * Serializable. BbsCarePostFragment builds one with only id and title set.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.io.Serializable;

public class BbsPostPageListBean implements Serializable {
    public int id;
    public String title;
    public int essence;
    public int top;
    public int top2;
    public int viewCount;
    public int replyCount;
    public int likeCount;
    public String userName;
    public int rewardPoint;
    public float goodsPrice;
    public int isManager;
    public String createTime;
    public String createTimeCn;
}
