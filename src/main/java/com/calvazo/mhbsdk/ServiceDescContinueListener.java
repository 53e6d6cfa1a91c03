package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ServiceDescContinueListener implements View.OnClickListener {
    private ServiceDescriptionActivity host;

    ServiceDescContinueListener(ServiceDescriptionActivity host){
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = host.activity;
        Class<?> to = LoginActivity.class;
        int requestCode = ServiceDescriptionActivity.requestCode;
        Intent intent = new Intent();
        intent.setClass(activity, to);
        // Starts LoginActivity from this activity under the shared request code; this screen
        // stays open for its result.
        activity.startActivityForResult(intent, requestCode);
    }
}
