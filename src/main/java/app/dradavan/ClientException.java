/*
 * Checked exception that carries a message; a null message fails the Intrinsics check after super
 * has run.
 */
package app.dradavan;

import kotlin.jvm.internal.Intrinsics;

public final class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }

}
