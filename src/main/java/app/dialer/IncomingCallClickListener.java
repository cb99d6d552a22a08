/*
 * A click listener that passes a tap on an incoming-call button, along with the stored connection
 * and activity, to IncomingCallActivity's static answer or decline handler.
 */
package app.dialer;

import android.view.View;

import dev.dradavan.app.DradavanConnection;
import dev.dradavan.app.IncomingCallActivity;

/**
 * {@code View.OnClickListener} for IncomingCallActivity's call buttons; {@code kind} selects
 * the handler.
 */
public final class IncomingCallClickListener implements View.OnClickListener {
    private final int kind;
    private final DradavanConnection connection;
    private final IncomingCallActivity activity;

    public IncomingCallClickListener(DradavanConnection connection, IncomingCallActivity activity, int kind) {
        this.kind = kind;
        this.connection = connection;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 answers; any other value declines, so a listener built with an unexpected kind
        // acts as the decline button.
        switch (kind) {
            case 0:
                IncomingCallActivity.onAnswerClicked(connection, activity, v);
                break;
            default:
                IncomingCallActivity.onDeclineClicked(connection, activity, v);
                break;
        }
    }
}
