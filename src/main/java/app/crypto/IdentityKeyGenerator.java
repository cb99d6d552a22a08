/*
 * Makes a new Ed25519 key pair from a fresh SecureRandom on every call and returns its raw
 * encodings, public then private, in a DeviceKeyPair.
 */
package app.crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator;
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;

/** Makes the device's Ed25519 signing key: 32-byte public and private (seed) keys. */
public final class IdentityKeyGenerator {
    private IdentityKeyGenerator() {
    }

    public static DeviceKeyPair generate() {
        Ed25519KeyPairGenerator generator = new Ed25519KeyPairGenerator();
        generator.init(new Ed25519KeyGenerationParameters(new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // The casts hold because the Ed25519 generator yields Ed25519 parameter types. getEncoded
        // gives the 32-byte public key and the 32-byte private seed.
        return new DeviceKeyPair(((Ed25519PublicKeyParameters) pair.getPublic()).getEncoded(),
                ((Ed25519PrivateKeyParameters) pair.getPrivate()).getEncoded());
    }
}
