/*
 * Holds one OCR result as mutable public fields; points and wordIndexs start as empty lists rather
 * than null.
 */
package com.wellelor.happyboy.beans;

import java.util.ArrayList;
import java.util.List;

public class OcrResultBean {

    public List<OcrPointBean> points = new ArrayList<OcrPointBean>();

    public float confidence;

    public List<Integer> wordIndexs = new ArrayList<Integer>();

    // tag以及tagId
    public String lable;

    public int lableIndex;

    public String direction;

}
