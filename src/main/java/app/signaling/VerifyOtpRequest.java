/*
 * Holds a phone number and a code, both required, plus an optional device key string. Equality,
 * hashing and the text form cover all three. The mask constructor serves
 * VerifyOtpRequestSerializer. The direct constructor requires a non-null phone number and code but
 * accepts a null key.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class VerifyOtpRequest {
    public static final VerifyOtpRequestCompanion Companion = new VerifyOtpRequestCompanion();

    /** For Kotlin callers, which name the serializer as VerifyOtpRequest.serializer(). */
    public static KSerializer<VerifyOtpRequest> serializer() {
        return Companion.serializer();
    }

    public final String code;
    public final String devicePublicKeyHex;
    public final String phoneNumber;

    /**
     * Bits 1 and 2 (phoneNumber and code) are required; bit 4 is the key. Example: mask 5 (phone
     * and key, but no code) gives 5 & 3 = 1, so it throws. Mask 3 yields a null key.
     */
    public VerifyOtpRequest(int seenMask, String phoneNumber, String code, String devicePublicKeyHex) {
        // every required property must have been present in the decoded input
        if (3 != (seenMask & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 3, VerifyOtpRequestSerializer.descriptor);
            throw null;
        }
        this.phoneNumber = phoneNumber;
        this.code = code;
        if ((seenMask & 4) == 0) {
            this.devicePublicKeyHex = null;
        } else {
            this.devicePublicKeyHex = devicePublicKeyHex;
        }
    }

    /**
     * This constructor rejects a null phone number or code before assigning anything.
     */
    public VerifyOtpRequest(String phoneNumber, String code, String devicePublicKeyHex) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(code, "code");
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.devicePublicKeyHex = devicePublicKeyHex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerifyOtpRequest)) {
            return false;
        }
        VerifyOtpRequest verifyOtpRequest = (VerifyOtpRequest) obj;
        if (!Intrinsics.areEqual(this.phoneNumber, verifyOtpRequest.phoneNumber) || !Intrinsics.areEqual(this.code, verifyOtpRequest.code) || !Intrinsics.areEqual(this.devicePublicKeyHex, verifyOtpRequest.devicePublicKeyHex)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: a phoneNumber hashing to 1, a code hashing to 2 and a null key give (1 * 31 +
        // 2) * 31 + 0 = 1023.
        int codeHash = (this.phoneNumber.hashCode() * 31 + this.code.hashCode()) * 31;
        String devicePublicKeyHex = this.devicePublicKeyHex;
        return codeHash + (devicePublicKeyHex == null ? 0 : devicePublicKeyHex.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("VerifyOtpRequest(phoneNumber=");
        sb.append(this.phoneNumber);
        sb.append(", code=");
        sb.append(this.code);
        sb.append(", devicePublicKeyHex=");
        return sb.append(this.devicePublicKeyHex).append(")").toString();
    }
}
