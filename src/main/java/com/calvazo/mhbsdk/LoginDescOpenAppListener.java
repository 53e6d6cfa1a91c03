/*
 * On click, passes the host's activity field and the open_app_package_name string resource to
 * SelectionData.openAppOrStore.
 */
package com.calvazo.mhbsdk;

import android.view.View;

import com.calvazo.mhbsdk.domain.SelectionData;

final class LoginDescOpenAppListener implements View.OnClickListener {
    private LoginDescriptionActivity host;

    LoginDescOpenAppListener(LoginDescriptionActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        SelectionData.openAppOrStore(host.activity, host.getString(R.string.open_app_package_name));
    }
}
