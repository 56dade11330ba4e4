/*
 * Opens the app's launcher screen once and prints what it shows. A StubServer is started in a
 * fresh temp directory. The launcher activity is found by asking the package manager for a
 * MAIN/LAUNCHER intent limited to the app's own package, and Robolectric builds it. The visible
 * texts of its window are printed before the server stops. print walks the view tree depth first,
 * printing TextView texts and, for a ListView, every row its adapter can build.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The start (README): starts the stand-in server, launches the
 * manifest's launcher activity under Robolectric and prints what its screen shows. Run with
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.wellelor.happyboy.HappyApplication.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.launch(Files.createTempDirectory("stubserver").toFile());
        System.out.println("stand-in server: proxy on port " + server.port());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; with no launcher activity in the manifest, get(0)
        // throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setClassName points the intent at exactly the resolved activity, and setup() drives it
        // through create, start and resume so its views exist.
        Activity activity = Robolectric.buildActivity(main, launcher.setClassName(info.activityInfo.packageName, main.getName())).setup().get();
        System.out.println("launcher: " + main.getName());
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    /** Prints the texts of the visible views, and every row of a list. */
    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before ViewGroup, since a ListView is also a ViewGroup and would otherwise be
        // walked child by child.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows come from the adapter rather than the list's children, so rows not laid out on
            // screen print too, numbered from 1.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(indent + (i + 1) + ". " + (row instanceof TextView ? ((TextView) row).getText() : row));
            }
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
