/*
 * Holds one website string as a public field, null until assigned.
 */
package com.wellelor.happyboy.beans;

public class WebsiteBean {
    public String website;
}
