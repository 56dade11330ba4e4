/*
 * Generic callback that delivers either an OcrException result or typed data.
 */
package callback;

import app.exception.OcrException;

public interface LoadCallback<T> {

    void onResult(OcrException result);

    void onData(T data);
}
