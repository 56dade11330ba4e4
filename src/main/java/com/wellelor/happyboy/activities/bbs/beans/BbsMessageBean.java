/*
 * Serializable public-field record of one message: its id, the sender's id and name, the text
 * content and a creation time string.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.io.Serializable;

public class BbsMessageBean implements Serializable {
    public int id;
    public int sUserId;
    public String sUserName;
    public String content;
    public String createTime;
}
