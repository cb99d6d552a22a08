package app.dialer;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * One listener class serves several views. The kind value picks the action and decides which type
 * target is cast to.
 */
public final class ViewClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickAction(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object target = this.target;
        // Each kind must be paired with a target of the matching type, or the click fails with
        // ClassCastException.
        switch (i) {
            case 0:
                ((EditText) target).setText("");
                break;
            case 1:
                ((PersonRow) target).onClick.a();
                break;
            case 2:
                ((com.google.android.material.datepicker.m_2) target).E();
                throw null;
            case 3:
                k1.d_2 clearTextDelegate = (k1.d_2) target;
                EditText editText = clearTextDelegate.i;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextDelegate.q();
                }
                break;
            case 4:
                ((k1.j_2) target).u();
                break;
            default:
                k1.v_2 passwordField = (k1.v_2) target;
                TextView textView = passwordField.f;
                if (textView != null) {
                    // The selection end is read before the transformation method is swapped and
                    // restored afterwards, so the cursor stays where it was.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordField.f;
                    // This toggles the field: masked text becomes visible, and anything else gets
                    // masked.
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordField.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordField.f.setTransformationMethod(null);
                    }
                    // A negative end means there is no selection, so there is nothing to restore.
                    if (selectionEnd >= 0) {
                        passwordField.f.setSelection(selectionEnd);
                    }
                    passwordField.q();
                    break;
                }
                break;
        }
    }
}
