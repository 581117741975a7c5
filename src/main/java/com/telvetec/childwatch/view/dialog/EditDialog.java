package com.telvetec.childwatch.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A CommonDialog driven with View listeners: a body text or view, a middle and a right button,
 * each with its own text style. The listeners close the dialog themselves.
 */
public class EditDialog extends CommonDialog {

    public EditDialog(Context context) {
        super(context);
    }

    public void setBodyText(int textId) {
        setMessage(textId);
    }

    public void setDialogBody(View view) {
        setContent(view);
    }

    /**
     * The middle button is the negative button; the listener is set as is, so a tap closes nothing
     * unless the listener dismisses.
     */
    public void setMiddleButton(int textId, View.OnClickListener listener, int style) {
        setStyledButton(negativeButton, textId, listener, style);
    }

    public void setRightButton(int textId, View.OnClickListener listener, int style) {
        setStyledButton(positiveButton, textId, listener, style);
    }

    @SuppressWarnings("deprecation")
    private void setStyledButton(Button button, int textId, View.OnClickListener listener, int style) {
        // The text style is applied before the text and listener are set. This two-argument form
        // takes the context.
        button.setTextAppearance(getContext(), style);
        setButton(button, getContext().getText(textId), listener);
    }
}
