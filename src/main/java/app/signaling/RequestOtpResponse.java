/*
 * Holds a response with a required ok flag, an optional cooldownSecondsRemaining count, a
 * dailyLimitReached flag and an optional error string. Equality, hashing and the text form cover
 * all four. Only the mask constructor exists, so instances come from decoded input. Bits 1, 2, 4
 * and 8 mark ok, the cooldown, the limit flag and the error.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class RequestOtpResponse {
    public static final RequestOtpResponseCompanion Companion = new RequestOtpResponseCompanion();

    /** For Kotlin callers, which name the serializer as RequestOtpResponse.serializer(). */
    public static KSerializer<RequestOtpResponse> serializer() {
        return Companion.serializer();
    }

    /**
     * Boxed, so an absent value is null and stays distinct from a real 0.
     */
    public final Integer cooldownSecondsRemaining;
    public final boolean dailyLimitReached;
    public final String error;
    public final boolean ok;

    /**
     * Only ok is required. Example: mask 1 (ok only) yields a null cooldown, dailyLimitReached
     * false and a null error. Mask 4 without bit 1 fails with the missing-field exception.
     */
    public RequestOtpResponse(int seenMask, boolean ok, Integer cooldownSecondsRemaining, boolean dailyLimitReached, String error) {
        // every required property must have been present in the decoded input
        if (1 != (seenMask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 1, RequestOtpResponseSerializer.descriptor);
            throw null;
        }
        this.ok = ok;
        if ((seenMask & 2) == 0) {
            this.cooldownSecondsRemaining = null;
        } else {
            this.cooldownSecondsRemaining = cooldownSecondsRemaining;
        }
        // An absent flag defaults to false, since a primitive cannot be null.
        if ((seenMask & 4) == 0) {
            this.dailyLimitReached = false;
        } else {
            this.dailyLimitReached = dailyLimitReached;
        }
        if ((seenMask & 8) == 0) {
            this.error = null;
        } else {
            this.error = error;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RequestOtpResponse)) {
            return false;
        }
        RequestOtpResponse requestOtpResponse = (RequestOtpResponse) obj;
        if (this.ok != requestOtpResponse.ok || !Intrinsics.areEqual(this.cooldownSecondsRemaining, requestOtpResponse.cooldownSecondsRemaining) || this.dailyLimitReached != requestOtpResponse.dailyLimitReached || !Intrinsics.areEqual(this.error, requestOtpResponse.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int okHash = Boolean.hashCode(this.ok) * 31;
        Integer cooldown = this.cooldownSecondsRemaining;
        // Example: ok false, a null cooldown, limit true and a null error. okHash = 1237 * 31 =
        // 38347. Then (38347 + 0) * 31 = 1188757, and (1231 + 1188757) * 31 = 36889628. The null
        // error adds 0.
        int dailyLimitHash = (Boolean.hashCode(this.dailyLimitReached) + ((okHash + (cooldown == null ? 0 : cooldown.hashCode())) * 31)) * 31;
        String error = this.error;
        return dailyLimitHash + (error != null ? error.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "RequestOtpResponse(ok=" + this.ok + ", cooldownSecondsRemaining=" + this.cooldownSecondsRemaining + ", dailyLimitReached=" + this.dailyLimitReached + ", error=" + this.error + ")";
    }
}
