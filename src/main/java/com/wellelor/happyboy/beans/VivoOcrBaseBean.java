/*
 * Top-level OCR reply holding status fields and a VivoOcrResult, which is null until set.
 */
package com.wellelor.happyboy.beans;

public class VivoOcrBaseBean {
    public int errorCode;
    public String errorMsg;
    public String support;
    public String version;
    public double cosTime;
    public VivoOcrResult result;

}
