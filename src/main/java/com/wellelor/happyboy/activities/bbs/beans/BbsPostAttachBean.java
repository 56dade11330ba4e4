/*
 * Serializable public-field record for one file of a post: ids and URLs for the file, its cover
 * and an attached file, plus description, price, free duration, a paid flag and an int type code.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.io.Serializable;

public class BbsPostAttachBean implements Serializable {
    public int id;
    public int fileId;
    public String fileName;
    public String url;
    public int coverId;
    public String coverUrl;
    public String desc;
    public double price;
    public int freeDuration;
    public boolean isPaid;
    public int attachFileId;
    public String attachFileUrl;
    public int attachLocalType;
}
