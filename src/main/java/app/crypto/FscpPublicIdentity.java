/*
 * Holds four public-key byte arrays. Two of them must match exactly for equality, and two are
 * optional, where null and an empty array count as the same key. equals and hashCode both treat
 * null and empty alike for the optional pair, so identities that differ only that way behave as
 * one key in sets and maps.
 */
package app.crypto;

import java.util.Arrays;

public final class FscpPublicIdentity {
    public final byte[] kemMlKem768;

    public final byte[] kemX25519;

    public final byte[] signingEd25519;

    public final byte[] signingMlDsa65;

    public FscpPublicIdentity(byte[] signingEd25519, byte[] signingMlDsa65, byte[] kemX25519, byte[] kemMlKem768) {
        this.signingEd25519 = signingEd25519;
        this.signingMlDsa65 = signingMlDsa65;
        this.kemX25519 = kemX25519;
        this.kemMlKem768 = kemMlKem768;
    }

    // the optional keys compare a missing key on either side as an empty array
    @Override
    public final boolean equals(Object obj) {
        // A shortcut for the same instance; the field checks below would give the same answer.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FscpPublicIdentity)) {
            return false;
        }
        FscpPublicIdentity fscpPublicIdentity = (FscpPublicIdentity) obj;
        // Arrays.equals counts two nulls as equal but null against an empty array as unequal, so
        // the required keys get no null/empty folding.
        if (!Arrays.equals(this.signingEd25519, fscpPublicIdentity.signingEd25519)) {
            return false;
        }
        byte[] ownMlDsa = this.signingMlDsa65;
        byte[] otherMlDsa = fscpPublicIdentity.signingMlDsa65;
        // Three cases: own null with other null or empty is equal. Own empty with other null
        // becomes empty against empty, so it is equal. Own non-empty with other null is compared
        // against an empty array, so it is unequal.
        if (ownMlDsa != null) {
            if (otherMlDsa == null) {
                otherMlDsa = new byte[0];
            }
            if (!Arrays.equals(ownMlDsa, otherMlDsa)) {
                return false;
            }
        } else if (otherMlDsa != null && otherMlDsa.length != 0) {
            return false;
        }
        if (!Arrays.equals(this.kemX25519, fscpPublicIdentity.kemX25519)) {
            return false;
        }
        byte[] ownMlKem = this.kemMlKem768;
        byte[] otherMlKem = fscpPublicIdentity.kemMlKem768;
        if (ownMlKem != null) {
            if (otherMlKem == null) {
                otherMlKem = new byte[0];
            }
            if (!Arrays.equals(ownMlKem, otherMlKem)) {
                return false;
            }
        } else if (otherMlKem != null && otherMlKem.length != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = Arrays.hashCode(this.signingEd25519) * 31;
        byte[] mlDsa = this.signingMlDsa65;
        // A null or empty optional key adds 0; overall ((ed*31 + mlDsa)*31 + x25519)*31 + mlKem.
        int hash2 = (hash + (mlDsa == null || mlDsa.length == 0 ? 0 : Arrays.hashCode(mlDsa))) * 31;
        int hash3 = (Arrays.hashCode(this.kemX25519) + hash2) * 31;
        byte[] mlKem = this.kemMlKem768;
        // The length test matters because Arrays.hashCode of an empty array is 1, not 0, so
        // without it an empty key and a null key would hash differently even though equals treats
        // them as equal.
        return hash3 + (mlKem != null && mlKem.length != 0 ? Arrays.hashCode(mlKem) : 0);
    }

    @Override
    public final String toString() {
        // Null arrays print as "null", so the string shows a missing optional key differently from
        // an empty one even when equals does not.
        return "FscpPublicIdentity(signingEd25519=" + Arrays.toString(this.signingEd25519) + ", signingMlDsa65=" + Arrays.toString(this.signingMlDsa65) + ", kemX25519=" + Arrays.toString(this.kemX25519) + ", kemMlKem768=" + Arrays.toString(this.kemMlKem768) + ")";
    }
}
