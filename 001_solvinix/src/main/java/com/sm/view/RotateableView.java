/*
 * Draws a bitmap and repeatedly animates a rotation of it about the vertical axis using a Camera.
 * The bitmap resource and the target angle come from custom attributes in a fixed namespace. A
 * Handler steps the current angle up by 10 degrees every 100 ms until it reaches the target, then
 * waits 10 s, resets to 0 and starts again. Detaching from the window cancels the loop, and
 * attaching restarts it if nothing is pending.
 */
package com.sm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class RotateableView extends View {
	private Bitmap mBackGroudDrawable;
	private int mBackGroudDrawableId;
	private int mBackGroundWidth, mBackGroundHeight;
	private float mRotateDegrees;
	private float mRotateDegreesTmp;
	private Matrix matrix;
	private Camera camera;
	private final String namespace = "http://com.bill.cn";
	private int centerX, centerY;
	

	public RotateableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackGroudDrawableId = attrs.getAttributeResourceValue(namespace, "background1", 0);
		// The bitmap is decoded once here and reused for every measure and draw.
		mBackGroudDrawable = BitmapFactory.decodeResource(context.getResources(), mBackGroudDrawableId);
		mRotateDegrees = attrs.getAttributeFloatValue(namespace, "rotateDegrees", 0);
		matrix = new Matrix();
		camera = new Camera();
		// The constructor queues the first step 3 s out; onAttachedToWindow queues another only if
		// no step is pending, so the loop is not doubled.
		handler.sendEmptyMessageDelayed(msgContinue, 3000);
	}

	final int msgContinue = 0x101;
	final int msgStop = 0x102;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgContinue:
				// Example: with a target of 45 the angle steps 0, 10, 20, 30, 40, 50; the last
				// step overshoots because the check runs before adding 10.
				if (mRotateDegreesTmp < mRotateDegrees) {
					mRotateDegreesTmp += 10;
					invalidate();
					sendEmptyMessageDelayed(msgContinue, 100);
				} else {
					handler.sendEmptyMessage(msgStop);
				}
				break;
			case msgStop:
				Message m = Message.obtain();
				mRotateDegreesTmp = 0;
				// After the pause the cycle restarts from 0 degrees.
				handler.sendEmptyMessageDelayed(msgContinue, 10000);
				break;
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!handler.hasMessages(msgContinue) && !handler.hasMessages(msgStop)) {
			handler.sendEmptyMessageDelayed(msgContinue, 3000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing all messages stops the loop, so no steps stay queued for a detached view.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mBackGroundHeight = mBackGroudDrawable.getHeight();
		mBackGroundWidth = mBackGroudDrawable.getWidth();
		centerX = mBackGroundWidth / 2;
		centerY = mBackGroundHeight / 2;
		// A target of exactly 90 degrees swaps width and height for the measured size.
		if (mRotateDegrees == 90) {
			setMeasuredDimension(mBackGroundHeight, mBackGroundWidth);
		} else {
			setMeasuredDimension(mBackGroundWidth, mBackGroundHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		camera.save();
		camera.rotateY(mRotateDegreesTmp);
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting by minus the center before the camera matrix and back after it makes the
		// rotation turn around the bitmap's middle instead of its left edge.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

		canvas.drawBitmap(mBackGroudDrawable, matrix, null);
	}
}
