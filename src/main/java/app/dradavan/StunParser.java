/*
 * Parses STUN Binding success responses to learn the public IPv4 address and port a server saw.
 * parseMessage checks the 20-byte header, magic cookie and transaction id, then walks the
 * attributes. A valid XOR-MAPPED-ADDRESS, decoded by parseMappedAddress with the XOR undone, is
 * returned at once. Otherwise the result is the last MAPPED-ADDRESS seen, or null. readUint16
 * reads the big-endian 16-bit fields both methods use.
 */
package app.dradavan;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class StunParser {

    public static final SecureRandom random = new SecureRandom();

    public static StunResult parseMappedAddress(byte[] data, int offset, int length, boolean xor) throws UnknownHostException {
        byte[] addressBytes;
        // An IPv4 attribute value takes 8 bytes: reserved, family, a 2-byte port and a 4-byte
        // address. Shorter values give null.
        if (length < 8) {
            return null;
        }
        // only IPv4 (family 1) is handled
        if ((data[offset + 1] & 0xff) != 1) {
            return null;
        }

        int port = readUint16(offset + 2, data);

        addressBytes = ArraysKt.copyOfRange(data, offset + 4, offset + 8);
        // In XOR form the port is XORed with the cookie's top 16 bits, so a wire value of 0x3131
        // becomes 0x3131 ^ 0x2112 = 0x1023 (4131); each address byte is XORed with the matching
        // cookie byte.
        if (xor) {
            // XOR-MAPPED-ADDRESS: undo the XOR with the magic cookie
            port = port ^ 0x2112;
            byte[] magic = {0x21, 0x12, (byte) 0xa4, 0x42};
            for (int i = 0; i < 4; i++) {
                addressBytes[i] = (byte) (addressBytes[i] ^ magic[i]);
            }
        }

        // With 4 bytes, getByAddress yields an IPv4 address without a name lookup.
        InetAddress address = InetAddress.getByAddress(addressBytes);
        Intrinsics.checkNotNullExpressionValue(address, "getByAddress(...)");
        return new StunResult(address, port);

    }

    public static StunResult parseMessage(byte[] data, int length, byte[] transactionId) throws UnknownHostException {
        StunResult mapped = null;

        // Twenty bytes is the fixed header: type, length, cookie and a 12-byte transaction id.
        if (length < 20) {
            return null;
        }
        int messageType = readUint16(0, data);
        int messageLength = readUint16(2, data);
        int magicCookie = ((data[4] & 0xff) << 24) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 8) | (data[7] & 0xff);

        // binding success response with the magic cookie
        if (messageType != 0x0101 || magicCookie != 0x2112A442) {
            return null;
        }

        // Bytes 8 to 19 must equal transactionId exactly; a null id or one of a different size
        // never matches.
        byte[] responseTransaction = ArraysKt.copyOfRange(data, 8, 20);
        if (!Arrays.equals(responseTransaction, transactionId)) {
            return null;
        }
        // messageLength counts only attribute bytes after the header. For example, 32 received
        // bytes with a messageLength of 20 give end 40 > 32, so the message is dropped.
        int end = 20 + messageLength;
        if (end > length) {
            return null;
        }
        int readIndex = 20;

        // The loop needs room for a 4-byte attribute header before end.
        while (readIndex + 4 <= end) {
            int attrType = readUint16(readIndex, data);
            readIndex += 2;
            int attrLength = readUint16(readIndex, data);
            readIndex += 2;

            // An attribute that runs past the received bytes stops the walk, returning any
            // MAPPED-ADDRESS already kept.
            if (readIndex + attrLength > length) {
                break;
            }

            // XOR-MAPPED-ADDRESS wins; MAPPED-ADDRESS is kept as fallback
            if (attrType == 0x0020) {
                StunResult result = parseMappedAddress(data, readIndex, attrLength, true);
                // A malformed or non-IPv4 XOR attribute falls through, and scanning continues.
                if (result != null) {
                    return result;
                }
            } else if (attrType == 0x0001) {
                // Each MAPPED-ADDRESS overwrites the previous one, so the last one wins, even when
                // its parse yields null.
                mapped = parseMappedAddress(data, readIndex, attrLength, false);
            }

            readIndex += attrLength;
            // Values are padded to 4-byte boundaries: length 6 gives (4 - 2) % 4 = 2 bytes of
            // padding, and length 8 gives 0.
            int padding = (4 - (attrLength % 4)) % 4;
            readIndex += padding;
        }

        return mapped;
    }

    public static int readUint16(int offset, byte[] data) {
        // Masking with 0xff stops sign extension, so the bytes 0x01 0x01 read as 257 and 0xff 0xff
        // as 65535.
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

}
