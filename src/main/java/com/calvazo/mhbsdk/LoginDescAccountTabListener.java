/*
 * Returns LoginDescriptionActivity to the account help tab on click, setting accountTabSelected
 * and redrawing via updateTabs only when it was false.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class LoginDescAccountTabListener implements View.OnClickListener {
    private LoginDescriptionActivity host;

    LoginDescAccountTabListener(LoginDescriptionActivity host){
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        if (!host.accountTabSelected) {
            host.accountTabSelected = true;
            host.updateTabs();
        }
    }
}
