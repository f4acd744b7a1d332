/*
 * Title bar built from the view_titlebar layout, with left text, middle text and a right button
 * made of an image and a text. ini inflates the layout, clears the texts and the right button, and
 * then applies styled attributes read by index from the TitleBarView styleable. These are the
 * right image, the left text, the middle text, the right text, a flag that hides the left text,
 * and the name of a click handler method. The inner ImageButton wraps the right button's views and
 * is created lazily by getRightImageButton, which ini calls before any attribute is applied.
 */
package com.sm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import solvinix.com.R;

public class TitleBarView extends LinearLayout {
	/**
	 * This is an inner class, so its findViewById calls search the enclosing title bar; clicks and
	 * visibility go to the panel pnl_btn_rigth, not to the image or text.
	 */
	public class ImageButton {
		TextView textView;
		ImageView imageView;

		public void setVisible(int visible) {
			findViewById(R.id.pnl_btn_rigth).setVisibility(visible);
		}

		public void setImageButton(int imageResource, String text, OnClickListener ocl) {
			// A resource id of 0 or less clears the image instead of loading one.
			if (imageResource > 0)
				imageView.setImageResource(imageResource);
			else
				imageView.setImageDrawable(null);
			textView.setText(text);

			setOnClickListener(ocl);
		}

		public void setOnClickListener(OnClickListener ocl) {
			findViewById(R.id.pnl_btn_rigth).setOnClickListener(ocl);
		}
	}

	TextView tvLeft, tvMid;

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ini(getContext(), attrs);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini(getContext(), attrs);
	}

	public TitleBarView(Context context) {
		super(context);
		ini(getContext(), null);
	}

	public void ini(Context context, AttributeSet attrSet) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.view_titlebar, this);

		tvLeft = (TextView) findViewById(R.id.title_left);
		tvMid = (TextView) findViewById(R.id.title_mid);

		tvLeft.setText("");
		tvMid.setText("");

		// This leaves the right button with no image, empty text and no listener, and it also
		// creates the wrapper before the attribute code uses its views.
		getRightImageButton().setImageButton(0, "", null);

		if (attrSet != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrSet, R.styleable.TitleBarView);

			Drawable drawable = typedArray.getDrawable(4);
			if (drawable != null)
				getRightImageButton().imageView.setImageDrawable(drawable);

			CharSequence text = typedArray.getString(1);
			if (!TextUtils.isEmpty(text))
				setLeftText(text);

			text = typedArray.getString(2);
			if (!TextUtils.isEmpty(text))
				setMidText(text);

			text = typedArray.getString(5);
			if (!TextUtils.isEmpty(text))
				getRightImageButton().textView.setText(text);

			// When the flag is true the left text view is set to GONE so it takes no space;
			// otherwise it is shown.
			boolean isHome = typedArray.getBoolean(0, false);
			getLeftButton().setVisibility(isHome ? View.GONE : View.VISIBLE);

			text = typedArray.getString(3);
			if (!TextUtils.isEmpty(text))
				setRightImageButtonOnClick(text.toString());
		}

	}

	public void setLeftText(CharSequence text) {
		tvLeft.setText(text);
	}

	public void setLeftText(CharSequence text, View.OnClickListener onClickListener) {
		setLeftText(text);
		// A null listener leaves any existing listener in place.
		if (onClickListener != null)
			findViewById(R.id.title_left).setOnClickListener(onClickListener);
	}

	public void setMidText(CharSequence text) {
		tvMid.setText(text);
	}

	public ImageButton rightImageButton;

	public ImageButton getRightImageButton() {
		if (rightImageButton == null) {
			rightImageButton = new ImageButton();
			rightImageButton.imageView = (ImageView) findViewById(R.id.iv_right_image);
			rightImageButton.textView = (TextView) findViewById(R.id.tv_right_text);
		}
		return rightImageButton;
	}

	public TextView getLeftButton() {
		return (TextView) findViewById(R.id.title_left);
	}

	/**
	 * On the first click this looks up the named method on the context's class by reflection and
	 * caches it; the method must be public and take one View. A failed lookup, an access failure
	 * or an exception thrown inside the method each become an IllegalStateException.
	 */
	private void setRightImageButtonOnClick(final String handlerName) {
		if (handlerName != null) {
			getRightImageButton().setOnClickListener(new OnClickListener() {
				private Method mHandler;

				public void onClick(View v) {
					if (mHandler == null) {
						try {
							mHandler = getContext().getClass().getMethod(handlerName, View.class);
						} catch (NoSuchMethodException e) {
							// This is the title bar's own id, and it is used only in the error
							// message.
							int id = getId();
							String idText = id == NO_ID ? "" : " with id '" + getContext().getResources().getResourceEntryName(id) + "'";
							throw new IllegalStateException("Could not find a method " + handlerName + "(View) in the activity " + getContext().getClass() + " for onClick handler" + " on view " + getClass() + idText, e);
						}
					}

					try {
						// The context is the receiver and the right button panel is passed as the
						// View argument.
						mHandler.invoke(getContext(), findViewById(R.id.pnl_btn_rigth));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("Could not execute non " + "public method of the activity", e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException("Could not execute " + "method of the activity", e);
					}
				}
			});
		}
	}
}
