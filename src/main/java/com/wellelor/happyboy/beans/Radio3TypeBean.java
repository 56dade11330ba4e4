/*
 * Serializable group of stations with descriptive strings. stationCount is kept apart from
 * stations, which starts null, and nothing keeps the two in step.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class Radio3TypeBean implements Serializable {
    public String id;//电台的风格id
    public String type;//电台的风格type
    public String title;//电台的风格title
    public String subtitle;//电台的风格名称
    public int stationCount;//电台的风格下数量
    public ArrayList<Radio3ItemBean> stations;//电台的风格下的电台详情
}
