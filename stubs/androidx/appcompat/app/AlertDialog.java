// Stand-in for AndroidX AppCompat's AlertDialog (AndroidX is not served here): the framework's
// AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context) {
		super(context);
	}

	/**
	 * This Builder keeps only a view and a cancel listener, while the AppCompat Builder also takes
	 * a title, message, buttons and theme.
	 */
	public static class Builder {
		private final Context context;
		private View view;
		private DialogInterface.OnCancelListener onCancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			onCancelListener = listener;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(context);
			dialog.setView(view);
			dialog.setOnCancelListener(onCancelListener);
			return dialog;
		}
	}
}
