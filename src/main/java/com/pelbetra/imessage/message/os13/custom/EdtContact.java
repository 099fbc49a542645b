/*
 * Keeps recipients in two parallel lists, display names and trimmed numbers, and writes them into
 * the field as a prefix of "name, " pairs. afterTextChanged compares the field with that prefix.
 * Text after it is the query: it goes to textFilter and switches between the contact suggestions
 * and the message list with the add button. Text that no longer starts with the prefix means an
 * edit inside the recipients, so the last recipient is dropped. Every change to the recipients
 * goes through show, which rewrites the field and reports a copy of the numbers through onDone.
 */
package com.pelbetra.imessage.message.os13.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelbetra.imessage.message.os13.item.ItemContact;

import java.util.ArrayList;

/**
 * The recipient field of a new message. It shows the recipients, by name when known, each
 * followed by ", ", then the text being typed. Typed text filters the contact suggestions, which
 * show in place of the messages; Done adds it as a number, and deleting back into the last
 * recipient removes it.
 */
public class EdtContact extends AppCompatEditText implements TextWatcher, TextView.OnEditorActionListener {
    /**
     * Index i in names and in numbers is the same recipient, so both lists are always added to and
     * removed from together.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> numbers = new ArrayList<>();
    /**
     * This is exactly the text show last wrote; afterTextChanged treats anything after it as the
     * typed query.
     */
    private String prefix = "";
    /**
     * setText fires afterTextChanged synchronously, so this flag makes show's own rewrite look
     * like no user edit.
     */
    private boolean updating;
    private EdtContactResult edtContactResult;
    private View rvMessage, rvContact, imAdd;

    public EdtContact(Context context) {
        super(context);
        init();
    }

    public EdtContact(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(this);
        setOnEditorActionListener(this);
    }

    public void setEdtContactResult(EdtContactResult edtContactResult) {
        this.edtContactResult = edtContactResult;
    }

    public void setRv(View rvMessage, View rvContact, View imAdd) {
        this.rvMessage = rvMessage;
        this.rvContact = rvContact;
        this.imAdd = imAdd;
    }

    public void setTextContact(ItemContact itemContact) {
        String name = itemContact.getName();
        // A contact without a name is labelled by its number.
        add(name == null || name.isEmpty() ? itemContact.getNumber() : name, itemContact.getNumber());
    }

    public void setTextContact(String number) {
        add(number, number);
    }

    private void add(String name, String number) {
        // Blank numbers are ignored. Duplicates are not checked, so the same number can be added
        // twice.
        if (number == null || number.trim().isEmpty()) return;
        names.add(name);
        numbers.add(number.trim());
        show();
    }

    /** Writes the recipients with nothing typed after them, and reports the numbers. */
    private void show() {
        StringBuilder builder = new StringBuilder();
        for (String name : names) builder.append(name).append(", ");
        prefix = builder.toString();
        updating = true;
        setText(prefix);
        // This puts the cursor after the last ", " so typing continues as the query.
        setSelection(prefix.length());
        updating = false;
        // Passing an empty query hides the suggestions, shows the messages and add button, and
        // resets the filter.
        typing("");
        // The listener gets a copy, so changes it makes to the list don't touch the field's own
        // recipients.
        if (edtContactResult != null) edtContactResult.onDone(new ArrayList<>(numbers));
    }

    private void typing(String text) {
        // With prefix "Ann, " and text "Ann, 12", this gets "12", so the suggestions show filtered
        // by 12.
        boolean typing = !text.isEmpty();
        if (rvContact != null) rvContact.setVisibility(typing ? VISIBLE : GONE);
        if (rvMessage != null) rvMessage.setVisibility(typing ? GONE : VISIBLE);
        if (imAdd != null) imAdd.setVisibility(typing ? GONE : VISIBLE);
        if (edtContactResult != null) edtContactResult.textFilter(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) return;
        String text = s.toString();
        // With prefix "Ann, Bob, ", deleting the trailing space leaves "Ann, Bob,", which fails
        // this test, so Bob is removed. An edit anywhere inside the prefix also removes the last
        // recipient, not the edited one. With no recipients the prefix is "", so this test always
        // passes.
        if (text.startsWith(prefix)) {
            typing(text.substring(prefix.length()));
        } else if (!names.isEmpty()) {
            // Deleted back into the last recipient: it goes.
            names.remove(names.size() - 1);
            numbers.remove(numbers.size() - 1);
            show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, Next and a hardware Enter key all commit the query.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String text = getText() == null ? "" : getText().toString();
            // The query after the prefix is added as a number, and add drops it if it is blank.
            // Returning true consumes the action even when nothing was added.
            if (text.startsWith(prefix)) setTextContact(text.substring(prefix.length()));
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-down of each gesture notifies; super still runs so the cursor and
        // keyboard behave normally.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && edtContactResult != null) edtContactResult.onTouch();
        return super.onTouchEvent(event);
    }

    /**
     * textFilter gets the current query, "" when cleared; onDone gets all recipient numbers after
     * every add or removal; onTouch gets each finger-down.
     */
    public interface EdtContactResult {
        void textFilter(String text);

        void onDone(ArrayList<String> arrSent);

        void onTouch();
    }
}
