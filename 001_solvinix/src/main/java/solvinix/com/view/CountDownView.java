package solvinix.com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down whole seconds from setCountdownTime, showing the seconds left, and tells its
 * listener when it reaches 0.
 */
public class CountDownView extends TextView {

    public interface OnCountDownFinishListener {
        void countDownFinished();
    }

    int countdownTime;
    int left;
    OnCountDownFinishListener listener;
    Handler handler = new Handler(Looper.myLooper());

    Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            setText(String.valueOf(left));
            if (left > 0) {
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.countDownFinished();
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountdownTime(int seconds) {
        countdownTime = seconds;
    }

    public void setAddCountDownListener(OnCountDownFinishListener listener) {
        this.listener = listener;
    }

    /** (Re)starts from countdownTime. */
    public void startCountDown() {
        handler.removeCallbacks(tick);
        left = countdownTime;
        setText(String.valueOf(left));
        handler.postDelayed(tick, 1000);
    }
}
