/*
 * Wraps a UDP socket for a relay link. connectSigned connects the socket and stores an id. It then
 * derives an 8-byte tag from HMAC-SHA256 over the big-endian id and sends an empty datagram. From
 * then on, every send prepends the 4 id bytes and the tag. receive waits up to a timeout and
 * returns the payload bytes, or null. A send before connectSigned goes out without a prefix and
 * without an address, which DatagramSocket.send rejects on an unconnected socket.
 */
package app.dradavan;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StunSocket implements AutoCloseable {

    public final DatagramSocket socket;
    /**
     * A null value tells send to add no prefix.
     */
    public Integer transactionId;
    /**
     * Set only in connectSigned, together with transactionId; send requires it whenever
     * transactionId is non-null.
     */
    public byte[] tag;

    public StunSocket(DatagramSocket datagramSocket) {
        socket = datagramSocket;
    }

    /**
     * Connects to the relay port (8091 unless HostSettings.relayPort says otherwise). The id and tag are set before the empty send, so even that
     * first datagram carries the 12-byte prefix.
     */
    public void connectSigned(InetAddress address, int id, byte[] key)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        socket.connect(address, HostSettings.relayPort);
        transactionId = Integer.valueOf(id);
        byte[] idBytes = new byte[4];
        // Big-endian: id 0x01020304 gives the bytes 01 02 03 04, the same layout send uses.
        idBytes[0] = (byte) (id >>> 24);
        idBytes[1] = (byte) (id >>> 16);
        idBytes[2] = (byte) (id >>> 8);
        idBytes[3] = (byte) id;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] mac256 = mac.doFinal(idBytes);
        Intrinsics.checkNotNullExpressionValue(mac256, "doFinal(...)");
        // The first 8 bytes of the HMAC are used as the per-id tag
        tag = ArraysKt.copyOfRange(mac256, 0, 8);
        // Because the socket is connected, datagrams need no explicit destination.
        send(new byte[0]);
    }

    public byte[] receive(int timeout) throws IOException {
        ReceivedDatagram result = null;
        // The timeout is in milliseconds, and 0 blocks until a datagram arrives.
        socket.setSoTimeout(timeout);
        // DatagramSocket.receive discards any bytes beyond the 8192-byte buffer.
        byte[] buf = new byte[8192];
        DatagramPacket socketPacket = new DatagramPacket(buf, buf.length);
        try {
            socket.receive(socketPacket);

            byte[] packetData = socketPacket.getData();
            Intrinsics.checkNotNullExpressionValue(packetData, "getData(...)");
            // Copying from offset to offset + length keeps only the received bytes, not the rest
            // of the buffer.
            byte[] message = ArraysKt.copyOfRange(packetData, socketPacket.getOffset(), socketPacket.getOffset() + socketPacket.getLength());
            InetAddress address = socketPacket.getAddress();
            int port = socketPacket.getPort();
            result = new ReceivedDatagram(message, new InetSocketAddress(address, port));

        } catch (SocketTimeoutException e) {
            // no datagram arrived in time; null is returned
        }

        // On timeout result stays null, so callers must check for null; other IOExceptions
        // propagate.
        return result != null ? result.data : null;
    }

    public void send(byte[] message) throws IOException {
        byte[] outbound = message;
        Integer transactionIdSnapshot = transactionId;
        if (transactionIdSnapshot != null) {
            // Prefix: 4-byte id followed by the 8-byte tag
            int transactionIdValue = transactionIdSnapshot.intValue();
            byte[] txId = new byte[4];
            txId[0] = (byte) (transactionIdValue >>> 24);
            txId[1] = (byte) (transactionIdValue >>> 16);
            txId[2] = (byte) (transactionIdValue >>> 8);
            txId[3] = (byte) transactionIdValue;
            byte[] tagBytes = tag;
            Intrinsics.checkNotNull(tagBytes);
            // Outbound layout is id (4) + tag (8) + message, so a 20-byte message goes out as 32
            // bytes.
            outbound = ArraysKt.plus(ArraysKt.plus(txId, tagBytes), message);
        }
        DatagramPacket datagram = new DatagramPacket(outbound, outbound.length);
        socket.send(datagram);
    }

    @Override
    public void close() {
        // Closing makes a receive blocked on another thread throw SocketException, which this
        // class does not catch.
        socket.close();
    }
}
