/*
 * Supplier that, on get, posts a session-active message (mode 0) or a session-terminate message
 * (any other mode) for a DradavanConnection through the given Handler, returning whatever the
 * matching static DradavanConnection method returns.
 */
package app.dialer;

import android.os.Handler;

import dev.dradavan.app.DradavanConnection;
import java.util.function.Supplier;

public final class ConnectionSupplier implements Supplier {
    public final int mode;

    public final Handler handler;

    public final DradavanConnection connection;

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                return DradavanConnection.postSessionActive(this.handler, this.connection);
            default:
                return DradavanConnection.postSessionTerminate(this.handler, this.connection);
        }
    }

    public ConnectionSupplier(Handler handler, DradavanConnection connection, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.connection = connection;
    }
}
