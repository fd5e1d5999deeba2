/*
 * EditText that wraps each input connection it opens in a ConnectionWrapper and keeps the newest
 * one in inputConnection. It also refuses drag-and-drop and lets the back-key release skip its
 * pre-IME handling.
 */
package com.mi.ai.search.business.imageSearch.View;

import keys.BackKeyListener;
import app.inputmethod.ConnectionWrapper;
import keys.DeleteKeyListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class ExtendedEditText extends AppCompatEditText {
    public ConnectionWrapper inputConnection;

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // androidx.appcompat.widget.AppCompatEditText, android.widget.TextView
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection onCreateInputConnection = super.onCreateInputConnection(outAttrs);
        // Each call replaces the stored wrapper, so inputConnection refers to the connection most
        // recently handed to the keyboard.
        this.inputConnection = new ConnectionWrapper(onCreateInputConnection, true);
        return this.inputConnection;
    }

    @Override // android.widget.TextView
    public final boolean onDragEvent(DragEvent event) {
        // Returning false declines every drag, so nothing can be dropped into the field.
        return false;
    }

    @Override // androidx.appcompat.widget.AppCompatEditText, android.widget.TextView, android.view.View
    public final boolean onKeyPreIme(int code, KeyEvent event) {
        // A back-key release returns false before reaching super, so TextView's own pre-IME back
        // handling never sees it; the press and all other keys still go to super.
        if (code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        return super.onKeyPreIme(code, event);
    }

    public void setOnBackKeyListener(BackKeyListener onBackKeyListener) {
    }

    public void setOnDeleteKeyListener(DeleteKeyListener onDeleteKeyListener) {
        // The field stays null until the keyboard first asks for an input connection.
        ConnectionWrapper connectionWrapper = this.inputConnection;
        if (connectionWrapper != null) {
            connectionWrapper.getClass();
        }
    }
}
