/*
 * Describes one detected text item, holding the text, an int confidence, an advanced-info string
 * and a polygon list, each with a getter and setter.
 */
package com.wellelor.happyboy.beans;

import java.util.ArrayList;

public class TenectTextDetections {
    private String AdvancedInfo;
    /**
     * Confidence is an int here, unlike the float confidence in OcrResultBean, so copying a float
     * score into it needs an explicit cast.
     */
    private int Confidence;
    private String DetectedText;
    private ArrayList<TenectPolygon> Polygon;

    public String getAdvancedInfo() {
        return AdvancedInfo;
    }

    public int getConfidence() {
        return Confidence;
    }

    public String getDetectedText() {
        return DetectedText;
    }

    public ArrayList<TenectPolygon> getPolygon() {
        return Polygon;
    }

    public void setAdvancedInfo(String advancedInfo) {
        AdvancedInfo = advancedInfo;
    }

    public void setConfidence(int confidence) {
        Confidence = confidence;
    }

    public void setDetectedText(String detectedText) {
        DetectedText = detectedText;
    }

    public void setPolygon(ArrayList<TenectPolygon> polygon) {
        Polygon = polygon;
    }
}
