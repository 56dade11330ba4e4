package countdown;

/** Hears the resend-code countdown, on the UI thread. */
public interface CountDownListener {

    void onTick(long secondsLeft);

    void onFinish();
}
