/*
 * Checked exception that carries a message together with its underlying cause.
 */
package app.crypto;

public final class FscpException extends Exception {
    public FscpException(String message, Throwable cause) {
        super(message, cause);
    }
}
