/*
 * Two-value enum naming which side of a handshake a party plays.
 */
package app.crypto;

public enum HandshakeRole {
    INITIATOR, RESPONDER
}
