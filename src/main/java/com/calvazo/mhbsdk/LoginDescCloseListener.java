/*
 * Finishes the LoginDescriptionActivity it was built with when the close button is clicked,
 * closing that screen.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class LoginDescCloseListener implements View.OnClickListener {
    private LoginDescriptionActivity activity;

    LoginDescCloseListener(LoginDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
