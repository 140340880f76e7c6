/*
 * Main-thread repeating timer. start() resets the state and posts one Runnable, which reschedules
 * itself each period until the tick reaches count or stop() sets mDone. Any count of zero or below
 * never ends on its own.
 */
package com.pelbelia.main.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程定时器：start(period, count) 后每 period 毫秒回调一次 onTime，
 * 回调 count 次后结束，count 为 -1 时一直运行到 stop()。
 */
public class TimerTask {

    public interface OnTimeListener {
        /**
         * @param tick 第几次回调，从 1 开始
         */
        void onTime(Object tick);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnTimeListener mOnTimeListener;
    private int mPeriod;
    private int mCount;
    private int mTick;
    private boolean mDone = true;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDone) {
                return;
            }
            mTick++;
            // With start(1000, 3), ticks 1 and 2 repost and tick 3 sets mDone, so onTime fires at
            // about 1, 2 and 3 seconds.
            if (mCount > 0 && mTick >= mCount) {
                mDone = true;
            } else {
                mHandler.postDelayed(this, mPeriod);
            }
            // The listener runs after rescheduling, so calling stop() or start() inside onTime
            // removes the post that is already pending.
            if (mOnTimeListener != null) {
                mOnTimeListener.onTime(mTick);
            }
        }
    };

    public static TimerTask create() {
        return new TimerTask();
    }

    public TimerTask setOnTime(OnTimeListener listener) {
        mOnTimeListener = listener;
        return this;
    }

    /**
     * @param period 间隔毫秒
     * @param count  回调次数，-1 不限
     */
    public void start(int period, int count) {
        // Removing the pending post first keeps a restart from running two chains at once.
        mHandler.removeCallbacks(mRunnable);
        mPeriod = period;
        mCount = count;
        mTick = 0;
        mDone = false;
        mHandler.postDelayed(mRunnable, period);
    }

    public void stop() {
        mDone = true;
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * 未在运行（未开始、已停止或次数已满）
     */
    public boolean ifDone() {
        return mDone;
    }
}
