/*
 * Draws one ImageView dot per page from a shared drawable and marks the chosen dot through the
 * view's selected state, so the drawable needs a selected state to look different.
 */
package yo.lib.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import yo.lib.android.util.ViewUtils;

/**
 * A row of dots, one per page; the selected page's dot is in the selected state.
 */
public class YoDotsView extends LinearLayout {
	private int drawableRes;

	public YoDotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set this before setItemsCount, because each dot takes the drawable only when it is created.
	 */
	public void setDrawableRes(int drawableRes) {
		this.drawableRes = drawableRes;
	}

	public void setItemsCount(int count) {
		removeAllViews();
		int padding = Math.round(ViewUtils.dpToPx(getContext(), 4));
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(drawableRes);
			dot.setPadding(padding, padding, padding, padding);
			addView(dot);
		}
	}

	public void setSelected(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index outside 0 to count-1 leaves every dot unselected.
			getChildAt(i).setSelected(i == index);
		}
	}
}
