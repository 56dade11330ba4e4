/*
 * Holds the four corner PointBean values of a box, each null until assigned.
 */
package com.wellelor.happyboy.beans;

/**
 * OCR识别结果中分词结果的位置
 */

public class VivoOcrLoctionBean {
    public PointBean down_left;
    public PointBean down_right;
    public PointBean top_right;
    public PointBean top_left;
}
