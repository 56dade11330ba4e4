/*
 * One page of BbsReplyInfoBean entries, plus total, page count, page number and page size;
 * BbsCarePostFragment reads pages and list.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.util.ArrayList;

public class BbsReplyListBean {
    public int total;
    public int pages;
    public int pageNum;
    public int pageSize;
    public ArrayList<BbsReplyInfoBean> list;
}
