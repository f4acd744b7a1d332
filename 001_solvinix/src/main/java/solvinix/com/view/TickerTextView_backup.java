/*
 * Shows a once-per-second countdown with a skip tap in a TextView. A Timer created during
 * construction ticks every 1000 ms from the start, but a tick does nothing unless the running flag
 * is set. While running, each tick raises the counter on the timer thread and then, on the UI
 * thread, shows the seconds left and a rounded counter background. When the counter reaches the
 * limit, the ITickerEvent listener gets onTimeOver and stop resets the view. A click reports
 * onSkipViewClicked whether or not the countdown runs.
 */
package solvinix.com.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import solvinix.com.R;
import solvinix.com.inter.ITickerEvent;

public class TickerTextView_backup extends TextView {

    Timer timer;
    int counter;
    boolean running;
    ITickerEvent tickerEvent;
    /**
     * Countdown length in seconds; start(int) replaces it.
     */
    int timeLimit=5;

    public TickerTextView_backup(Context context) {
        super(context);
        init();
    }

    public TickerTextView_backup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public TickerTextView_backup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setText("   ");
        setBackgroundColor(Color.TRANSPARENT);
        // Ticks begin at once with zero delay, so start only flips the flag. The cast in the tick
        // needs the view's context to be an Activity.
        getTimer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isRunning()) {
                    setCounter(getCounter() + 1);
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With timeLimit 5, the first tick makes the counter 1 and the text
                            // shows 4.
                            setText(String.format("%d秒跳过",timeLimit - getCounter()));
                            setBackgroundResource(R.drawable.shape_corner_splash_counter);
                            // At counter 5 of limit 5 the listener hears onTimeOver before stop
                            // cancels the timer.
                            if (getCounter()>=timeLimit) {
                                    if (getTickerEvent()!=null)
                                        getTickerEvent().onTimeOver();
                                    stop();

                            }
                        }
                    });
                }
            }
        }, 0, 1000);


        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTickerEvent() != null) {
                    getTickerEvent().onSkipViewClicked();
                }
            }
        });
    }

    public void start(int times) {
        this.timeLimit = times;
        start();
    }


    public void start() {
        setRunning(true);
    }

    public void pause() {
        setRunning(false);
    }

    public void stop() {
        getTimer().cancel();
        setRunning(false);
        setCounter(0);
        // Puts back the blank, transparent look that init sets.
        setText("   ");
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Creates the Timer on first use, which init triggers from every constructor.
     */
    public Timer getTimer() {
        if (timer == null)
            timer = new Timer();
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public ITickerEvent getTickerEvent() {
        return tickerEvent;
    }

    public void setTickerEvent(ITickerEvent tickerEvent) {
        this.tickerEvent = tickerEvent;
    }

}
