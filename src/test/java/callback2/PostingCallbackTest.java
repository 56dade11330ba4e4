/*
 * Checks PostingCallback with the main looper paused. onSuccess is posted to the view's thread and
 * runs only once the looper is idled. onFailure reaches the target at once. With a null view,
 * onSuccess is delivered directly.
 */
package callback2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.reader2.LoadCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PostingCallbackTest {
    final List<String> results = new ArrayList<>();
    final LoadCallback target = new LoadCallback() {
        public void onSuccess() { results.add("success"); }

        public void onFailure(String message) { results.add("failure " + message); }
    };

    @Test
    public void successReachesTheReaderOnTheViewsThreadAndFailureAtOnce() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(reader);
        reader.setContentView(view);
        // Idles once so that setup work is done and the queue holds only what the callback posts.
        shadowOf(Looper.getMainLooper()).idle();
        PostingCallback callback = new PostingCallback(view, target);
        callback.onSuccess();
        callback.onFailure("no file");
        // Success is still queued at this point, so only the failure has been recorded.
        assertEquals(List.of("failure no file"), results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure no file", "success"), results);

        new PostingCallback(null, target).onSuccess();
        assertEquals("success", results.get(2));
    }
}
