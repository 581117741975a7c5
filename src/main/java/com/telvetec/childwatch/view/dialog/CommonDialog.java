/*
 * Inflates dialog_common into a window without a system title and keeps the five views it looks
 * up. Each setter fills one part and makes it VISIBLE, so parts that are never set keep the
 * visibility the layout gives them. The button setters wrap a DialogInterface listener in a View
 * listener. That wrapper either dismisses the dialog or forwards the tap with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. Subclasses use the protected buttons and setButton to attach plain View
 * listeners instead.
 */
package com.telvetec.childwatch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * The app's dialog: a title, a message or a content view, and a negative and a positive button.
 * Only the parts that are set are shown. A button without a listener just closes the dialog;
 * a listener closes it itself when it wants to.
 */
public class CommonDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentView;
    protected final Button negativeButton;
    protected final Button positiveButton;

    public CommonDialog(Context context) {
        super(context);
        // Must come before setContentView; asking for a window feature after content is set throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        // The lookups need the content set first; before that, findViewById finds nothing.
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        contentView = (FrameLayout) findViewById(R.id.dialog_content);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // getText keeps any styling in the resource text, which getString would drop.
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    public void setContent(View view) {
        // Removes the earlier content view, so the frame holds one view at a time.
        contentView.removeAllViews();
        contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setVisibility(View.VISIBLE);
    }

    /** The content view with padding pixels around it. */
    public void setContent(View view, int padding) {
        setContent(view);
        // Pads the frame, not the view. A later setContent(view) without padding keeps this
        // padding, because setContent never resets it.
        contentView.setPadding(padding, padding, padding, padding);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(positiveButton, text, clicks(listener, BUTTON_POSITIVE));
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getText(textId), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(negativeButton, text, clicks(listener, BUTTON_NEGATIVE));
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getText(textId), listener);
    }

    protected void setButton(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * The which value lets one listener tell the two buttons apart.
     */
    private View.OnClickListener clicks(final DialogInterface.OnClickListener listener, final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap just closes the dialog. With one, the dialog stays
                // open unless the listener dismisses it.
                if (listener == null) {
                    dismiss();
                } else {
                    listener.onClick(CommonDialog.this, which);
                }
            }
        };
    }
}
