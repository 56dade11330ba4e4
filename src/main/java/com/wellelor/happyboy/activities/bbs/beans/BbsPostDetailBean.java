/*
 * Serializable public-field record of a full post: author, section, body, the prices for viewing,
 * attachments, media, the post and goods, the paid flags, download fields and a file list per
 * kind. Some fields that read like flags are ints (isResource, isManager, richBody) and others are
 * booleans, so check a field's type before testing it.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class BbsPostDetailBean implements Serializable {
    public String avatar;
    public int id;
    public String title;
    public String body;
    public boolean needPayForView;
    public double viewPrice;
    public String userName;
    public int userId;
    public int sectionId;
    public String sectionName;
    public String level;
    public int rewardPoint;
    public int isResource;
    public int zuanshi;
    public int yueting;
    public String resourcePass;
    public double resourceSize;
    public double attachmentPrice;
    public int point;
    /**
     * Attachment files; the image, video, audio and link lists below use this same
     * BbsPostAttachBean type.
     */
    public ArrayList<BbsPostAttachBean> fileList;
    public double mediaPrice;
    public double postPrice;
    public double goodsPrice;
    public int richBody;
    public String createTime;
    public String downloadCode;
    public String downloadType;
    public String downloadLink;
    public String resourceDesc;
    public int resourceType;
    public boolean isPaidForPost;
    public boolean isPaidForView;
    public boolean isPaidForAttachment;
    public int resourcePaidCount;
    public boolean resourcePaid;
    public String updateUserName;
    public boolean isOwner;
    public int isManager;
    public boolean isPaidForMedia;
    public boolean followed;
    public String updateTime;
    /**
     * The link list also holds BbsPostAttachBean, not BbsPostLinkBean, so links carry attachment
     * fields such as price and isPaid.
     */
    public ArrayList<BbsPostAttachBean> imageList;
    public ArrayList<BbsPostAttachBean> videoList;
    public ArrayList<BbsPostAttachBean> audioList;
    public ArrayList<BbsPostAttachBean> linkList;
}
