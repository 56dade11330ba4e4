/*
 * One page of ListBean entries with total, page number, size and page count.
 */
package com.wellelor.happyboy.activities.notice.bean;

import java.util.ArrayList;

public class PostPageBean {
    public int total;
    public int pageNum;
    public int pageSize;
    public int pages;
    public ArrayList<ListBean> list;
}
