/*
 * Registers itself as its own TextWatcher in both constructors. After every change it forwards the
 * field's whole current text to the EDTSearch listener, including "" when the field is cleared.
 */
package com.pelbetra.imessage.message.os13.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A search field that reports its text as it changes.
 */
public class EdtSearch extends AppCompatEditText implements TextWatcher {
    private EDTSearch edtSearch;

    public EdtSearch(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public EdtSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setEdtSearch(EDTSearch edtSearch) {
        this.edtSearch = edtSearch;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The full text is sent, not just the changed part. Changes made before a listener is set
        // are not reported.
        if (edtSearch != null) edtSearch.searchResult(s.toString());
    }

    public interface EDTSearch {
        void searchResult(String s);
    }
}
