package com.calvazo.mhbsdk;

import android.content.Intent;
import android.view.View;

final class ServiceDescContinueListener implements View.OnClickListener {
    private ServiceDescriptionActivity host;

    ServiceDescContinueListener(ServiceDescriptionActivity host){
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(host.activity, LoginActivity.class);
        // Starts LoginActivity from this activity under the shared request code; this screen
        // stays open for its result.
        host.activity.startActivityForResult(intent, ServiceDescriptionActivity.requestCode);
    }
}
