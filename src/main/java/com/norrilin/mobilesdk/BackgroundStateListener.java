/*
 * Tracks a foreground flag that stopTimer clears at once and startTimer sets back to true 1.5
 * seconds later on a timer thread; one lazily created instance is shared by all callers.
 */
package com.norrilin.mobilesdk;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundStateListener{

    private static BackgroundStateListener instance;
    public boolean foreground = true;

    private Timer timer;
    private TimerTask resetTask;

    private final long delayMillis = 1500;

    private BackgroundStateListener(){}

    public static BackgroundStateListener getInstance() {
        if (instance == null) instance = new BackgroundStateListener();

        return instance;
    }

    public void startTimer(){
        this.timer = new Timer();
        this.resetTask = new TimerTask() {
            @Override
            public void run() {
                foreground = true;
            }
        };
        // Fires once after delayMillis; calling stopTimer before then cancels it and leaves
        // foreground false.
        timer.schedule(resetTask, delayMillis);
    }

    public void stopTimer(){
        if (this.resetTask != null) this.resetTask.cancel();
        if (this.timer != null) this.timer.cancel();
        this.foreground = false;
    }
}
