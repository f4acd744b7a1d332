/*
 * Converts density-independent pixel values to screen pixels using the display metrics of the
 * Context passed to the constructor.
 */
package me.cysaria.widget;

import android.content.Context;
import android.util.TypedValue;

public class Util {
    private Context mContext;

    public Util(Context context) {
        mContext = context;
    }

    public float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics());
    }


}
