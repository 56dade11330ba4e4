/*
 * Serializable title and url pair held as public fields, both null until assigned.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class TvBeans implements Serializable{
    public String title;
    public String url;
}
