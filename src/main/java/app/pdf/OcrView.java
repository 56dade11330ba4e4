package app.pdf;

import android.content.Context;

public interface OcrView {
    Context getContext();

    void setLoading(boolean b);

    void showError(String error, long timestamp);

    void showText(String string);
}
