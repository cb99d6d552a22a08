package app.dradavan;

/**
 * Checked exception carrying only a message; no cause is attached.
 */
public final class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
        E2.h.e(message, "message");
    }

}
