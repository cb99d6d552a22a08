/*
 * Immutable name and number pair with value equality: two contacts are equal only when both the
 * name and the number match, and the hash mixes the same two fields, so a pair can serve as a set
 * or map key.
 */
package app.dialer;

import kotlin.jvm.internal.Intrinsics;

public final class Contact {

    public final String name;

    public final String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Contact)) {
            return false;
        }
        Contact contact = (Contact) obj;
        if (!Intrinsics.areEqual(this.name, contact.name)) {
            return false;
        }
        return Intrinsics.areEqual(this.number, contact.number);
    }

    @Override
    public final int hashCode() {
        // Folds name then number with multiplier 31, so name hash 2 and number hash 5 give 2*31+5
        // = 67; both fields must be non-null here, unlike in equals.
        return this.number.hashCode() + (this.name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Contact(name=" + this.name + ", number=" + this.number + ")";
    }
}
