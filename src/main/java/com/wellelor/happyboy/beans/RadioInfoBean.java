package com.wellelor.happyboy.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单个电台分类信息的解析,每个分类字段拥有一个同类型的电台信息，
 */

public class RadioInfoBean implements Serializable {
    /*
     * 电台分类信息标志
     * */
    public String name;
    /*
     * 电台分类的详细信息
     * */
    public ArrayList<RadioByTypeBean> info;
}
