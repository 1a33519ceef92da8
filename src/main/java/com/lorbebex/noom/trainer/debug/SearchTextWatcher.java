/*
 * Forwards each edit of a text field to a Filter; only onTextChanged acts, and the other two
 * callbacks do nothing.
 */
package com.lorbebex.noom.trainer.debug;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filter;

/**
 * Runs the given filter with the search box text after every change.
 */
class SearchTextWatcher implements TextWatcher {

    private final Filter filter;

    SearchTextWatcher(Filter filter) {
        this.filter = filter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole current text, not just the changed span, so each edit refilters from
        // scratch.
        filter.filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
