/*
 * Splash-screen countdown view that shows the seconds left as skip text. It tells an ITickerEvent
 * listener when time runs out or when the view is tapped. A Timer is scheduled once at
 * construction and ticks every second from then on, but a tick counts only while running is true,
 * so start, pause and stop just set that flag and reset state. The counting happens on the timer
 * thread, and the text update is posted to the UI thread of the hosting Activity.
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

/**
 * @描述 带计时功能的计时控件 使用了功能 Timer、 TimerTask
 */
public class TickerTextView extends TextView {

    /**
     * 定时器
     */
    Timer timer;

    /**
     * 计时器
     */
    int counter;
    /**
     * 计时器的标志
     */
    boolean running;

    /**
     * 计时结束后的逻辑处理
     */
    ITickerEvent tickerEvent;

    public TickerTextView(Context context) {
        super(context);
        init();
    }

    public TickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**多少秒后结束所有活动 */
    int timeLimit = 5;

    /**
     * 初始化
     */
    private void init() {
        setText("   ");
        setBackgroundColor(Color.TRANSPARENT);
        // Scheduled once per view, with no delay and a one-second period. The view's Context must
        // be an Activity, because each tick casts it to post UI work. The timer is already running
        // before start, so the first counted tick arrives up to one second after start is called.
        getTimer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //是否在运行中
                if (isRunning()) {
                    //增加一次计数
                    setCounter(getCounter() + 1);
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows timeLimit minus the ticks so far. Example with a limit of 5:
                            // ticks 1 to 5 show 4, 3, 2, 1, 0, and at the fifth tick onTimeOver
                            // fires and stop runs.
                            setText(String.format("跳过 %d", timeLimit - getCounter()));
                            //设置圆角背景
                            setBackgroundResource(R.drawable.shape_corner_splash_counter);
                            if (getCounter() >= timeLimit) {
                                //如果计数器大于开屏广告展示的持续时间，则停止计时跳过，正式打开应用主界面
                                if (getTickerEvent() != null)
                                    getTickerEvent().onTimeOver();
                                // stop cancels the Timer. Scheduling happens only in init, and
                                // getTimer keeps returning the cancelled instance, so a stopped
                                // view does not count again after a later start.
                                stop();//计数完成后，需要停掉定时器
                            }
                        }
                    });
                }
            }
        }, 0, 1000);//间隔一秒执行一次
        //标记为可点击
        setClickable(true);
        //控件的点击事件监听
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户可以点击跳过，等于停止开屏广告的展示，进入应用的首页主界面
                if (getTickerEvent() != null)
                    getTickerEvent().onSkipViewClicked();
            }
        });
    }

    /**
     * 开启计时
     */
    public void start(int timeLimit) {
        //开屏时长默认5秒
        this.timeLimit = timeLimit;
        // start() on its own keeps the previous limit, which is 5 until changed.
        start();
    }

    /**
     * 开启计时
     */
    public void start() {
        setRunning(true);
    }

    /**
     * 暂停计时
     */
    public void pause() {
        // Keeps the counter, so a later start resumes from where it paused.
        setRunning(false);
    }

    /**
     * 停止计时
     */
    public void stop() {
        getTimer().cancel();
        setRunning(false);
        setCounter(0);
        setText("   ");
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 获取计时器对象
     */
    public Timer getTimer() {
        if (this.timer == null)
            this.timer = new Timer();
        return this.timer;
    }

    /**
     * 设置计时器
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    /**
     * 获取当前计时的次数
     */
    public int getCounter() {
        return counter;
    }

    /**
     * 设置共计时了多少次
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * 是否正在计时
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 维护运行状态
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * 获取计时触发事件的处理事件
     */
    public ITickerEvent getTickerEvent() {
        return tickerEvent;
    }

    /**
     * 设置当计时结束后的回调
     */
    public void setTickerEvent(ITickerEvent tickerEvent) {
        this.tickerEvent = tickerEvent;
    }
}
