/*
 * Connection states that TorController reports to its listener and polls in getProxy.
 */
package app.dialer;

public enum TorState {
    DISABLED,
    CONNECTING,
    CONNECTED,
    FAILED
}
