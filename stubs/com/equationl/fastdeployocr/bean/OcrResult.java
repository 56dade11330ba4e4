package com.equationl.fastdeployocr.bean;

import java.util.ArrayList;

import ocrmodel.OcrTextItem;

/** Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, com.equationl.fastdeployocr): one recognition result, a list of text items. */
public class OcrResult {

    private final ArrayList<OcrTextItem> items;

    public OcrResult(ArrayList<OcrTextItem> items) {
        this.items = items;
    }

    /** The recognised text items. */
    public ArrayList<OcrTextItem> a() {
        return items;
    }
}
