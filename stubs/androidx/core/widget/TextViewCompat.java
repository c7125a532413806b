// Stand-in for AndroidX Core's TextViewCompat (AndroidX is not served here): hands on to the
// framework.
package androidx.core.widget;

import android.widget.TextView;

public class TextViewCompat {
	public static void setAutoSizeTextTypeUniformWithConfiguration(TextView textView, int min, int max, int step, int unit) {
		textView.setAutoSizeTextTypeUniformWithConfiguration(min, max, step, unit);
	}
}
