/*
 * Switches DataNoteActivity back to its note tab on click, calling updateTabs only when the about
 * tab was showing.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class DataNoteNoteTabListener implements View.OnClickListener {
    private DataNoteActivity host;

    DataNoteNoteTabListener(DataNoteActivity host){
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        if (!host.noteTabSelected) {
            host.noteTabSelected = true;
            host.updateTabs();
        }
    }
}
