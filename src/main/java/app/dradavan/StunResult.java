/*
 * Pairs an address and port decoded by StunParser. Equality needs both to match, and hashCode
 * combines them as port + 31 × the address hash, consistent with equals.
 */
package app.dradavan;

import kotlin.jvm.internal.Intrinsics;

import java.net.InetAddress;

public final class StunResult {

    public final InetAddress address;
    public final int port;

    public StunResult(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StunResult)) {
            return false;
        }
        StunResult stunResult = (StunResult) obj;
        if (!Intrinsics.areEqual(this.address, stunResult.address)) {
            return false;
        }
        // Comparing ports after addresses means the same IP seen on two ports gives two distinct
        // results.
        return this.port == stunResult.port;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.port) + (this.address.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "StunResult(address=" + this.address + ", port=" + this.port + ")";
    }

}
