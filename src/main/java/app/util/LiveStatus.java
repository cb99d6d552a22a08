package app.util;

import kotlin.jvm.functions.Function1;

/**
 * The registration status shown on the main screen: whether the last registration with the
 * signaling server failed, whether the last successful one went through the Tor proxy, and the
 * listener that is handed each new status (a Result holding the status text or the failure).
 */
public final class LiveStatus {
    public static volatile boolean failed;

    public static volatile boolean viaTor;

    public static volatile Function1 listener;

    private LiveStatus() {
    }
}
