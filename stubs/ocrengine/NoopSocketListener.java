package ocrengine;

import android.content.Context;
import android.graphics.Bitmap;

import com.equationl.fastdeployocr.bean.OcrResult;

import java.util.ArrayList;

import ocrcallback.InitCallback;

/**
 * Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, the engine itself under the name the app imports). The native engine and its models are
 * not available here: init succeeds at once and every detection finds no text.
 */
public class NoopSocketListener {

    public NoopSocketListener(Context context) {
    }

    public void init(OcrConfig config, InitCallback callback) {
        callback.onSuccess();
    }

    /** Finds no text: the result holds an empty list. */
    public OcrResult detect(Bitmap bitmap) {
        return new OcrResult(new ArrayList<>());
    }

    public void release() {
    }
}
