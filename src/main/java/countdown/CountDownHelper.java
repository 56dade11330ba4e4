/*
 * Wraps a 60-second CountDownTimer with one-second ticks and reports whole seconds left to the
 * listener; start restarts the count, and cancel stops it.
 */
package countdown;

import android.os.CountDownTimer;

/** The 60-second countdown of the "get code" button: one tick a second, then finish. */
public class CountDownHelper {

    private static final long SECONDS = 60;

    private final CountDownListener listener;
    private CountDownTimer timer;

    public CountDownHelper(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        cancel();
        timer = new CountDownTimer(SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the first tick reads 60, not 59: 59,980 ms left gives (59,980 +
                // 999) / 1000 = 60.
                listener.onTick((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
