/*
 * Countdown that shows the remaining whole seconds on a TextView at each tick, e.g. 4500 ms shows
 * "4s", then resets its label and enables it when done; it never disables the view itself.
 */
package com.priratro.delivery.print;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TextViewPrintCd extends CountDownTimer {
    private TextView textView;

    public TextViewPrintCd(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText("开始打印");
        textView.setEnabled(true);
    }
}
