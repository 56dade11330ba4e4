/*
 * Fields of one entry in PostPageBean's list; flags such as top, essence and isManager are ints,
 * not booleans.
 */
package com.wellelor.happyboy.activities.notice.bean;

public class ListBean {
    public int id;
    public String title;
    public String userName;
    public String createTimeCn;
    public String createTime;
    public int isManager;
    public int replyCount;
    public int viewCount;
    public int top;
    public int essence;
    public float goodsPrice;
    public int rewardPoint;
}
