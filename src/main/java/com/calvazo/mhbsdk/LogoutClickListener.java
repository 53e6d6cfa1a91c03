/*
 * Sends the user to LoginActivity from the detail screen's logout button, with
 * FLAG_ACTIVITY_CLEAR_TOP so an existing LoginActivity in the task is reused and the activities
 * above it are finished.
 */
package com.calvazo.mhbsdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class LogoutClickListener implements View.OnClickListener {
    private DataProductionDetailActivity outer;

    LogoutClickListener(DataProductionDetailActivity outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        Context context = outer.activity;
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
