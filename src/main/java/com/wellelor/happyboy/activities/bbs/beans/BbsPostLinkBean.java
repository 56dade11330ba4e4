/*
 * Serializable record of one post link, with the id, URL, cover, description and file-name fields
 * of BbsPostAttachBean but no price or paid data.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.io.Serializable;

public class BbsPostLinkBean implements Serializable {
    public int id;
    public int fileId;
    public String url;
    public int attachFileId;
    public String attachFileUrl;
    public int coverId;
    public String coverUrl;
    public String desc;
    public String fileName;
}
