/*
 * Orders Country objects by name in natural String order, with a null name sorting first.
 */
package app.dialer;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CountryNameComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((Country) first).name, ((Country) second).name);
    }
}
