/*
 * Static helpers: applyTheme picks the dark or light app theme from the stored dark_theme flag and
 * records it per activity, and formatBytes renders the start of a device public key as grouped
 * hex.
 */
package app.dialer;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.WeakHashMap;

import app.crypto.DeviceKeyPair;
import dev.dradavan.app.R;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ThemeUtils {
    /**
     * Maps each themed activity to the dark flag it was given; weak keys let an activity be
     * collected once nothing else holds it.
     */
    public static final WeakHashMap themedActivities = new WeakHashMap();

    public static void applyTheme(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // With no stored value, the dark theme is used.
        boolean dark = activity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getBoolean("dark_theme", true);
        activity.setTheme(dark ? R.style.Theme_Dradavan : R.style.Theme_Dradavan_Light);
        themedActivities.put(activity, Boolean.valueOf(dark));
    }

    public static String formatBytes(DeviceKeyPair deviceKeyPair) {
        byte[] key = deviceKeyPair.publicKey;
        // Takes at most the first 8 bytes of the key
        Iterable firstBytes = CollectionsKt.emptyList();
        int length = key.length;
        if (8 < length) {
            ArrayList list = new ArrayList(8);
            firstBytes = list;
            int taken = 0;
            for (int i = 0; i < key.length; i++) {
                list.add(Byte.valueOf(key[i]));
                if (++taken == 8) {
                    break;
                }
            }
        } else if (length != 0) {
            if (length != 1) {
                ArrayList list = new ArrayList(key.length);
                firstBytes = list;
                for (int i = 0; i < key.length; i++) {
                    list.add(Byte.valueOf(key[i]));
                }
            } else {
                firstBytes = CollectionsKt.listOf(key[0]);
            }
        }
        String hex = CollectionsKt.joinToString(firstBytes, "", "", "", -1, "...", b -> String.format("%02x", (Byte) b));
        // The hex is cut into 4-character groups joined by spaces, e.g. bytes 01 23 45 67 89 ab cd
        // ef give 0123 4567 89ab cdef; an empty key gives an empty string.
        return CollectionsKt.joinToString(StringsKt.chunked(hex, 4), " ", "", "", -1, "...", null);
    }
}
