/*
 * A RelativeLayout whose measured height is capped at the ad_max_height dimension, which each
 * constructor reads in pixels.
 */
package solvinix.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import solvinix.com.R;

public class LimitedRelativeLayout extends RelativeLayout {
    int adMaxHeight = 0;

    public LimitedRelativeLayout(Context context) {
        super(context);
        adMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_max_height);
    }

    public LimitedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_max_height);
    }

    public LimitedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_max_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces whatever height limit the parent passed with AT_MOST adMaxHeight. The layout
        // can then be shorter than the cap but never taller, even when the parent offers more
        // room; the width is measured as given.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(adMaxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
