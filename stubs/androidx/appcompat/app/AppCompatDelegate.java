// Stand-in for AndroidX AppCompat's AppCompatDelegate (AndroidX is not served here): the framework
// inflates vector drawables itself, so nothing needs switching on.
package androidx.appcompat.app;

public class AppCompatDelegate {
	public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
	}
}
