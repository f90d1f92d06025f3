package uk.co.pelvafen.android.activity.thread;

import android.util.Log;

public class SplashThread extends Thread {

    volatile boolean complete = false;
    /**
     * Used when the constructor receives less than 100 ms, other than -1.
     */
    int maxWait = 5000;
    int waited = 0;
    long startTime = System.currentTimeMillis();

    public SplashThread(int milliseconds) {

        // values below 100 are ignored, except -1 which waits until stopped
        if (milliseconds < 100 && milliseconds != -1) {
        } else {
            maxWait = milliseconds;
        }
    }

    public synchronized void stopSplashThead(boolean forceStop) {

        if (forceStop) {
            maxWait = 0;//will force the loop to stop
        } else {
            long splashTime = System.currentTimeMillis();
            long diff = splashTime - startTime;

            //the target time for the splash screen is 2.2 seconds
            long fixedTargetTime = 2200;

            if (diff < fixedTargetTime) {
                // Stopping 800 ms after start leaves 2200 - 800 = 1400 ms still to wait.
                maxWait = (int) (fixedTargetTime - diff);
            } else {
                maxWait = 0;
            }

            Log.d("PageOne", "Splash Time " + diff + " [S:" + startTime + ", E:" + splashTime + ", W:" + fixedTargetTime + ", M:" + maxWait + "]");

            waited = maxWait;//will force the loop to stop
        }
        notify();//wakes run() if it is waiting
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public synchronized void run() {
        try {

            complete = false;
            // Reset here, so the 2.2 s target counts from thread start, not from construction.
            startTime = System.currentTimeMillis();

            if (maxWait == -1) {
                this.wait();//Pause until stopSplashThead called
                if (maxWait != -1) {//to stop redundant second pause
                    // Waits out the remainder; this is 0 when forced or when 2.2 s has already
                    // passed.
                    sleep(maxWait);
                }
            } else {
                waited = 0;
                while (waited < maxWait) {
                    wait(100);
                    waited += 100;
                }
            }
        }
        catch (InterruptedException e) {
        }
        finally {
            // Set even after an interrupt, so callers always see the splash as finished.
            complete = true;
        }
    }

}
