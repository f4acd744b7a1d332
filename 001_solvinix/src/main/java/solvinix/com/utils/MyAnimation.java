package solvinix.com.utils;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations of the forms.
 */
public class MyAnimation {

    /**
     * A sideways shake of counts swings (10 px each way) within one second, drawn to a view that
     * wants the user's attention.
     */
    public static Animation shakeAnimation(int counts) {
        Animation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(counts));
        animation.setDuration(1000);
        return animation;
    }
}
