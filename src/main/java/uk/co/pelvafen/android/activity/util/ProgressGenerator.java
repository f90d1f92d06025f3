/*
 * Animates a ProcessButton's progress: start resets the count to 0, then a task re-posts itself on
 * a Handler after random delays of 0–199 ms, adding 10 each run. It stops once progress reaches
 * 80, after eight steps.
 */
package uk.co.pelvafen.android.activity.util;

import android.os.Handler;

import com.dd.processbutton.ProcessButton;

import java.util.Random;

public class ProgressGenerator {

    public interface OnCompleteListener {
        public void onComplete();
    }

    private OnCompleteListener mListener;
    private int mProgress;

    public ProgressGenerator(OnCompleteListener listener) {
        mListener = listener;
    }

    public void start(final ProcessButton button) {
        // Handler() binds to the calling thread's Looper, so start must be called on a thread that
        // has one, such as the main thread.
        final Handler handeler = new Handler();
        mProgress = 0;
        handeler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgress += 10;
                button.setProgress(mProgress);
                if (mProgress < 80) {
                    handeler.postDelayed(this, generateDelay());
                } 			
            }
        }, generateDelay());
    }

	private Random random = new Random();
	
    private int generateDelay() {
        return random.nextInt(200);
    }
}
