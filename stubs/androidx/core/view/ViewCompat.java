// Stand-in for AndroidX Core's ViewCompat (AndroidX is not served here): hands on to the
// framework.
package androidx.core.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {
	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	public static void setElevation(View view, float elevation) {
		view.setElevation(elevation);
	}
}
