/*
 * Defers a call-panel update on the main activity as a Runnable. The view, the activity and the
 * in-call flag are captured at construction and passed through unchanged.
 */
package app.dialer;

import android.view.View;

import dev.dradavan.app.MainActivity;


public final class RunnableAction implements Runnable {
    public final int kind;
    public final boolean inCall;
    public final Object target;
    public final Object payload;

    public RunnableAction(View view, MainActivity mainActivity, boolean inCall) {
        this.kind = 0;
        this.inCall = inCall;
        this.target = mainActivity;
        this.payload = view;
    }

    @Override
    public final void run() {
        Object target = this.target;
        boolean inCall = this.inCall;
        Object payload = this.payload;
        // The only constructor sets kind to 0, which is the only handled case. Any other kind
        // would do nothing.
        switch (this.kind) {
            case 0:
                MainActivity.updateCallPanel((View) payload, (MainActivity) target, inCall);
                break;
        }
    }
}
