// Stand-in for AndroidX FragmentManager (androidx.fragment.app.FragmentManager): wraps the
// activity's framework android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {

    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }
}
