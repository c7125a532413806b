// Stand-in for AndroidX's Fragment (AndroidX is not served here): the framework's fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
