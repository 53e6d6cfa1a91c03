/*
 * Switches the DataNoteActivity to its about tab on click, redrawing via updateTabs only when the
 * note tab was selected.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class DataNoteAboutTabListener implements View.OnClickListener {
    private DataNoteActivity host;

    DataNoteAboutTabListener(DataNoteActivity host){
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        if (host.noteTabSelected) {
            host.noteTabSelected = false;
            host.updateTabs();
        }
    }
}
