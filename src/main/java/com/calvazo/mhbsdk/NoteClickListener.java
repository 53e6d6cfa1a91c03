/*
 * Reopens the note screen from the note button. It sets isContinueChoice first, so that when the
 * note screen returns, onActivityResult skips reloading data that is already on screen.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.view.View;

final class NoteClickListener implements View.OnClickListener {
    private BaseRequest owner;

    NoteClickListener(BaseRequest owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        owner.isContinueChoice = true;
        Intent intent = new Intent();
        intent.setClass(owner.activity, DataNoteActivity.class);
        owner.activity.startActivityForResult(intent,BaseRequest.noteRequestCode);
    }
}
