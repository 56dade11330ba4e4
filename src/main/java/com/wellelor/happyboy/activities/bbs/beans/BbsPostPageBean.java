/*
 * One page of post summaries, plus total, page count, page number and page size; BbsMyPostFragment
 * reads pages and list.
 */
package com.wellelor.happyboy.activities.bbs.beans;

import java.util.ArrayList;

public class BbsPostPageBean {
    public int total;
    public int pages;
    public int pageNum;
    public int pageSize;
    public ArrayList<BbsPostPageListBean> list;
}
