/*
 * Callback that receives the text-to-speech initialization status once reported.
 */
package app.audio;

public interface InitListener {
    void onInit(int status);
}
