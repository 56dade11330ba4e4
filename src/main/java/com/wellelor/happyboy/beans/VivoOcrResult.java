/*
 * Bundles an int angle with the OCR and words lists, both null until set.
 */
package com.wellelor.happyboy.beans;

import java.util.ArrayList;

public class VivoOcrResult {
    public int angle;
    public ArrayList<VivoOcrBean> OCR;
    public ArrayList<VivoOcrWord> words;
}
