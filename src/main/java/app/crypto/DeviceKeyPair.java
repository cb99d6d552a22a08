/*
 * Holds a device's public and private key bytes, compared and hashed by array contents rather than
 * by reference. toString prints only the public key.
 */
package app.crypto;

import java.util.Arrays;

public final class DeviceKeyPair {

    public final byte[] privateKey;

    public final byte[] publicKey;

    public DeviceKeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof DeviceKeyPair)) {
            return false;
        }
        DeviceKeyPair deviceKeyPair = (DeviceKeyPair) obj;
        return Arrays.equals(this.publicKey, deviceKeyPair.publicKey) && Arrays.equals(this.privateKey, deviceKeyPair.privateKey);
    }

    @Override
    public final int hashCode() {
        // Equals 31 * hash(publicKey) + hash(privateKey), so two pairs built from equal byte
        // contents get the same hash.
        return Arrays.hashCode(this.privateKey) + (Arrays.hashCode(this.publicKey) * 31);
    }

    @Override
    public final String toString() {
        // The private key bytes never reach the string, which keeps them out of logs.
        return "DeviceKeyPair(publicKey=" + Arrays.toString(this.publicKey) + ", privateKey=<redacted>)";
    }
}
