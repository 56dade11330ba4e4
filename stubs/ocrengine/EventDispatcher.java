package ocrengine;

/** Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, its precisions under the name the app imports). */
public enum EventDispatcher {
    LiteInt8
}
