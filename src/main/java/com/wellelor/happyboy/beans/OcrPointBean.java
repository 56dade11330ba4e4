/*
 * Two public floats, x and y, both 0 until assigned.
 */
package com.wellelor.happyboy.beans;

public class OcrPointBean {
    public float x;
    public float y;
}
