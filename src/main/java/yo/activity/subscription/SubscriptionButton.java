/*
 * Draws a purchase option as a row with a label and a price, inflated from a layout into this
 * LinearLayout. The price view shrinks its text to fit. When given empty text, it is hidden, and
 * the label widens to fill the row and centers. Text alignment follows the is_rtl resource, so
 * label and price swap sides in right-to-left layouts. setColor replaces the background with a
 * recolored copy of the shared button drawable.
 */
package yo.activity.subscription;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import yo.app.free.R;
import yo.lib.android.util.ViewUtils;

public class SubscriptionButton extends LinearLayout {
	private TextView leftText;
	private TextView rightText;

	public SubscriptionButton(Context context) {
		this(context, null);
	}

	public SubscriptionButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so inflation runs for views built in code and from XML
	 * alike.
	 */
	public SubscriptionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated children directly to this layout, so the findViewById calls below
		// find them.
		inflater.inflate(R.layout.subscription_button_layout, this, true);
		leftText = (TextView)findViewById(R.id.left_text);
		rightText = (TextView)findViewById(R.id.right_text);
		updateTextGravity();
		int textSize = ViewUtils.getDimensionDp(getContext(), R.dimen.subscription_medium_text_size);
		// The price shrinks from textSize down to 2 dp in 2 dp steps to fit.
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(rightText, 2, textSize, 2, TypedValue.COMPLEX_UNIT_DIP);
		Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.subscription_button_bg);
		ViewCompat.setBackground(this, backgroundDrawable);
		// Elevation of 3 dp converted to pixels, for example 9 px at a density of 3.
		ViewCompat.setElevation(this, ViewUtils.dpToPx(getContext(), 3));
	}

	public void setLeftText(String text) {
		leftText.setText(text);
	}

	/**
	 * The early returns skip layout work when the visibility already matches; setting a second
	 * price on a visible view only changes the text.
	 */
	public void setRightText(String text) {
		rightText.setText(text);
		boolean isVisible = !TextUtils.isEmpty(text);
		if (!isVisible && rightText.getVisibility()==View.GONE) return;
		if (isVisible && rightText.getVisibility()==View.VISIBLE) return;
		rightText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams layoutParams = leftText.getLayoutParams();
		if(isVisible) {
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			updateTextGravity();
		} else {
			// With no price the label takes the full width and centers. updateTextGravity restores
			// side alignment when a price returns.
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			leftText.setGravity(Gravity.CENTER);
		}
		leftText.setLayoutParams(layoutParams);
	}

	private void updateTextGravity() {
		boolean isRtl = getResources().getBoolean(R.bool.is_rtl);
		int leftGravity = isRtl ? Gravity.CENTER_VERTICAL | Gravity.RIGHT : Gravity.CENTER_VERTICAL | Gravity.LEFT;
		int rightGravity = isRtl ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		leftText.setGravity(leftGravity);
		rightText.setGravity(rightGravity);
	}

	public void setColor(int color) {
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.subscription_button_bg);
		applyBackgroundColor(this, drawable, color);
	}

	/**
	 * Only a GradientDrawable is recolored and set; any other drawable type leaves the current
	 * background in place.
	 */
	private static void applyBackgroundColor(View view, Drawable drawable, int color) {
		Drawable.ConstantState state = drawable.getConstantState();

		// work on a mutable copy so the shared drawable stays unchanged
		drawable = state.newDrawable();
		drawable.mutate();

		if(drawable instanceof GradientDrawable) {
			GradientDrawable shape = (GradientDrawable) drawable;
			shape.setColor(color);
			ViewCompat.setBackground(view, shape);
		}
	}
}
