/*
 * Text view that counts down to an end time on the elapsedRealtime clock and shows the remaining
 * time. start() sets the end time and runs tick(). tick() shows the time and reschedules itself on
 * a main-thread Handler for the next whole-second boundary; when the end time passes, it shows
 * zero and calls the end listener. mRunning gates every tick: stop() clears it. Detaching only
 * removes the pending tick, so attaching again resumes from the same end time.
 */
package com.pelbelia.common.custom.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * 倒计时控件（接口同 iwgang CountdownView：start / stop / allShowZero / OnCountdownEndListener），
 * 以文字显示剩余时间（秒向上取整）："HH:mm:ss"，超过一天时为 "d天 HH:mm:ss"。
 * 按结束时刻计时，每整秒刷新一次；离开窗口时暂停刷新，回到窗口时按剩余时间继续。
 */
public class CountdownView extends AppCompatTextView {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Main-looper handler, so ticks and text updates run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mEndTime;//结束时刻 (elapsedRealtime)
    private boolean mRunning;
    private OnCountdownEndListener mOnCountdownEndListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始倒计时
     *
     * @param millisecond 毫秒，<= 0 时直接显示 0 并结束
     */
    public void start(long millisecond) {
        // Removing the pending tick first stops a restart from leaving two tick chains running.
        mHandler.removeCallbacks(mTick);
        // A value of 0 or less puts the end time in the past, so the tick right after this ends
        // the countdown at once.
        mEndTime = SystemClock.elapsedRealtime() + millisecond;
        mRunning = true;
        tick();
    }

    /**
     * 停止倒计时，显示保持不变，不回调结束
     */
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * 全部显示为 0
     */
    public void allShowZero() {
        updateShow(0);
    }

    /**
     * 显示剩余时间
     */
    public void updateShow(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        // Example: 90061000 ms gives 1 day, 1 h, 1 min, 1 s, shown as "1天 01:01:01"; any leftover
        // below one second is dropped.
        long day = ms / DAY;
        long hour = ms % DAY / HOUR;
        long minute = ms % HOUR / MINUTE;
        long second = ms % MINUTE / SECOND;
        String time = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        setText(day > 0 ? day + "天 " + time : time);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener onCountdownEndListener) {
        mOnCountdownEndListener = onCountdownEndListener;
    }

    private void tick() {
        if (!mRunning) {
            return;
        }
        long remain = mEndTime - SystemClock.elapsedRealtime();
        if (remain <= 0) {
            // 先结束再回调，回调里可以重新 start
            mRunning = false;
            updateShow(0);
            if (mOnCountdownEndListener != null) {
                mOnCountdownEndListener.onEnd(this);
            }
            return;
        }
        // 显示向上取整到秒，剩余时间跨过整秒时刷新
        updateShow((remain + SECOND - 1) / SECOND * SECOND);
        long delay = remain % SECOND;
        // An exact multiple of a second waits a full second instead of posting with zero delay.
        mHandler.postDelayed(mTick, delay == 0 ? SECOND : delay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a running countdown is resumed; tick() right away refreshes the display from the
        // saved end time.
        if (mRunning) {
            mHandler.removeCallbacks(mTick);
            tick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 只停刷新，保留结束时刻
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
