package ocrengine;

/** Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, its model versions under the name the app imports). */
public enum ConnectionBase {
    V3
}
