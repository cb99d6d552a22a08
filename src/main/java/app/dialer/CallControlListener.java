/*
 * Handles taps on the in-call buttons. Each click reads the current ActiveCall.connection and then
 * hangs up, flips mute or flips the speakerphone on it, depending on the kind given at
 * construction.
 */
package app.dialer;

import android.view.View;

import app.runtime.ActiveCall;
import dev.dradavan.app.DradavanConnection;

/** In-call button: 0 hangs up, 1 toggles mute, otherwise toggles the speakerphone. */
public final class CallControlListener implements View.OnClickListener {
    /**
     * Fixed at construction. Any value other than 0 or 1 selects the speakerphone branch.
     */
    public final int kind;

    public CallControlListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Read afresh on each click. When it is null there is no active call and the tap
                // does nothing.
                DradavanConnection dradavanConnection = ActiveCall.connection;
                if (dradavanConnection != null) {
                    dradavanConnection.onDisconnect();
                    return;
                }
                return;
            case 1:
                DradavanConnection dradavanConnection2 = ActiveCall.connection;
                if (dradavanConnection2 != null) {
                    // The new state is the inverse of the state read just before, so two taps
                    // return to where they started.
                    dradavanConnection2.setMuted(!dradavanConnection2.isMuted());
                    return;
                }
                return;
            default:
                DradavanConnection dradavanConnection3 = ActiveCall.connection;
                if (dradavanConnection3 != null) {
                    dradavanConnection3.setSpeakerphone(!dradavanConnection3.isSpeakerOn());
                    return;
                }
                return;
        }
    }
}
