/*
 * Holds four long-term key pairs in final fields set once by the constructor, and turns them into
 * one byte array and back. serialize writes each pair's public then private encoding, each behind
 * a 4-byte big-endian length, and deserialize reads the same eight fields in that order. It fixes
 * ML-DSA at the 65 set and ML-KEM at the 768 set, since the bytes store no parameter set. Any
 * change to field order or parameter sets in one method must be made in the other, or stored data
 * no longer reads back.
 */
package app.keys;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.MLDSAParameters;
import org.bouncycastle.crypto.params.MLDSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLDSAPublicKeyParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/** The long-term call identity: Ed25519, ML-DSA-65, X25519 and ML-KEM-768 key pairs. */
public final class CallRepository {

    /**
     * serialize casts each pair to the types its name suggests, so a pair holding other key types
     * fails there with ClassCastException.
     */
    public final AsymmetricCipherKeyPair ed25519Keys;
    public final AsymmetricCipherKeyPair dsaKeys;
    public final AsymmetricCipherKeyPair x25519Keys;
    public final AsymmetricCipherKeyPair mlKemKeys;

    public CallRepository(AsymmetricCipherKeyPair ed25519Keys, AsymmetricCipherKeyPair dsaKeys,
            AsymmetricCipherKeyPair x25519Keys, AsymmetricCipherKeyPair mlKemKeys) {
        this.ed25519Keys = ed25519Keys;
        this.dsaKeys = dsaKeys;
        this.x25519Keys = x25519Keys;
        this.mlKemKeys = mlKemKeys;
    }

    /** Public then private encoding of each pair, each length-prefixed, in constructor order. */
    public byte[] serialize() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            write(out, ((Ed25519PublicKeyParameters) ed25519Keys.getPublic()).getEncoded());
            write(out, ((Ed25519PrivateKeyParameters) ed25519Keys.getPrivate()).getEncoded());
            write(out, ((MLDSAPublicKeyParameters) dsaKeys.getPublic()).getEncoded());
            write(out, ((MLDSAPrivateKeyParameters) dsaKeys.getPrivate()).getEncoded());
            write(out, ((X25519PublicKeyParameters) x25519Keys.getPublic()).getEncoded());
            write(out, ((X25519PrivateKeyParameters) x25519Keys.getPrivate()).getEncoded());
            write(out, ((MLKEMPublicKeyParameters) mlKemKeys.getPublic()).getEncoded());
            write(out, ((MLKEMPrivateKeyParameters) mlKemKeys.getPrivate()).getEncoded());
        } catch (IOException e) {
            // Writing into a ByteArrayOutputStream does not raise IOException, so callers get an
            // unchecked exception instead of a checked one.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads back what {@link #serialize()} wrote. */
    public static CallRepository deserialize(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // Java evaluates arguments left to right, so the first read is the public key and the
        // second the private key, matching the write order.
        AsymmetricCipherKeyPair ed = new AsymmetricCipherKeyPair(
                new Ed25519PublicKeyParameters(read(in), 0), new Ed25519PrivateKeyParameters(read(in), 0));
        AsymmetricCipherKeyPair dsa = new AsymmetricCipherKeyPair(
                new MLDSAPublicKeyParameters(MLDSAParameters.ml_dsa_65, read(in)),
                new MLDSAPrivateKeyParameters(MLDSAParameters.ml_dsa_65, read(in)));
        AsymmetricCipherKeyPair x = new AsymmetricCipherKeyPair(
                new X25519PublicKeyParameters(read(in), 0), new X25519PrivateKeyParameters(read(in), 0));
        AsymmetricCipherKeyPair kem = new AsymmetricCipherKeyPair(
                new MLKEMPublicKeyParameters(MLKEMParameters.ml_kem_768, read(in)),
                new MLKEMPrivateKeyParameters(MLKEMParameters.ml_kem_768, read(in)));
        // Bytes after the eighth field are ignored. Data cut short ends in EOFException from
        // readInt or readFully.
        return new CallRepository(ed, dsa, x, kem);
    }

    private static void write(DataOutputStream out, byte[] value) throws IOException {
        // Example: a 32-byte X25519 key is written as 00 00 00 20 followed by its 32 bytes, 36
        // bytes in all.
        out.writeInt(value.length);
        out.write(value);
    }

    private static byte[] read(DataInputStream in) throws IOException {
        // The length comes straight from the data. A negative value throws
        // NegativeArraySizeException, and a length past the remaining bytes makes readFully throw
        // EOFException.
        byte[] value = new byte[in.readInt()];
        in.readFully(value);
        return value;
    }
}
