/*
 * Checked exception for a write that needs more bytes than a buffer has free.
 */
package app.crypto;

public class BufferSpaceException extends Exception {

    public BufferSpaceException(String message) {
        super(message);
    }

    public BufferSpaceException(String name, int size, int available) {
        // For example, ("header", 16, 4) gives "Not enough free space to write header of 16 bytes,
        // available 4 bytes."
        super("Not enough free space to write " + name + " of " + size + " bytes, available " + available + " bytes.");
    }

    public BufferSpaceException(String message, int kind) {
        super(message);
    }

    public BufferSpaceException(String message, Throwable cause) {
        super(message, cause);
    }
}
