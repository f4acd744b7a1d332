/*
 * List whose rows scroll sideways in step with a header layout, while vertical scrolling stays
 * with the list. Each touch event goes first to normal list handling and then to a gesture
 * detector. Horizontal scroll distances move the header and scroll the second child of every
 * visible row to a shared offset. After the first measure with data, the list and header widths
 * are set from the measured width of the first adapter row. mListHead must be assigned before any
 * scroll or width reset, and reset() returns the offset and header to the start and allows the
 * widths to be recomputed.
 */
package com.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

public class HVListView extends ListView {
	private GestureDetector mGesture;
	private int mOffset = 0;
	public LinearLayout mListHead;

	public HVListView(Context c, AttributeSet attrs) {
		super(c, attrs);
		mGesture = new GestureDetector(c, mOnGesture);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// The detector's result, not the list's, is returned as whether the event was handled;
		// onDown returns true so the detector keeps receiving the gesture.
		return mGesture.onTouchEvent(ev);
	}

	private int screenWidth = 0;

	public int getScreenWidth() {
		if (screenWidth == 0)
			screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		return screenWidth;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent arg0) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float distanceX, float arg3) {
			synchronized (HVListView.this.getContext()) {
				int absDistance = (int) distanceX;
				int scrollX = mListHead.getScrollX();
				int listWidth = HVListView.this.getWidth();
				int newScrollX = scrollX + absDistance;

				// Example: with the header at scroll 0 and distance -30, the move is cancelled. At
				// the right edge the move is cut so that scroll plus screen width equals list
				// width: list 1500, screen 1080, scroll 400 and distance 50 give 20.
				if (newScrollX < 0) {
					absDistance = 0;
				}
				if (newScrollX + HVListView.this.getScreenWidth() > listWidth) {
					absDistance = listWidth - HVListView.this.getScreenWidth() - scrollX;
				}
				mOffset += absDistance;

				int childCount = HVListView.this.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ViewGroup subView = (ViewGroup) HVListView.this.getChildAt(i);
					// Each row is cast to a ViewGroup whose child at index 1 is the scrolling
					// part; rows that come into view pick up the offset on the next scroll.
					View hv = subView.getChildAt(1);
					if (hv.getScrollX() != mOffset)
						hv.scrollTo(mOffset, 0);
				}

				mListHead.scrollBy(absDistance, 0);
				return true;
			}
		}
	};

	
	public boolean hasResetWidth=false;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!hasResetWidth && getAdapter() != null && getAdapter().getCount() > 0) {
			hasResetWidth=true;
			// The width reset is posted so it runs after the current measure pass instead of
			// changing layout params during it.
			post(new Runnable() {

				@Override
				public void run() {
					resetWidth();
				}
			});
		}
	}
	public void resetWidth() {
		View item = getAdapter().getView(0, null, this);
		// UNSPECIFIED specs give the row's full natural width, not one clipped to the screen.
		item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = item.getMeasuredWidth();
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = width;
		this.setLayoutParams(lp);

		lp = mListHead.getLayoutParams();
		// The header gets the row width minus the fixed first column of its parent. The header's
		// own params object is updated and reapplied to the header.
		lp.width = width - ((ViewGroup) mListHead.getParent()).getChildAt(0).getMeasuredWidth();
		mListHead.setLayoutParams(lp);
	}

	public void reset() {
		mOffset = 0;
		hasResetWidth=false;
		mListHead.scrollTo(0, 0);
	}
}
