/*
 * Confirmation dialog with a message and OK/Cancel; the two-argument constructor uses the
 * content_confirm string. A click dismisses first, then calls onDel for OK and onCancel for any
 * other clicked view. Closing by back or an outside touch calls neither.
 */
package com.pelbetra.imessage.message.os13.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelbetra.imessage.message.os13.R;

/**
 * Asks to confirm: OK calls onDel, Cancel onCancel.
 */
public class DialogDelete extends Dialog implements View.OnClickListener {
    private String message;
    private DialogDelResult dialogDelResult;

    public DialogDelete(Context context, String message, DialogDelResult dialogDelResult) {
        super(context);
        this.message = message;
        this.dialogDelResult = dialogDelResult;
    }

    public DialogDelete(Context context, DialogDelResult dialogDelResult) {
        this(context, context.getString(R.string.content_confirm), dialogDelResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete);
        // The transparent window background leaves only the layout's own shape visible.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.tv_content)).setText(message);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // dialogDelResult must be non-null, because both branches call it without a check.
        if (view.getId() == R.id.tv_ok) dialogDelResult.onDel();
        else dialogDelResult.onCancel();
    }

    public interface DialogDelResult {
        void onDel();

        void onCancel();
    }
}
