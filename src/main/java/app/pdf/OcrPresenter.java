/*
 * Sends a bitmap to an OCR client and drives an OcrView through the outcome. recognize reads the
 * line-feed preference, turns loading on and starts the request. The shared callback turns loading
 * off, then either shows an error with the exception's code or joins the recognized lines into one
 * string.
 */
package app.pdf;

import android.graphics.Bitmap;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.utils.SPUtils;

import app.exception.OcrException;
import app.ocr.VivoOcrClient;
import callback.LoadCallback;
import model.OcrResult2;
import model.TextBlock;

public class OcrPresenter {

    public OcrView view;
    private String language;
    private boolean lineFeed;
    private LoadCallback<OcrResult2> callback = new LoadCallback<OcrResult2>() {
        @Override
        public void onResult(OcrException ex) {
            view.setLoading(false);
            view.showError(view.getContext().getString(R.string.identity_failure_or_no_data), ex.getCode());
        }

        @Override
        public void onData(OcrResult2 data) {
            StringBuilder sb = new StringBuilder();
            // With line feed on, a newline follows every line, the last included: lines A and B
            // give "A\nB\n", and "AB" with it off.
            for (TextBlock line: data.getLines()) {
                sb.append(line.getText());
                if (lineFeed)
                    sb.append("\n");
            }
            view.setLoading(false);
            view.showText(sb.toString());
            onDetach();
        }
    };

    public OcrPresenter(OcrView view) {
        this.view = view;
        this.language = "1";
    }

    public void onDetach() {}

    public void recognize(Bitmap bitmap) {
        // Defaults to true when unset; it is read on every call, so a changed setting applies to
        // the next recognition.
        lineFeed = (boolean)SPUtils.get(view.getContext(), "local_book",
                "pdf_line_feed", true);
        view.setLoading(true);
        new VivoOcrClient(view.getContext()).recognizeText(bitmap, callback);
    }

}
