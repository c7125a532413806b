/*
 * Shows a transparent layout and, on each start, relaunches MainActivity with CLEAR_TOP and
 * SINGLE_TOP, carrying over the action, extras and categories of the intent that started it.
 */
package yo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import yo.app.free.R;

/**
 * Forwards the launching intent to MainActivity.
 */
public class MainProxyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent_layout);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Intent intent = new Intent(this, MainActivity.class);
		// With both flags set, an existing MainActivity at the top of the stack receives the
		// intent through onNewIntent instead of a new instance being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		copyIntentData(getIntent(), intent);

		startActivity(intent);
	}

	/**
	 * Each of the action, extras and categories is copied only when the source has it.
	 */
	private void copyIntentData(Intent source, Intent destination) {
		if (source.getAction() != null)
			destination.setAction(source.getAction());
		if (source.getExtras() != null)
			destination.putExtras(source);
		if (source.getCategories() != null) {
			for (String category : source.getCategories())
				destination.addCategory(category);
		}
	}
}
