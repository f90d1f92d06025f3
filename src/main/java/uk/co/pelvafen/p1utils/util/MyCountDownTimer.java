package uk.co.pelvafen.p1utils.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down on the main thread, writing the time left into a TextView as "mm:ss" ("h:mm:ss"
 * from one hour up), and tells its listener when zero is reached. The SOS screens use the
 * minute-based constructors; the lone worker screens pass the exact time left.
 */
public class MyCountDownTimer {

	/** Length of an SOS countdown when none is given, in minutes. */
	public static final int DEFAULT_MINUTES = 1;
	public static final long DEFAULT_INTERVAL = 1000;

	private final MyCountDownListener listener;
	private final long millisInFuture;
	private final long interval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		public void run() {
			onTick();
		}
	};

	private TextView countDownTV = null;
	private TextView messageTV = null;
	private long endTime = 0;
	private boolean running = false;

	/** A countdown of DEFAULT_MINUTES. */
	public MyCountDownTimer(MyCountDownListener listener) {
		this(listener, DEFAULT_MINUTES);
	}

	/** A countdown of the given number of minutes, ticking every second. */
	public MyCountDownTimer(MyCountDownListener listener, int minutes) {
		this(listener, minutes * 60L * 1000L, DEFAULT_INTERVAL);
	}

	public MyCountDownTimer(MyCountDownListener listener, long millisInFuture, long intervalMs) {
		this.listener = listener;
		this.millisInFuture = Math.max(0, millisInFuture);
		this.interval = intervalMs > 0 ? intervalMs : DEFAULT_INTERVAL;
	}

	public void startCountDown(TextView countDown) {
		startCountDown(countDown, null);
	}

	/**
	 * Starts (or restarts) the countdown. The first text is written on the next pass of the main
	 * loop, then once per interval. The message view, if given, reads e.g. "45 seconds left".
	 */
	public void startCountDown(TextView countDown, TextView message) {
		handler.removeCallbacks(tick);
		countDownTV = countDown;
		messageTV = message;
		endTime = SystemClock.elapsedRealtime() + millisInFuture;
		running = true;
		handler.post(tick);
	}

	/** Stops the countdown, leaving the texts as they are; the listener is not called. */
	public void stopCountDown() {
		running = false;
		handler.removeCallbacks(tick);
	}

	/** Stops the countdown and lets go of the views; the listener is not called. */
	public void cancel() {
		stopCountDown();
		countDownTV = null;
		messageTV = null;
	}

	private void onTick() {
		if (!running) {
			return;
		}
		long left = endTime - SystemClock.elapsedRealtime();
		if (left <= 0) {
			running = false;
			show(0);
			if (listener != null) {
				listener.onCountDownFinished();
			}
			return;
		}
		show(left);
		handler.postDelayed(tick, Math.min(interval, left));
	}

	private void show(long millisLeft) {
		// Rounded up, so a one-minute countdown starts at 01:00 and 00:00 only shows at the end.
		long seconds = (millisLeft + 999) / 1000;
		if (countDownTV != null) {
			countDownTV.setText(format(seconds));
		}
		if (messageTV != null) {
			messageTV.setText(seconds == 1 ? "1 second left" : seconds + " seconds left");
		}
	}

	/** 75 gives "01:15", 3725 gives "1:02:05". */
	private static String format(long seconds) {
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}
}
