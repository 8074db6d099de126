package com.cytavio.event.iffestival.Util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/**
 * Counts down on the uptime clock. Each tick time is computed from the previous scheduled time,
 * not from when the handler ran, so lateness does not add up. Example: with a 1000 ms interval
 * starting at uptime 5000, ticks are due at 5000, 6000, 7000, and so on, even if one runs at 6300.
 */
public abstract class AccurateCountDownTimer {

    private static final int MSG = 1;
    private static final String LOG_TAG = "cytaVioCountDownTimer";

    // total count down time in milliseconds
    private final long mMillisInFuture;

    // the count down interval
    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    private long mNextTime;

    private long mStartTime;

    private int mTickCounter = 0;

    // set by cancel(), so a tick already running (e.g. onTick calling cancel()) schedules no more
    private boolean mCancelled = false;
    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public AccurateCountDownTimer(long millisInFuture, long countDownInterval) {
        Log.d(LOG_TAG, "Timer mMills Future"+millisInFuture);
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mTickCounter = 0;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        // Also stops the tick that is running, which would schedule the next one. A later start()
        // schedules everything again from scratch.
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final AccurateCountDownTimer start() {
        mCancelled = false;
        // A zero or negative duration finishes at once on the calling thread, without posting a
        // message.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        // This is the clock that sendMessageAtTime uses, so the computed times can be passed to it
        // directly.
        mNextTime = SystemClock.uptimeMillis();
        mStopTimeInFuture = mNextTime + mMillisInFuture;
        Log.d(LOG_TAG, "Timer mMills Future before send message "+mMillisInFuture);

        // An interval of 0 would stop the do-while below from ever advancing, so only one message
        // is posted, at the stop time, and it goes straight to onFinish.
        if (mCountdownInterval == 0) {

            mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG), mStopTimeInFuture);
            return this;
        }
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG), mNextTime);
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {

            // Shares the lock with start(), so a restart cannot interleave with a tick that is
            // updating mNextTime.
            synchronized (AccurateCountDownTimer.this) {
                if (mCancelled) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.uptimeMillis();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    onTick(millisLeft);
                    // This is taken after onTick returns. Example: with mNextTime 6000, a 1000 ms
                    // interval and onTick ending at 8500, the loop moves to 9000 and drops 7000
                    // and 8000.
                    long lastTickStart = SystemClock.uptimeMillis();

                    // skip any ticks that were missed while onTick ran
                    do {
                        mNextTime = mNextTime + mCountdownInterval;

                    }
                    while (lastTickStart > mNextTime);

                    // The last message is clamped to the stop time, so onFinish is not delayed to
                    // the next grid point.
                    if(mNextTime < mStopTimeInFuture)
                        sendMessageAtTime(obtainMessage(MSG), mNextTime);
                    else
                        sendMessageAtTime(obtainMessage(MSG), mStopTimeInFuture);
                }
            }
        }
    };
}
