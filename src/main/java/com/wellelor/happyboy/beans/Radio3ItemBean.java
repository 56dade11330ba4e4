package com.wellelor.happyboy.beans;

import java.io.Serializable;

/**
 * Element type of Radio3TypeBean.stations; every field stays null until assigned.
 */
public class Radio3ItemBean implements Serializable {
    public String stationUuid;//电台的唯一id
    public String name;//电台的名称
    public String url;//电台的播放地址
    public String tags;//电台的风格
    public String codec;//电台的播放格式
    public String language;//电台的语言
    public String urlResolved;//电台转发到radio3电台的播放地址
    public String favicon;//电台的图标
}
