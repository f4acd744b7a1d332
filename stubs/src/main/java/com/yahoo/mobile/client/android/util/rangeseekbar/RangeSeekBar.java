// Stand-in for the RangeSeekBar widget (yahoo rangeseekbar): a bar with two thumbs that select a
// range between an absolute minimum and maximum. The bounds come from the layout attributes
// "absoluteMinValue" and "absoluteMaxValue" (app namespace, http://schemas.android.com/apk/res-auto;
// the app declares them in its attrs), read by name because this module has no R; they default
// to 0 and 100. Whole-number bounds give Integer values, others Double. Setting a value clamps it
// into range and tells no one; a touch moves the nearest thumb and tells the listener of each
// change.
package com.yahoo.mobile.client.android.util.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private double absMin = 0, absMax = 100, selMin, selMax;
    private boolean integer = true;
    private int dragged; // 0 none, 1 min thumb, 2 max thumb
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            absMin = readAttr(attrs, "absoluteMinValue", absMin);
            absMax = readAttr(attrs, "absoluteMaxValue", absMax);
        }
        integer = absMin == Math.rint(absMin) && absMax == Math.rint(absMax);
        selMin = absMin;
        selMax = absMax;
    }

    private static double readAttr(AttributeSet attrs, String name, double def) {
        String v = attrs.getAttributeValue(APP_NS, name);
        if (v == null) v = attrs.getAttributeValue(null, name);
        try {
            return v == null ? def : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    private T toValue(double v) {
        return (T) (integer ? (Number) (int) Math.round(v) : (Number) v);
    }

    private double normalize(double v) {
        return integer ? Math.round(v) : v;
    }

    public T getSelectedMinValue() {
        return toValue(selMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selMax);
    }

    public void setSelectedMinValue(T value) {
        selMin = Math.max(absMin, Math.min(selMax, normalize(value.doubleValue())));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selMax = Math.min(absMax, Math.max(selMin, normalize(value.doubleValue())));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private float toX(double value) {
        float left = getPaddingLeft() + radius, right = getWidth() - getPaddingRight() - radius;
        return absMax == absMin ? left : (float) (left + (value - absMin) / (absMax - absMin) * (right - left));
    }

    private double toValueAt(float x) {
        float left = getPaddingLeft() + radius, right = getWidth() - getPaddingRight() - radius;
        double f = right <= left ? 0 : Math.max(0, Math.min(1, (x - left) / (right - left)));
        return normalize(absMin + f * (absMax - absMin));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb; on a tie the min thumb when touched left of it
                float dMin = Math.abs(x - toX(selMin)), dMax = Math.abs(x - toX(selMax));
                dragged = dMin < dMax || (dMin == dMax && x < toX(selMin)) ? 1 : 2;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (dragged != 0) moveThumb(toValueAt(x));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(double v) {
        double oldMin = selMin, oldMax = selMax;
        if (dragged == 1) selMin = Math.min(v, selMax);
        else selMax = Math.max(v, selMin);
        if (selMin != oldMin || selMax != oldMax) {
            invalidate();
            if (listener != null) listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(absMin), y, toX(absMax), y, paint);
        paint.setColor(0xff4b8bd8);
        canvas.drawLine(toX(selMin), y, toX(selMax), y, paint);
        canvas.drawCircle(toX(selMin), y, radius, paint);
        canvas.drawCircle(toX(selMax), y, radius, paint);
    }
}
