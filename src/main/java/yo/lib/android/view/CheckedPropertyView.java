/*
 * Builds its children in code: a radio button, followed by a vertical column with a medium-styled
 * title above a plain summary. The row itself follows the LinearLayout's orientation, which is
 * horizontal by default. The setters pass values straight to those views, so a listener set here
 * also fires when setChecked changes the state.
 */
package yo.lib.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * A list row with a radio button, a title and a summary.
 */
public class CheckedPropertyView extends LinearLayout {
	private final RadioButton radioButton;
	private final TextView title;
	private final TextView summary;

	public CheckedPropertyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radioButton = new RadioButton(context);
		// The radio button is added first so that it sits at the start of the row, before the text
		// column.
		addView(radioButton);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		title = new TextView(context);
		title.setTextAppearance(android.R.style.TextAppearance_Material_Medium);
		summary = new TextView(context);
		texts.addView(title);
		texts.addView(summary);
		addView(texts);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setSummary(String text) {
		summary.setText(text);
	}

	public void setChecked(boolean checked) {
		radioButton.setChecked(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		radioButton.setOnCheckedChangeListener(listener);
	}
}
