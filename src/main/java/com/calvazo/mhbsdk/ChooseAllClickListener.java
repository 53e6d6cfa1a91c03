/*
 * Click handler for the select-all button that toggles selection of every item through the current
 * adapter.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class ChooseAllClickListener implements View.OnClickListener {
    private BaseRequest owner;

    ChooseAllClickListener(BaseRequest owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        this.owner.adapter.toggleAllSelection();
    }
}
