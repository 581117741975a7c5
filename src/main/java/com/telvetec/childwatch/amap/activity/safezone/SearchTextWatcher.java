package com.telvetec.childwatch.amap.activity.safezone;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the place search for the typed words, except while the activity sets the text itself.
 */
public class SearchTextWatcher implements TextWatcher {
    SetSafeZoneActivity zActivity;

    SearchTextWatcher(SetSafeZoneActivity setsafezoneactivity) {
        zActivity = setsafezoneactivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag is read at each edit. It only takes effect if it is set before the text changes
        // and cleared afterwards.
        if (!zActivity.ignoreTextChange) {
            // Surrounding spaces are trimmed first, so adding a trailing space repeats the same
            // search.
            zActivity.search(s.toString().trim(), true);
        }
    }
}
