package com.selvirel.carmayor.timer;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Count-down on the "get SMS code" button: the button is disabled and shows the seconds left,
 * then it is enabled again with its text (strRes) back.
 */
public class MyCountTimer extends CountDownTimer {

	private final TextView mButton;
	private final int mTextRes;
	private long mShownSeconds = -1;

	public MyCountTimer(long millisInFuture, long countDownInterval, TextView button, int textRes) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mTextRes = textRes;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long seconds = (millisUntilFinished + 999) / 1000;
		mButton.setEnabled(false);
		if (seconds != mShownSeconds) {
			mShownSeconds = seconds;
			mButton.setText(seconds + "s");
		}
	}

	@Override
	public void onFinish() {
		mShownSeconds = -1;
		mButton.setText(mTextRes);
		mButton.setEnabled(true);
	}
}
