/*
 * A checked exception that carries only a message.
 */
package app.dialer;

public final class DradavanException extends Exception {
	public DradavanException(String message) {
		super(message);
	}
}
