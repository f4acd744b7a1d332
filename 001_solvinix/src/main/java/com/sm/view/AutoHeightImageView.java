/*
 * Image view whose height follows its width at a fixed aspect ratio, capped by maxHeight.
 * onMeasure takes the ratio from a preset image size when one was given through setPreImageSize,
 * and otherwise from the drawable's intrinsic size. With neither, it falls back to normal
 * ImageView measuring.
 */
package com.sm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoHeightImageView extends ImageView {
	int preImageWidth, preImageHeight;
	int maxHeight;

	public AutoHeightImageView(Context context) {
		super(context);
	}

	public AutoHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.maxHeight });

		// With no attribute the cap defaults to Integer.MAX_VALUE, which means no cap; the other
		// constructors leave it 0, which onMeasure also treats as no cap.
		maxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
	}

	public AutoHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getPreImageWidth() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 300 with a preset 400x300 image gives ceil(300*300/400) = 225.
			int height = (int) Math.ceil((float) width * (float) (getPreImageHeight()) / (float) getPreImageWidth());

			setMeasuredDimension(width, maxHeight > 0 ? Math.min(height, maxHeight) : height);
		} else {
			Drawable d = getDrawable();
			if (d != null) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());

				if (maxHeight > 0)
					height = Math.min(height, maxHeight);
				setMeasuredDimension(width, height);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * A positive width here makes onMeasure ignore the drawable's own size; the call only stores
	 * values and does not request a new layout.
	 */
	public void setPreImageSize(int width, int height) {
		setPreImageWidth(width);
		setPreImageHeight(height);
	}

	public int getPreImageWidth() {
		return preImageWidth;
	}

	public void setPreImageWidth(int preImageWidth) {
		this.preImageWidth = preImageWidth;
	}

	public int getPreImageHeight() {
		return preImageHeight;
	}

	public void setPreImageHeight(int preImageHeight) {
		this.preImageHeight = preImageHeight;
	}

}
