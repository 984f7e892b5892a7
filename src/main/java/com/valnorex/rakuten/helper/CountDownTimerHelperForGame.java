/*
 * Wraps Android's CountDownTimer to count down a whole number of seconds. It pushes the remaining
 * time to a TimerListener as "SS:CC" text about every 80 ms, then signals the end.
 * setTimerListener must come before startTimer, because the listener is used without a null check.
 */
package com.valnorex.rakuten.helper;

import android.os.CountDownTimer;

public class CountDownTimerHelperForGame {

    public interface TimerListener {
        void onTimerTic(String strTimer);
        void onTimerFinished();
    }
    private CountDownTimer countDownTimer;
    private TimerListener timerListener;
    private boolean isRunning = false;

    /**
     * 12345 ms gives sec 12 and centi 34, so "12:34". Seconds are not capped, so 125000 ms gives
     * "125:00".
     */
    private String strTimerSecCenti(long milliseconds) {
        String strTime = "00:00";
        try {
            long sec = milliseconds / 1000L;
            long centi = milliseconds % 1000L / 10L;
            strTime = String.format("%02d:%02d", sec, centi);
        } catch (Exception e) { }
        return strTime;
    }

    public boolean IsRunning() {
        return isRunning;
    }

    /**
     * Cancels without clearing isRunning, so IsRunning stays true until stopTimer is called.
     */
    public void pauseTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // タイマー中間処理リスナー
    public void setTimerListener(TimerListener listener) {
        timerListener = listener;
    }

    // カウントダウンタイマーを開始
    public void startTimer(int sec) {
        final long msec = sec * 1000;
        countDownTimer = new CountDownTimer(msec, 80) {
            @Override
            public void onFinish() {
                timerListener.onTimerFinished();
            }
            @Override
            public void onTick(long remainTimeMsec) {
                timerListener.onTimerTic(strTimerSecCenti(remainTimeMsec));
            }
        };

        // Shows the full time at once, for example "30:00" for 30 seconds, before the first tick
        // arrives.
        timerListener.onTimerTic(strTimerSecCenti(msec));
        countDownTimer.start();
        isRunning = true;
    }

    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isRunning = false;
    }
}
