// Stand-in for AndroidX Fragment (androidx.fragment.app.Fragment): the framework's
// android.app.Fragment, managed by the activity's framework FragmentManager.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
