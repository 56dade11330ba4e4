package app.remote;

import org.ksoap2.serialization.SoapObject;

/**
 * Receives the answer of a SoapRetryTask: the response when its first property reads true, else
 * the server's message.
 */
public interface SoapCallback {
    void onSuccess(SoapObject result);

    void onFailure(String msg);
}
