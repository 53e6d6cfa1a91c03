/*
 * Countdown of 3.5 seconds that ticks each second with no work and then calls loadData on its
 * owner.
 */
package com.calvazo.mhbsdk;

import android.os.CountDownTimer;

final class TimeoutTimer extends CountDownTimer {
    private BaseRequest owner;

    TimeoutTimer(BaseRequest owner) {
        super(3500, 1000);
        this.owner = owner;
    }

    public final void onTick(long millisUntilFinished) {
    }

    public final void onFinish() {
        this.owner.loadData();
    }
}
