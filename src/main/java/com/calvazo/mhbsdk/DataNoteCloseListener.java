/*
 * Closes the hosting DataNoteActivity by finishing it when the close button is clicked.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class DataNoteCloseListener implements View.OnClickListener {
    private DataNoteActivity host;

    DataNoteCloseListener(DataNoteActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        host.finish();
    }
}
