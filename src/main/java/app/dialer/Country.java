/*
 * Describes a country by name, two-letter ISO code and dial code, with value equality over all
 * three fields. It builds the country's flag as a string of Unicode regional indicator symbols
 * made from the ISO code.
 */
package app.dialer;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Country {

    public final String name;

    public final String iso2;

    public final String dialCode;

    public Country(String name, String iso2, String dialCode) {
        this.name = name;
        this.iso2 = iso2;
        this.dialCode = dialCode;
    }

    /**
     * Upper-cases with the root locale so the mapping never depends on the device language, then
     * turns each letter into one regional indicator symbol.
     */
    public final String flagEmoji() {
        String iso = this.iso2;
        Locale locale = Locale.ROOT;
        String upperCase = iso.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        ArrayList symbols = new ArrayList(upperCase.length());
        // Shifts each letter into the regional indicator symbol range.
        for (int i = 0; i < upperCase.length(); i++) {
            // 127397 is the offset from 'A' (65) to regional indicator A (127462), so 'D' (68)
            // becomes 127465; the result lies above 0xFFFF, so toChars returns a surrogate pair.
            symbols.add(Character.toChars(upperCase.charAt(i) + 127397));
        }
        // Joins with empty separator, prefix and suffix and no limit, so "de" yields two regional
        // indicators back to back, which renderers draw as one flag.
        return CollectionsKt.joinToString(symbols, "", "", "", -1, "...", chars -> new String((char[]) chars));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Country)) {
            return false;
        }
        Country country = (Country) obj;
        if (!Intrinsics.areEqual(this.name, country.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.iso2, country.iso2)) {
            return false;
        }
        return Intrinsics.areEqual(this.dialCode, country.dialCode);
    }

    @Override
    public final int hashCode() {
        // Folds name, iso2, then dialCode, each step multiplying the running total by 31.
        return this.dialCode.hashCode() + ((this.name.hashCode() * 31) + this.iso2.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return "Country(name=" + this.name + ", iso2=" + this.iso2 + ", dialCode=" + this.dialCode + ")";
    }
}
