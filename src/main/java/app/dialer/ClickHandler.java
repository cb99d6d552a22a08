/*
 * Click listener with two jobs: mode 0 removes a stored child view from its parent, and any other
 * mode acts as a backspace key on a number field.
 */
package app.dialer;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;

    public final KeyEvent.Callback target;

    public final View view;

    @Override
    public final void onClick(View clicked) {
        View child = this.view;
        KeyEvent.Callback parent = this.target;
        switch (this.mode) {
            case 0:
                ((ViewGroup) parent).removeView(child);
                return;
            default:
                // Deletes the selection, or the character before the cursor
                EditText numberInput = (EditText) child;
                int start = numberInput.getSelectionStart();
                // Selection offsets can be -1 when the field has no cursor; clamping to 0 turns
                // that into an empty range at the start.
                if (start < 0) start = 0;
                int end = numberInput.getSelectionEnd();
                if (end < 0) end = 0;
                if (start != end) {
                    // Min and max cover backward selections, e.g. start 5 and end 2 delete
                    // characters 2 to 5; with no selection and the cursor at 3, character 2 goes,
                    // and at 0 nothing is deleted.
                    numberInput.getText().delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    numberInput.getText().delete(start - 1, start);
                }
                return;
        }
    }

    public ClickHandler(KeyEvent.Callback parent, View child, int mode) {
        this.mode = mode;
        this.target = parent;
        this.view = child;
    }
}
