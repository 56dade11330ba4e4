package ocrmodel;

import java.util.List;

/** Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, its text item model under the name the app imports): one recognised text item. */
public class OcrTextItem {

    private final String text;
    private final float confidence;
    private final String direction;
    private final List<android.graphics.Point> points;

    public OcrTextItem(String text, float confidence, String direction, List<android.graphics.Point> points) {
        this.text = text;
        this.confidence = confidence;
        this.direction = direction;
        this.points = points;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getDirection() {
        return direction;
    }

    public List<android.graphics.Point> getPoints() {
        return points;
    }
}
