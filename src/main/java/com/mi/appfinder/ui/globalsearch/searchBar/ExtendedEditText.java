/*
 * Extends EditText so that drag-and-drop is refused and the input connection given to the keyboard
 * is a ConnectionWrapper carrying the delete-key listener.
 */
package com.mi.appfinder.ui.globalsearch.searchBar;

import keys.BackKeyListener;
import app.inputmethod.ConnectionWrapper;
import keys.DeleteKeyListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    public ConnectionWrapper inputConnection;
    public DeleteKeyListener deleteKeyListener;

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onDragEvent(DragEvent event) {
        // Returning false declines the drag, so nothing dropped lands in the text.
        return false;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection superConnection = super.onCreateInputConnection(outAttrs);
        // Each call replaces the stored wrapper. setOnDeleteKeyListener updates the latest one, so
        // the listener reaches it whether it is set before or after the keyboard connects.
        inputConnection = new ConnectionWrapper(superConnection, true);
        if (deleteKeyListener != null) {
            inputConnection.deleteKeyListener = deleteKeyListener;
        }
        return inputConnection;
    }

    public void setOnBackKeyListener(BackKeyListener backKeyListener) {
    }

    public void setOnDeleteKeyListener(DeleteKeyListener deleteKeyListener) {
        this.deleteKeyListener = deleteKeyListener;
        if (this.inputConnection != null) {
            this.inputConnection.deleteKeyListener = deleteKeyListener;
        }
    }
}
