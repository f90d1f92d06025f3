package uk.co.pelvafen.p1utils.util;

/**
 * Told by MyCountDownTimer when its countdown reaches zero. Not called when the countdown is
 * stopped or cancelled.
 */
public interface MyCountDownListener {

	void onCountDownFinished();
}
