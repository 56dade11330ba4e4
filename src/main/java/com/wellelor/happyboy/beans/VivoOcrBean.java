/*
 * Pairs recognized words with a VivoOcrLoctionBean that gives their four corners.
 */
package com.wellelor.happyboy.beans;

/**
 * OCR识别结果
 */

public class VivoOcrBean {
    public String words;
    public VivoOcrLoctionBean location;
}
