/*
 * One click listener class serves two actions, chosen by kind. The target's type depends on that
 * kind.
 */
package app.dialer;

import android.view.View;
import android.widget.EditText;

public final class ViewClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.kind) {
            // Kind 0 treats the target as an EditText and clears its text. Kind 1 treats it as a
            // PersonRow and runs its onClick. Any other kind does nothing.
            case 0:
                ((EditText) target).setText("");
                break;
            case 1:
                ((PersonRow) target).onClick.invoke();
                break;
        }
    }
}
