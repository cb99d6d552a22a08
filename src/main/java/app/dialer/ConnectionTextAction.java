/*
 * Runnable that, when run, passes its stored text to one of two static DradavanConnection handlers
 * on the held connection, chosen by an action code.
 */
package app.dialer;

import dev.dradavan.app.DradavanConnection;

public final class ConnectionTextAction implements Runnable {

    public final int action;

    public final DradavanConnection connection;

    public final String text;

    public ConnectionTextAction(DradavanConnection dradavanConnection, int action, String text) {
        this.action = action;
        this.text = text;
        this.connection = dradavanConnection;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                String str = this.text;
                DradavanConnection.onSessionTerminated(this.connection, str);
                return;
            // Any action other than 0 is treated as a no-answer timeout.
            default:
                String str2 = this.text;
                DradavanConnection.onNoAnswerTimeout(this.connection, str2);
                return;
        }
    }
}
