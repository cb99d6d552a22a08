/*
 * Holds the bytes of one received datagram together with the sender's socket address.
 * StunSocket.receive builds it and hands back only data.
 */
package app.dradavan;

import kotlin.jvm.internal.Intrinsics;

import java.net.InetSocketAddress;
import java.util.Arrays;

public final class ReceivedDatagram {

    public final byte[] data;
    public final InetSocketAddress sender;

    public ReceivedDatagram(byte[] data, InetSocketAddress sender) {
        // The array is stored as passed, not copied, so later changes by the caller show through.
        this.data = data;
        this.sender = sender;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReceivedDatagram)) {
            return false;
        }
        ReceivedDatagram receivedDatagram = (ReceivedDatagram) obj;
        if (!Intrinsics.areEqual(this.data, receivedDatagram.data)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sender, receivedDatagram.sender)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash mixes the array's content hash with the sender's: a sender hash h and a data
        // hash d give h + 31·d. toString prints the bytes as a list.
        return sender.hashCode() + (Arrays.hashCode(this.data) * 31);
    }

    @Override
    public final String toString() {
        return "ReceivedDatagram(data=" + Arrays.toString(this.data) + ", from=" + this.sender + ")";
    }

}
