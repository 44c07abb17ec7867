/*
 * Edit text that passes every key event it sees before the input method does to an optional
 * listener, and never consumes that event itself.
 */
package com.quarero.custom_widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class NotesEditText extends AppCompatEditText{

    private KeyImeChange keyImeChangeListener;

    public NotesEditText(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public NotesEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NotesEditText(Context context) {
        super(context);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    public interface KeyImeChange {
        public void onKeyIme(int keyCode, KeyEvent event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (null != keyImeChangeListener)
        {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        // Returning false leaves the event unconsumed, so the input method and normal key handling
        // still receive it after the listener has run.
        return false;
    }
}
