/*
 * OK-button handler of the note dialog: it reads the EditText's current text and hands it to
 * DetailActivity.saveNote, which ignores null or unchanged notes.
 */
package com.dalvelix.express.module.detail;

import android.content.DialogInterface;
import android.widget.EditText;

class NoteConfirmListener implements DialogInterface.OnClickListener {

    private final DetailActivity activity;
    private final EditText noteInput;

    NoteConfirmListener(DetailActivity activity, EditText noteInput) {
        this.activity = activity;
        this.noteInput = noteInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String note = noteInput.getText().toString();
        activity.saveNote(note);
    }
}
