package com.cydalor.viggle.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalor.viggle.controller.PreferencesController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Similar to the android countdown timer, which is being re-usable between more than one activities.
 * Allows the client to get feedback about the second's change and time to completion.
 * Note: Minimum tick time is 1 second.
 * This also allows you to register progress bar and large and small format text typically used for the usecase.
 */
public class CombreCountDownTimer {

    private final Context mContext;

    private CountDownTimer liveCountDownTimer = null;

    private final ITimerFeedBack iTimerFeedBack;

    /**
     * Full length of one countdown, in milliseconds.
     */
    private long startTime = 60 * 1000; // 60 seconds as default time.
    /**
     * Last remaining time seen by onTick, in milliseconds.
     */
    private long timeLeft = startTime;

    private boolean isPaused = false;

    private ProgressBar mHorizontalProgressBar = null;

    /** Text view to display the timer in large format. */
    private TextView largeTimerText = null;

    /** Text view to display the timer in small format. */
    private TextView smallTimerText = null;

    /** Constructor. */
    public CombreCountDownTimer(Context context, ITimerFeedBack iTimerFeedBack) {
        this.mContext = context;
        this.iTimerFeedBack = iTimerFeedBack;
    }

    /** Starts the timer. */
    public void startTimer() {
        // A paused timer resumes from the value that pauseTimer saved in preferences. Otherwise it
        // runs the full startTime.
        long startTime = isPaused ? PreferencesController.LongPreferences.COUNTDOWNTIMER_TIME_REMAINING.getValue(mContext) : this.startTime;
        createNewTimer(startTime).start();
    }

    /** Pauses the timer. */
    public void pauseTimer() {
        isPaused = true;

        // One second is taken off the remaining time, never going below zero. For example, 45300
        // becomes 44300, 1500 becomes 1000 and 800 becomes 0.
        if(timeLeft > 2 * 1000) {
            timeLeft = timeLeft - 1 * 1000;
        } else if(timeLeft > 1000) {
            timeLeft = 1 * 1000;
        } else {
            timeLeft = 0;
        }

        PreferencesController.LongPreferences.COUNTDOWNTIMER_TIME_REMAINING.setValue(mContext, timeLeft);
        cancelTimer();
    }

    /**
     * Resets the timer state to it's default.
     * This will reset the timer to initial state back again.
     */
    public void resetCountDownTimer() {
        // This also clears isPaused, so the next startTimer runs the full minute.
        timeLeft = 60 * 1000; // 60 seconds as default time.
        startTime = 60 * 1000; // 60 seconds as default time.
        isPaused = false;


        PreferencesController.LongPreferences.COUNTDOWNTIMER_TIME_REMAINING.setValue(mContext, timeLeft);
        cancelTimer();
        initializeProgressBar();
    }

    /** Sets the progress bar. */
    public void setHorizontalProgressBar(ProgressBar mHorizontalProgressBar) {
        this.mHorizontalProgressBar = mHorizontalProgressBar;
    }

    /** Sets the large format timer */
    public void setLargeTimerText(TextView largeTimerText) {
        this.largeTimerText = largeTimerText;
    }

    /** Sets the small format timer */
    public void setSmallTimerText(TextView smallTimerText) {
        this.smallTimerText = smallTimerText;
    }


    /**
     * Creates a new timer based on the duration.
     */
    private CountDownTimer createNewTimer(long timeLeft) {

        // Cancel if the live timer has not been cancelled.
        if (liveCountDownTimer != null) {
            liveCountDownTimer.cancel();
            liveCountDownTimer = null;
        }

        // A saved value larger than the full length is capped at startTime.
        if (timeLeft > startTime) {
            timeLeft = startTime;
        }

        // The progress bar is refilled only for a fresh full-length run. A resumed run keeps the
        // bar where it was.
        if(timeLeft == startTime)   {
            initializeProgressBar();
        }

        liveCountDownTimer = new CountDownTimer(timeLeft, 1000) {

            public void onTick(long millisUntilFinished) {

                // The remaining time is stored so that pauseTimer can save it.
                CombreCountDownTimer.this.timeLeft = millisUntilFinished ;
                String remainingTime = formatTimeLeft(millisUntilFinished);
                if(smallTimerText != null) {
                    smallTimerText.setText(remainingTime);
                }

                if(largeTimerText != null) {
                    largeTimerText.setText(remainingTime);
                }

                if(mHorizontalProgressBar!=null){
                    // The cast happens before the division, so this is whole seconds. For example,
                    // 45300 ms gives 45.
                    mHorizontalProgressBar.setProgress((int)(millisUntilFinished)/1000);
                }
            }

            public void onFinish() {

                // The state is reset before the callback runs, so the callback sees an idle timer
                // that will start over from the full length. Resetting also cancels and drops this
                // finished timer.
                resetCountDownTimer();  // reset timer to the initial state.
                iTimerFeedBack.onTimerCompleted();

                // Clear up the timer for completion.
                if(mHorizontalProgressBar!=null){
                    mHorizontalProgressBar.setProgress(0);
                }

                if(smallTimerText != null) {
                    smallTimerText.setText(formatTimeLeft(0));
                }

                if(largeTimerText != null) {
                    largeTimerText.setText(formatTimeLeft(0));
                }
            }
        };

        return liveCountDownTimer;
    }

    /** Cancels the live timer, if any and clears the state. */
    private void cancelTimer() {
        if (liveCountDownTimer != null) {
            liveCountDownTimer.cancel();
            liveCountDownTimer = null;
        }
    }

    /** Formats the time left as minutes and seconds (mm:ss). */
    private String formatTimeLeft(long timeInMillis) {
        // The duration is formatted as a date in UTC, so there is no zone offset. For example,
        // 65000 ms gives "01:05". Durations of an hour or more wrap, so 3660000 ms gives "01:00".
        Date date = new Date(timeInMillis);
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    /** Initializes the progress bar, if provided with it's current state. */
    private void initializeProgressBar() {
        if(mHorizontalProgressBar != null)   {
            // Both the maximum and the progress are in seconds, so 60000 ms gives 60.
            mHorizontalProgressBar.setMax((int) startTime / 1000);
            mHorizontalProgressBar.setProgress((int) startTime / 1000);
        }
    }

    /** Interface for providing feedback. */
    public interface ITimerFeedBack {

        /** Callback to indicate that the timer has been completed. */
        public void onTimerCompleted();
    }

}
