/*
 * Serializable pair of public strings, Name and Id, with no logic.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class NewsTypeBean implements Serializable {
    public String Name;
    public String Id;
}
