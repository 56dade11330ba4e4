package ocrengine;

/** Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, its run types under the name the app imports). */
public enum PreferenceIdentity {
    All
}
