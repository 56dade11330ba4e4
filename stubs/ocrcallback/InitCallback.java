package ocrcallback;

/** Stand-in for the offline OCR engine (FastDeploy / Paddle OCR wrapper, its init callback under the name the app imports). */
public interface InitCallback {

    void onSuccess();

    void onError(Throwable t);
}
