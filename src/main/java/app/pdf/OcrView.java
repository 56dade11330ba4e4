/*
 * Screen side of OcrPresenter: supplies a Context and shows loading, errors and text.
 */
package app.pdf;

import android.content.Context;

public interface OcrView {
    Context getContext();

    void setLoading(boolean loading);

    void showError(String error, long code);

    void showText(String text);
}
