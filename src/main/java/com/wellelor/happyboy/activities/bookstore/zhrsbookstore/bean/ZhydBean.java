/*
 * Holds two NbsRootBean values: zhyd, reached through a getter and setter, and yssj, a public
 * field.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

public class ZhydBean {

    private NbsRootBean zhyd;

    public NbsRootBean getZhyd() {
        return zhyd;
    }

    public void setZhyd(NbsRootBean zhyd) {
        this.zhyd = zhyd;
    }

    public NbsRootBean yssj;
}
