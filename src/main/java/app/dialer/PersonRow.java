/*
 * Immutable display model for one list row: a stable key, text lines, an optional badge with tint,
 * optional click callbacks and an expandable flag. The constructor takes a bitmask that can
 * replace the last three arguments with defaults before it checks the non-null fields. equals and
 * hashCode cover all eleven fields, including the callbacks, and the adapter relies on equals to
 * decide whether a row with the same key must be rebound. Two rows that differ only in their
 * callback objects therefore count as changed.
 */
package app.dialer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PersonRow {
    /**
     * Identity of the row; the adapter matches rows across lists by this key and also stores it in
     * its selection set.
     */
    public final String key;

    public final String title;

    /**
     * May be null; the adapter hides its line when it is null or blank.
     */
    public final String subtitle;

    /**
     * Shown in the adapter's first text line.
     */
    public final String initials;

    /**
     * Drawable resource for the badge, or null to hide the badge image.
     */
    public final Integer badgeRes;

    /**
     * Color filter for the badge, or null to clear any filter.
     */
    public final Integer badgeTint;

    /**
     * Either callback may be null, and they are compared by their own equals.
     */
    public final Function0 onClick;

    public final Function0 onLongClick;

    /**
     * Only rows with this set can show the action button when selected.
     */
    public final boolean expandable;

    /**
     * Never null after construction; blank hides its line in the adapter.
     */
    public final String thirdLine;

    public final String duration;

    /**
     * Bit 256 forces expandable to false, bit 512 blanks thirdLine and bit 1024 blanks duration;
     * for example defaults 1536 keeps the given expandable value but blanks both strings, and 0
     * keeps every argument as passed.
     */
    public PersonRow(String key, String title, String subtitle, String initials, Integer badgeRes, Integer badgeTint, Function0 onClick, Function0 onLongClick, boolean expandable, String thirdLine, String duration, int defaults) {
        // Set bits in defaults replace the trailing arguments with their default values.
        if ((defaults & 256) != 0) {
            expandable = false;
        }
        if ((defaults & 512) != 0) {
            thirdLine = "";
        }
        if ((defaults & 1024) != 0) {
            duration = "";
        }
        // key, title, initials, thirdLine and duration must be non-null or construction throws;
        // subtitle, the badge values and the callbacks may be null.
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(initials, "initials");
        Intrinsics.checkNotNullParameter(thirdLine, "thirdLine");
        Intrinsics.checkNotNullParameter(duration, "duration");
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.initials = initials;
        this.badgeRes = badgeRes;
        this.badgeTint = badgeTint;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.expandable = expandable;
        this.thirdLine = thirdLine;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PersonRow)) {
            return false;
        }
        PersonRow person = (PersonRow) other;
        // Compares fields in declaration order, and the first mismatch returns false; areEqual
        // treats two nulls as equal.
        if (!(!Intrinsics.areEqual(this.key, person.key))) {
            if (!(!Intrinsics.areEqual(this.title, person.title))) {
                if (!(!Intrinsics.areEqual(this.subtitle, person.subtitle))) {
                    if (!(!Intrinsics.areEqual(this.initials, person.initials))) {
                        if (!(!Intrinsics.areEqual(this.badgeRes, person.badgeRes))) {
                            if (!(!Intrinsics.areEqual(this.badgeTint, person.badgeTint))) {
                                if (!(!Intrinsics.areEqual(this.onClick, person.onClick))) {
                                    if (!(!Intrinsics.areEqual(this.onLongClick, person.onLongClick))) {
                                        // The flag is compared by value.
                                        if (!(this.expandable != person.expandable)) {
                                            if (!(!Intrinsics.areEqual(this.thirdLine, person.thirdLine))) {
                                                return Intrinsics.areEqual(this.duration, person.duration);
                                            }
                                            return false;
                                        }
                                        return false;
                                    }
                                    return false;
                                }
                                return false;
                            }
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * This must use the same fields as equals. It folds them in declaration order with multiplier
     * 31, and a null subtitle, badge or supplier contributes 0.
     */
    @Override
    public final int hashCode() {
        int result = ((((((this.key.hashCode() * 31) + this.title.hashCode()) * 31) + (this.subtitle == null ? 0 : this.subtitle.hashCode())) * 31) + this.initials.hashCode()) * 31;
        Integer badgeRes = this.badgeRes;
        int result2 = (result + (badgeRes == null ? 0 : badgeRes.hashCode())) * 31;
        Integer badgeTint = this.badgeTint;
        // Boolean.hashCode adds 1231 for true and 1237 for false; each remaining field is folded
        // with multiplier 31 in the same order as equals.
        return ((((((((((result2 + (badgeTint != null ? badgeTint.hashCode() : 0)) * 31) + (this.onClick == null ? 0 : this.onClick.hashCode())) * 31) + (this.onLongClick == null ? 0 : this.onLongClick.hashCode())) * 31) + Boolean.hashCode(this.expandable)) * 31) + this.thirdLine.hashCode()) * 31) + this.duration.hashCode();
    }

    @Override
    public final String toString() {
        // Null fields print as "null", and the callbacks print through their own toString.
        String key = this.key;
        String title = this.title;
        String subtitle = this.subtitle;
        String initials = this.initials;
        Integer badgeRes = this.badgeRes;
        Integer badgeTint = this.badgeTint;
        Function0 onClick = this.onClick;
        Function0 onLongClick = this.onLongClick;
        boolean expandable = this.expandable;
        String thirdLine = this.thirdLine;
        String duration = this.duration;
        StringBuilder sb = new StringBuilder("PersonRow(key=");
        sb.append(key);
        sb.append(", title=");
        sb.append(title);
        sb.append(", subtitle=");
        sb.append(subtitle);
        sb.append(", initials=");
        sb.append(initials);
        sb.append(", badgeRes=");
        sb.append(badgeRes);
        sb.append(", badgeTint=");
        sb.append(badgeTint);
        sb.append(", onClick=");
        sb.append(onClick);
        sb.append(", onLongClick=");
        sb.append(onLongClick);
        sb.append(", expandable=");
        sb.append(expandable);
        sb.append(", thirdLine=");
        sb.append(thirdLine);
        sb.append(", duration=");
        sb.append(duration);
        sb.append(")");
        return sb.toString();
    }
}
