/*
 * Serializable pair of public double coordinates, both 0.0 until assigned.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class PointBean implements Serializable {
    public double x, y;//x表示与左上角的横向距，y表示与左上角的纵向距离
}
