/*
 * Moves LoginDescriptionActivity from its account help tab to the about tab on click; does nothing
 * if about is already selected.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class LoginDescAboutTabListener implements View.OnClickListener {
    private LoginDescriptionActivity host;

    LoginDescAboutTabListener(LoginDescriptionActivity host){
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        if (host.accountTabSelected) {
            host.accountTabSelected = false;
            host.updateTabs();
        }
    }
}
