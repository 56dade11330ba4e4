/*
 * Wraps one NbsRootBean in the public field xwzx, with no logic.
 */
package com.wellelor.happyboy.beans;

import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsRootBean;

public class NewsBaseBean {
	public NbsRootBean xwzx;
}
