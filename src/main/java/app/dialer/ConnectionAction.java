/*
 * Runnable that, when run, calls one of four static DradavanConnection operations on the held
 * connection, chosen by an action code fixed at construction.
 */
package app.dialer;

import dev.dradavan.app.DradavanConnection;

public final class ConnectionAction implements Runnable {

    public final int action;

    public final DradavanConnection connection;

    public ConnectionAction(DradavanConnection dradavanConnection, int action) {
        this.action = action;
        this.connection = dradavanConnection;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DradavanConnection.onSessionActive(this.connection);
                return;
            case 1:
                DradavanConnection.terminateAsRemoteEnded(this.connection);
                return;
            case 2:
                DradavanConnection.clearCallNotification(this.connection);
                return;
            // Any code other than 0, 1 or 2, including a negative one, cancels the incoming call.
            default:
                DradavanConnection.cancelIncomingCall(this.connection);
                return;
        }
    }
}
