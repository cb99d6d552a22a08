/*
 * Two-value enum choosing between an IP link and an acoustic link.
 */
package app.crypto;

public enum TransportType {
    IP, ACOUSTIC
}
