// Stand-in for AndroidX's ViewPager (AndroidX is not served here): it shows one page at a time; a
// sideways drag reports SCROLL_STATE_DRAGGING and, when let go, turns to the next or previous page.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Unlike AndroidX, this stub keeps only the current page alive, never calls onPageScrolled and
 * never reports a settling state.
 */
public class ViewPager extends FrameLayout {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	private int currentItem = -1;
	private Object page;
	private float downX;
	private boolean dragging;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(0);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		if (item == currentItem) return;
		if (page != null) adapter.destroyItem(this, currentItem, page);
		currentItem = item;
		page = adapter.instantiateItem(this, item);
		if (listener != null) listener.onPageSelected(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every touch is taken from the children, so pages get no taps; AndroidX intercepts only
		// sideways drags.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragging = true;
					if (listener != null) listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!dragging) break;
				dragging = false;
				int item = currentItem + (event.getX() < downX ? 1 : -1);
				if (item >= 0 && item < adapter.getCount()) setCurrentItem(item);
				if (listener != null) listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
				break;
		}
		return true;
	}
}
