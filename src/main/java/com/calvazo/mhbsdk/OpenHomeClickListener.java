/*
 * Returns to the login screen. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
 * login instance in the task instead of stacking a new one.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.view.View;

final class OpenHomeClickListener implements View.OnClickListener {
    private BaseRequest owner;

    OpenHomeClickListener(BaseRequest owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.owner.activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.owner.activity.startActivity(intent);
    }
}
