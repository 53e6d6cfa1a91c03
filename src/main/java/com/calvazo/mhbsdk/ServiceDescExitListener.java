/*
 * Finishes the ServiceDescriptionActivity when its exit button is clicked, leaving without
 * starting LoginActivity.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class ServiceDescExitListener implements View.OnClickListener {
    private ServiceDescriptionActivity host;

    ServiceDescExitListener(ServiceDescriptionActivity host){
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        host.finish();
    }
}
