package com.sytanix.baoying.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/** Counts the "get code" button down: disabled and showing the seconds left, then enabled again. */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView view;

    public CountDownTimerUtils(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText("重新获取");
    }
}
