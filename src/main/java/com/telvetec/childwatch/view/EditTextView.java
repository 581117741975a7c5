/*
 * Keeps the one watcher it installed in a field, so a later setTextWatcher removes exactly that
 * one before adding the next; null just clears it.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that holds at most one TextWatcher: setting one replaces the previous one.
 */
public class EditTextView extends EditText {

    private TextWatcher textWatcher;

    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextWatcher(TextWatcher watcher) {
        // Watchers added directly with addTextChangedListener are not tracked and stay in place.
        if (textWatcher != null) {
            removeTextChangedListener(textWatcher);
        }
        textWatcher = watcher;
        if (watcher != null) {
            addTextChangedListener(watcher);
        }
    }
}
